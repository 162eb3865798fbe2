/*
 * Declares a job that collapses identical reads of each input FASTQ into one FASTA for each input,
 * using fastx_collapser. It takes no options. generateCommand passes the file variables, a .fasta
 * name pattern and the fixed per-file command to PreprocessingHelper.forEachFile.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that collapses identical reads of every input FASTQ file with the FASTX toolkit's
 * fastx_collapser.
 */
public class FastxtoolkitFastxCollapserJob extends ISWFJob {

	public static final String JOB_ID = "fastxCollapser";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Collapser";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastxCollapserJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Collapses identical sequences into a single sequence, written as FASTA named \"rank-count\", most frequent first.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));
	}

	@Override
	protected void createOutputs() {
		// The output is declared as FASTA because the collapsed output carries no quality lines.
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
		// A base name s1 gives ${outputFolder}/s1.fasta through the pattern. The -o target is the
		// output list's entry for index ${_i}.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fasta",
				"fastx_collapser -Q33 -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "fastx_collapser"));
	}
}
