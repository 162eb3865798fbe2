/*
 * Builds the bash that runs fasta_formatter on each input FASTA file through
 * PreprocessingHelper.forEachFile, one output FASTA per input in the output folder. No options are
 * registered, so the tool gets only -i and -o.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that rewrites every input FASTA file with the FASTX toolkit's fasta_formatter.
 */
public class FastxtoolkitFastaFormatterJob extends ISWFJob {

	public static final String JOB_ID = "fastxFastaFormatter";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTA Formatter";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastaFormatterJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Change the width of sequences line in a FASTA file: each sequence is written on a single line.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTA"));
	}

	@Override
	protected void createOutputs() {
		jobDesc.addVariable(PreprocessingHelper.createOutputFilesVar("FASTA"));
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
		// Output names come from the input's base name plus .fasta, so two inputs with the same
		// base name get the same output path.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fasta",
				"fasta_formatter -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "fasta_formatter"));
	}
}
