package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that keeps, for every mate pair of input FASTQ files, only the reads present in both mates.
 * A filter before it may drop a read from one mate file but not the other; this puts the pair
 * back in step.
 */
public class PreProcessingFastqIntersectJob extends ISWFJob {

	public static final String JOB_ID = "fastqIntersect";
	public static final String JOB_NAME = "FastqIntersect";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public PreProcessingFastqIntersectJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("FastqIntersect keeps the read pairs whose read name is in both mate files, in the order of the first file.");
	}

	@Override
	protected void createInputs() {
		// This job has no PAIRED switch and always takes the inputs as pairs, so their count must
		// be even. With an odd count, the last file has no mate at ${_i}+1.
		VariableDescriptor inputVar = PreprocessingHelper.createInputFilesVar("FASTQ");
		inputVar.setHelpMsg("Mate pairs of FASTQ files, in order: read 1 and read 2 of the first sample, then those of the next.");
		jobDesc.addVariable(inputVar);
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
		// All output names are listed before any pair runs, because the pair at ${_i} writes to
		// both output ${_i} and output ${_i}+1.
		builder.append(BashHelper.Batcher_noLog(inputFilesVar, st(BashHelper.arrayAdd(outputFilesVar, "${outputFolder}/${inputFileBaseName}.fastq")), true));
		// -1 and -2 take read 1 and read 2. -o and -p receive their kept reads at the same two
		// indexes.
		builder.append(PreprocessingHelper.forEachPair(inputFilesVar, "FastqIntersect -1 ${_inputFile} -2 " + inputFilesVar.$("_i+1")
				+ " -o " + outputFilesVar.$("${_i}") + " -p " + outputFilesVar.$("_i+1"), "FastqIntersect"));
	}
}
