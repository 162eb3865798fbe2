package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Base of the mapping jobs: FASTQ files (or mate pairs) and a reference FASTA in, one
 * coordinate-sorted BAM file per input file or pair out. A mapper gives its index and mapping
 * commands.
 */
public abstract class MappingJob extends ISWFJob {

	/**
	 * These keys are the preprocessing keys, so a mapper's input takes a preprocessing task's
	 * OUTPUT_FILES directly.
	 */
	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String INPUT_REF_FASTA = "INPUT_REF_FASTA";
	public static final String OUTPUT_BAM_FILES = "OUTPUT_BAM_FILES";
	public static final String PAIRED = PreprocessingHelper.PAIRED;

	protected MappingJob(String jobId, String jobName) {
		super(jobId, jobName);
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));
		jobDesc.addVariable(PreprocessingHelper.createPairedVar());
		VariableDescriptor refVar = VariableDescriptor.createDescriptorFor(INPUT_REF_FASTA, VariableType.File, VariableRole.Input);
		refVar.isRequired = true;
		refVar.setVariableName("Reference FASTA");
		refVar.setHelpMsg("Reference sequence FASTA file. Its index is built next to it when there is none.");
		jobDesc.addVariable(refVar);
	}

	@Override
	protected void createOutputs() {
		VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableType.Files, VariableRole.Output);
		bamOutputFile.setVariableName("Bam Files");
		bamOutputFile.setHelpMsg("Coordinate-sorted BAM files, one per input file or mate pair.");
		jobDesc.addVariable(bamOutputFile);
	}

	@Override
	protected void createOptions() {
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		// The casts rely on the variable types declared in createInputs and createOutputs.
		generateCommand(builder, (FilesVariable) getVariable(INPUT_FILES), (FileVariable) getVariable(INPUT_REF_FASTA),
				(FilesVariable) getVariable(OUTPUT_BAM_FILES));
	}

	/** Appends the mapper's bash: its index built if missing, then {@link #map}. */
	protected abstract void generateCommand(StringBuilder builder, FilesVariable inputFilesVar, FileVariable refVar,
			FilesVariable outputBamFilesVar);

	/** Runs indexCommand once, before the mapping, when indexFile does not exist. */
	protected static String indexReference(FileVariable refVar, String indexFile, String indexCommand, String label) {
		// Only indexFile is checked. If it exists, the build is skipped, whatever state the rest
		// of the index is in.
		return BashHelper.If(BashConditions.fileNotExist(indexFile)).Then(BashHelper.command_withTrack(refVar.$(), indexCommand, label)).toString();
	}

	/**
	 * Maps every mate pair (read 1 at ${_i}, read 2 at ${_i}+1) with pairedCommand when the paired
	 * variable is true, every file with singleCommand otherwise; both write the BAM file at
	 * index ${_bam}. A pair's BAM is named after its read 1 file.
	 */
	protected String map(FilesVariable inputFilesVar, FilesVariable outputBamFilesVar, String pairedCommand,
			String singleCommand, String label) {
		// Each BAM is named after the file being iterated and placed in outputFolder.
		String addBam = BashHelper.st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam"));
		// The BAM array is filled before mapping so that ${_bam} points at an existing entry. In
		// paired mode the second mate of each pair is skipped, so there is one BAM per pair. With
		// _bam=_i/2, the pair at files 4 and 5 writes BAM 2.
		return BashHelper.If(BashConditions.True(getVariable(PAIRED)))
				.Then(BashHelper.Batcher_noLog(inputFilesVar, BashHelper.st(PreprocessingHelper.SKIP_SECOND_MATE) + addBam, true)
						+ PreprocessingHelper.forEachPair(inputFilesVar, BashHelper.st("_bam=$((_i / 2))") + pairedCommand, label))
				.Else(BashHelper.Batcher_noLog(inputFilesVar, addBam, true)
						+ BashHelper.BatcherParallelSingleton(inputFilesVar, "", BashHelper.st("_bam=${_i}") + singleCommand, label))
				.toString();
	}
}
