/*
 * Builds the bash that runs fasta_clipping_histogram.pl on each input FASTA file, writing one PNG
 * chart per file. PreprocessingHelper.forEachFile records the chart path as that file's output
 * before the command runs. No options or rules are registered.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that charts the read lengths of every input FASTA file with the FASTX toolkit's
 * fasta_clipping_histogram.pl.
 */
public class FastxtoolkitFastaClippingHistogramJob extends ISWFJob {

	public static final String JOB_ID = "fastxFastaClippingHistogram";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTA Clipping Histogram";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastaClippingHistogramJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Chart of the read length distribution of a FASTA file, e.g. after adapter clipping and collapsing.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTA"));
	}

	@Override
	protected void createOutputs() {
		// createOutputFilesVar puts the format into the display name and help, giving "PNG Chart
		// Files", while the id stays OUTPUT_FILES.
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
		// The script takes the input and the chart path as two positional arguments, with no
		// switches.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.png",
				"fasta_clipping_histogram.pl ${_inputFile} " + outputFilesVar.$("${_i}"), "fasta_clipping_histogram"));
	}
}
