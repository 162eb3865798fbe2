/*
 * Builds the bash that runs FastqCollapser once per input FASTQ file through
 * PreprocessingHelper.forEachFile. That helper records ${outputFolder}/<base name>.fastq as each
 * file's output and then runs the command. No options or rules are registered.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that collapses identical reads of every input FASTQ file into one record each.
 */
public class PreProcessingFastqCollapserJob extends ISWFJob {

	public static final String JOB_ID = "fastqCollapser";
	public static final String JOB_NAME = "FastqCollapser";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public PreProcessingFastqCollapserJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("FastqCollapser keeps one FASTQ record of each distinct read sequence and adds its number of copies to the read name.");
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
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		// The -o path is read from the output array at ${_i}, the entry just added for the same
		// file, so output order follows input order.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fastq",
				"FastqCollapser -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "FastqCollapser"));
	}
}
