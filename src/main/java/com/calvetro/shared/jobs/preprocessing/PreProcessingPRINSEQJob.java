package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that filters and trims the reads of every input FASTQ file with PRINSEQ, or of every mate
 * pair when the reads are paired.
 */
public class PreProcessingPRINSEQJob extends ISWFJob {

	/** The module name the pipeline templates use for this job. */
	public static final String JOB_ID = "PRINSEQ";
	public static final String JOB_NAME = "PRINSEQ";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;
	public static final String PAIRED = PreprocessingHelper.PAIRED;

	public PreProcessingPRINSEQJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("PRINSEQ filters, reformats and trims genomic and metagenomic sequence data.");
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
		addIntOption("-ns_max_p", "Maximum Percentage of Ns", "Filter sequences with more than this percentage of Ns.");
		addIntOption("-trim_ns_left", "Trim Ns Left", "Trim poly-N tails of at least this length from the 5'-end.");
		addIntOption("-trim_ns_right", "Trim Ns Right", "Trim poly-N tails of at least this length from the 3'-end.");
		addIntOption("-min_qual_mean", "Minimum Mean Quality", "Filter sequences with a mean quality score below this value.");
		addIntOption("-trim_qual_right", "Trim Quality Right", "Trim bases from the 3'-end while their quality score is below this value.");
	}

	/**
	 * Adds one Int option. Its switch, such as "-min_qual_mean", is written with its value after
	 * the fixed prinseq-lite switches.
	 */
	private void addIntOption(String cmdSwitch, String name, String help) {
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName(name);
		optionVar.setHelpMsg(help);
		optionVar.setCommandParamater(cmdSwitch);
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
	}

	/**
	 * With PAIRED set, PRINSEQ writes "<base>_1.fastq" and "<base>_2.fastq" into the temp folder,
	 * and both are moved to the names at ${_i} and ${_i}+1. A single file is written as "<base>"
	 * straight into the output folder. The ".fastq" PRINSEQ adds then gives the name already
	 * listed; for example, base s1 gives ${outputFolder}/s1.fastq.
	 */
	@Override
	protected void generateCommand(StringBuilder builder) {
		// FASTQ output and no bad-sequence files. With the output format set, PRINSEQ also runs
		// when no filter is.
		String cmdPrefix = "prinseq-lite -out_format 3 -out_bad null" + getOptionParamatersStrAs$();
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		// PRINSEQ appends ".fastq" to the -out_good name, and "_1.fastq" and "_2.fastq" for pairs.
		builder.append(PreprocessingHelper.forEachFileOrPair(getVariable(PAIRED), inputFilesVar, outputFilesVar,
				"${outputFolder}/${inputFileBaseName}.fastq",
				st(cmdPrefix + " -fastq ${_inputFile} -fastq2 " + inputFilesVar.$("_i+1") + " -out_good ${tmpFolder}/${inputFileBaseName}")
						+ st("mv ${tmpFolder}/${inputFileBaseName}_1.fastq " + outputFilesVar.$("${_i}"))
						+ "mv ${tmpFolder}/${inputFileBaseName}_2.fastq " + outputFilesVar.$("_i+1"),
				cmdPrefix + " -fastq ${_inputFile} -out_good ${outputFolder}/${inputFileBaseName}", "PRINSEQ"));
	}
}
