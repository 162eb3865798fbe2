package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that maps the reads of every input FASTQ file, or mate pair, to the reference with bowtie2.
 */
public class MappingBowtie2Job extends ISWFJob {

	/** The mapper id the pipeline templates use for this job. */
	public static final String JOB_ID = "Bowtie2";
	public static final String JOB_NAME = "Bowtie2";

	public static final String INPUT_FILES = MappingHelper.INPUT_FILES;
	public static final String INPUT_REF_FASTA = MappingHelper.INPUT_REF_FASTA;
	public static final String OUTPUT_BAM_FILES = MappingHelper.OUTPUT_BAM_FILES;
	public static final String PAIRED = MappingHelper.PAIRED;

	public MappingBowtie2Job() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Bowtie 2 is an ultrafast and memory-efficient tool for aligning sequencing reads to long reference sequences.");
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
		builder.append(MappingHelper.indexReference(refVar, refVar.$() + ".1.bt2", "bowtie2-build " + refVar.$() + " " + refVar.$(), "bowtie2-build"));
		builder.append(MappingHelper.map(getVariable(PAIRED), inputFilesVar, outputBamFilesVar,
				"bowtie2 -x " + refVar.$() + " -1 ${_inputFile} -2 " + inputFilesVar.$("_i+1") + sortBam,
				"bowtie2 -x " + refVar.$() + " -U ${_inputFile}" + sortBam, "bowtie2"));
	}
}
