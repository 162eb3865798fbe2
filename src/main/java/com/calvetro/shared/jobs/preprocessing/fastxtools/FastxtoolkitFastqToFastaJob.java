/*
 * Declares a job that converts each input FASTQ to FASTA with fastq_to_fasta, writing one output
 * for each input. It has no options, so the command is fixed apart from the file paths.
 * generateCommand hands both file variables and the per-file command to
 * PreprocessingHelper.forEachFile.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that converts every input FASTQ file to FASTA with the FASTX toolkit's fastq_to_fasta.
 */
public class FastxtoolkitFastqToFastaJob extends ISWFJob {

	public static final String JOB_ID = "fastxFastqToFasta";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTQ to FASTA";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastqToFastaJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Convert FASTQ files to FASTA. Reads with unknown (N) nucleotides are discarded.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));
	}

	@Override
	protected void createOutputs() {
		// The output list is labelled FASTA rather than FASTQ, because this job changes the
		// format.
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
		// The pattern's .fasta extension matches the output format, so a base name s1 gives
		// ${outputFolder}/s1.fasta. -Q33 declares Phred+33 qualities for the input being read.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fasta",
				"fastq_to_fasta -Q33 -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "fastq_to_fasta"));
	}
}
