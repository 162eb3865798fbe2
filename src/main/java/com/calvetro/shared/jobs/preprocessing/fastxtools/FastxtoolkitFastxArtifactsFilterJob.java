/*
 * Declares a job that runs fastx_artifacts_filter on each input FASTQ and writes one filtered
 * FASTQ for each input. It has no options, so the command differs between files only in the -i
 * path and in the output list's entry for index ${_i}. PreprocessingHelper.forEachFile repeats
 * that command for every file.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that removes artifact reads from every input FASTQ file with the FASTX toolkit's
 * fastx_artifacts_filter.
 */
public class FastxtoolkitFastxArtifactsFilterJob extends ISWFJob {

	public static final String JOB_ID = "fastxArtifactsFilter";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Artifacts Filter";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastxArtifactsFilterJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Filters out artifact reads: reads in which all but three or fewer bases are the same nucleotide.");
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
		// Input and output are both FASTQ, so the .fastq pattern keeps the input's base name: s1
		// becomes ${outputFolder}/s1.fastq. -Q33 declares Phred+33 qualities.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fastq",
				"fastx_artifacts_filter -Q33 -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "fastx_artifacts_filter"));
	}
}
