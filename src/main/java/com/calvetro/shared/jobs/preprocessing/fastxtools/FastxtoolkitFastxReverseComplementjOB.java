/*
 * Declares a job that writes the reverse complement of each input FASTQ with
 * fastx_reverse_complement, producing one FASTQ for each input. It has no options, so
 * generateCommand passes a command that is fixed apart from the -i and -o paths. That command goes
 * to PreprocessingHelper.forEachFile along with both file variables.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that writes the reverse complement of every input FASTQ file with the FASTX toolkit's
 * fastx_reverse_complement.
 */
public class FastxtoolkitFastxReverseComplementjOB extends ISWFJob {

	public static final String JOB_ID = "fastxReverseComplement";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Reverse Complement";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastxReverseComplementjOB() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Produces the reverse complement of each read, qualities reversed.");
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
		// Base name s1 gives ${outputFolder}/s1.fastq, and the -o target is the output list's
		// entry for ${_i}. -Q33 declares Phred+33 qualities.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fastq",
				"fastx_reverse_complement -Q33 -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "fastx_reverse_complement"));
	}
}
