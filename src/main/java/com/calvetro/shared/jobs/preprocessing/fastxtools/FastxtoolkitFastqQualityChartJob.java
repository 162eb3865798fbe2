/*
 * Builds the bash that charts the per-position quality of each input FASTQ file in two steps in
 * one loop body. First fastx_quality_stats writes a stats table to the temp folder. Then
 * fastq_quality_boxplot_graph.sh draws that table into the PNG recorded as the file's output.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that charts the quality of every input FASTQ file: fastx_quality_stats, then the FASTX
 * toolkit's fastq_quality_boxplot_graph.sh.
 */
public class FastxtoolkitFastqQualityChartJob extends ISWFJob {

	public static final String JOB_ID = "fastxFastqQualityChart";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTQ Quality Chart";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastqQualityChartJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Chart of the quality scores of each read column (position).");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));
	}

	@Override
	protected void createOutputs() {
		jobDesc.addVariable(PreprocessingHelper.createOutputFilesVar("PNG Chart"));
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
		// The stats file is named from the base name, so files processed at the same time do not
		// share one. st ends the first command, so the chart step runs after the table it reads
		// has been written.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.quality.png",
				st("fastx_quality_stats -Q33 -i ${_inputFile} -o ${tmpFolder}/${inputFileBaseName}.stats.txt")
				+ "fastq_quality_boxplot_graph.sh -i ${tmpFolder}/${inputFileBaseName}.stats.txt -o " + outputFilesVar.$("${_i}"), "fastq_quality_boxplot_graph"));
	}
}
