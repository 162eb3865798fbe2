/*
 * Declares a job that writes a per-column statistics table for each input FASTQ with
 * fastx_quality_stats. It has no options. generateCommand passes both file variables, a .stats.txt
 * name pattern and the fixed command to PreprocessingHelper.forEachFile, so each input yields one
 * table.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that writes the per-column quality and nucleotide statistics of every input FASTQ file with
 * the FASTX toolkit's fastx_quality_stats.
 */
public class FastxtoolkitFastxStatisticsJob extends ISWFJob {

	public static final String JOB_ID = "fastxStatistics";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Statistics";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastxStatisticsJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Quality and nucleotide statistics of each read column (position): count, min, max, sum, mean, quartiles and nucleotide counts.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));
	}

	@Override
	protected void createOutputs() {
		// The list is labelled Statistics because the outputs are text tables, not reads.
		jobDesc.addVariable(PreprocessingHelper.createOutputFilesVar("Statistics"));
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
		// The nucleotide distribution job runs this same stats command and uses the same
		// .stats.txt suffix in its temporary folder. Here the table itself is the output, for
		// example ${outputFolder}/s1.stats.txt for base name s1.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.stats.txt",
				"fastx_quality_stats -Q33 -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "fastx_quality_stats"));
	}
}
