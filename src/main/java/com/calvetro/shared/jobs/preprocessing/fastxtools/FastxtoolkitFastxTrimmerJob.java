/*
 * Declares a job that trims the reads of each input FASTQ to a range of bases with fastx_trimmer,
 * writing one FASTQ for each input. Both ends of the range are optional integer options, passed as
 * -f and -l through getOptionParamatersStrAs$(). generateCommand hands the per-file command to
 * PreprocessingHelper.forEachFile.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that trims the reads of every input FASTQ file with the FASTX toolkit's fastx_trimmer.
 */
public class FastxtoolkitFastxTrimmerJob extends ISWFJob {

	public static final String JOB_ID = "fastxTrimmer";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Trimmer";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastxTrimmerJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Shortens the reads of a FASTQ file to the bases from the first to the last base to keep (by default the first base and the end of the read).");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));
	}

	@Override
	protected void createOutputs() {
		jobDesc.addVariable(PreprocessingHelper.createOutputFilesVar("FASTQ"));
	}

	@Override
	protected void createOptions() {
		// Positions are 1-based. First Base 5 with Last Base 50 keeps bases 5 to 50, which is 46
		// bases per read.
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("First Base");
		optionVar.setHelpMsg("First base to keep (default 1).");
		optionVar.setCommandParamater("-f");
		jobDesc.addVariable(optionVar);

		// This option is independent of First Base. Setting only this one, say to 36, keeps bases
		// 1 to 36.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Last Base");
		optionVar.setHelpMsg("Last base to keep (default the end of the read).");
		optionVar.setCommandParamater("-l");
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		// -Q33 declares Phred+33 qualities, and the option string follows it with no separator
		// added here. Base name s1 gives ${outputFolder}/s1.fastq.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fastq",
				"fastx_trimmer -Q33" + getOptionParamatersStrAs$() + " -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "fastx_trimmer"));
	}
}
