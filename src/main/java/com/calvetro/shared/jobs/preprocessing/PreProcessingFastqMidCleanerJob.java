/*
 * Builds the bash that runs FastqMidCleaner on each input FASTQ file through
 * PreprocessingHelper.forEachFile, with one required option holding the MID list. The option
 * string from getOptionParamatersStrAs$ sits right after the tool name, ahead of the -i and -o
 * paths.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that removes the multiplex identifier (MID) from the start of the reads of every input
 * FASTQ file.
 */
public class PreProcessingFastqMidCleanerJob extends ISWFJob {

	public static final String JOB_ID = "fastqMidCleaner";
	public static final String JOB_NAME = "FastqMidCleaner";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public PreProcessingFastqMidCleanerJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("FastqMidCleaner removes the multiplex identifier (MID) sequence, with its qualities, from the start of each read.");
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
		// The tool cannot run without the MIDs to look for.
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
		optionVar.isRequired = true;
		optionVar.setVariableName("MID Sequences");
		optionVar.setHelpMsg("The MID sequences to remove, separated by commas.");
		// The comma-separated list goes to the tool after -m exactly as entered. This job neither
		// splits nor checks it.
		optionVar.setCommandParamater("-m");
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		// Each file's output, ${outputFolder}/<base name>.fastq, is recorded before the command
		// runs and is read back at ${_i} for -o.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fastq",
				"FastqMidCleaner" + getOptionParamatersStrAs$() + " -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "FastqMidCleaner"));
	}
}
