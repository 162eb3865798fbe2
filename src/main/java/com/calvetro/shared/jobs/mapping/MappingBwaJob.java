package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that maps the reads of every input FASTQ file, or mate pair, to the reference with bwa mem.
 */
public class MappingBwaJob extends ISWFJob {

	/** The mapper id the pipeline templates use for this job. */
	public static final String JOB_ID = "bwa";
	public static final String JOB_NAME = "Bwa";

	public static final String INPUT_FILES = MappingHelper.INPUT_FILES;
	public static final String INPUT_REF_FASTA = MappingHelper.INPUT_REF_FASTA;
	public static final String OUTPUT_BAM_FILES = MappingHelper.OUTPUT_BAM_FILES;
	public static final String PAIRED = MappingHelper.PAIRED;

	public MappingBwaJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("BWA is a software package for mapping low-divergent sequences against a large reference genome. BWA-MEM maps reads of 70bp to 1Mbp.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));
		jobDesc.addVariable(PreprocessingHelper.createPairedVar());
		jobDesc.addVariable(MappingHelper.createReferenceVar());
	}

	@Override
	protected void createOutputs() {
		jobDesc.addVariable(MappingHelper.createOutputBamFilesVar());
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
		FileVariable refVar = (FileVariable) getVariable(INPUT_REF_FASTA);
		FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);
		String sortBam = " | samtools sort -o " + outputBamFilesVar.$("${_bam}") + " -";
		builder.append(MappingHelper.indexReference(refVar, refVar.$() + ".bwt", "bwa index " + refVar.$(), "bwa index"));
		builder.append(MappingHelper.map(getVariable(PAIRED), inputFilesVar, outputBamFilesVar,
				"bwa mem " + refVar.$() + " ${_inputFile} " + inputFilesVar.$("_i+1") + sortBam,
				"bwa mem " + refVar.$() + " ${_inputFile}" + sortBam, "bwa mem"));
	}
}
