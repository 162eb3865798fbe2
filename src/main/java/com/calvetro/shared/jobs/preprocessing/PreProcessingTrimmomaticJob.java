package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that trims every input FASTQ file with Trimmomatic in single-end mode, or every mate pair in
 * paired-end mode. In paired-end mode the reads whose mate was dropped go to
 * "<read 1 base name>.unpaired_1.fastq" and "...unpaired_2.fastq" in the output folder.
 */
public class PreProcessingTrimmomaticJob extends ISWFJob {

	/** The module name the pipeline templates use for this job. */
	public static final String JOB_ID = "trimmomatic";
	public static final String JOB_NAME = "Trimmomatic";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;
	public static final String PAIRED = PreprocessingHelper.PAIRED;

	public PreProcessingTrimmomaticJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Trimmomatic performs a variety of useful trimming tasks for Illumina paired-end and single ended data.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));
		jobDesc.addVariable(PreprocessingHelper.createPairedVar());
	}

	@Override
	protected void createOutputs() {
		jobDesc.addVariable(PreprocessingHelper.createOutputFilesVar("FASTQ"));
	}

	@Override
	protected void createOptions() {
		// Trimmomatic refuses to run without at least one step. A blank command parameter emits
		// only the steps, which come last on its command line.
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
		optionVar.isRequired = true;
		optionVar.setVariableName("Trimming Steps");
		optionVar.setHelpMsg("The trimming steps, in the order they are applied, separated by spaces (e.g. SLIDINGWINDOW:4:20 MINLEN:36).");
		// With this default, a read is cut once the mean quality of a 4-base window drops below
		// 20. Reads left shorter than 36 bases are dropped.
		optionVar.setDefaultValue("SLIDINGWINDOW:4:20 MINLEN:36");
		optionVar.setCommandParamater(" ");
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		// TrimmomaticPE takes its files in a fixed order: input 1, input 2, then the paired and
		// unpaired outputs of read 1, then those of read 2. The steps follow last. -phred33 fixes
		// the quality encoding in both modes, so Phred+64 input would be misread. The unpaired
		// files are written but not listed as outputs.
		builder.append(PreprocessingHelper.forEachFileOrPair(getVariable(PAIRED), inputFilesVar, outputFilesVar,
				"${outputFolder}/${inputFileBaseName}.fastq",
				"TrimmomaticPE -phred33 ${_inputFile} " + inputFilesVar.$("_i+1") + " " + outputFilesVar.$("${_i}")
						+ " ${outputFolder}/${inputFileBaseName}.unpaired_1.fastq " + outputFilesVar.$("_i+1")
						+ " ${outputFolder}/${inputFileBaseName}.unpaired_2.fastq" + getOptionParamatersStrAs$(),
				"TrimmomaticSE -phred33 ${_inputFile} " + outputFilesVar.$("${_i}") + getOptionParamatersStrAs$(), "Trimmomatic"));
	}
}
