package com.calvetro.shared.jobs.mapping;

import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that maps the reads of every input FASTQ file, or mate pair, to the reference with bowtie2.
 */
public class MappingBowtie2Job extends MappingJob {

	/** The mapper id the pipeline templates use for this job. */
	public static final String JOB_ID = "Bowtie2";
	public static final String JOB_NAME = "Bowtie2";

	public MappingBowtie2Job() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Bowtie 2 is an ultrafast and memory-efficient tool for aligning sequencing reads to long reference sequences.");
	}

	@Override
	protected void generateCommand(StringBuilder builder, FilesVariable inputFilesVar, FileVariable refVar,
			FilesVariable outputBamFilesVar) {
		// samtools sort reads the SAM from stdin ("-") and writes a coordinate-sorted BAM into
		// this pair's or file's output slot.
		String sortBam = " | samtools sort -o " + outputBamFilesVar.$("${_bam}") + " -";
		// The index prefix is the reference path itself, so the index files sit beside it and -x
		// finds them. Only <ref>.1.bt2 is checked.
		builder.append(indexReference(refVar, refVar.$() + ".1.bt2", "bowtie2-build " + refVar.$() + " " + refVar.$(), "bowtie2-build"));
		// Mate 2 is the next array element after ${_inputFile}.
		builder.append(map(inputFilesVar, outputBamFilesVar,
				"bowtie2 -x " + refVar.$() + " -1 ${_inputFile} -2 " + inputFilesVar.$("_i+1") + sortBam,
				"bowtie2 -x " + refVar.$() + " -U ${_inputFile}" + sortBam, "bowtie2"));
	}
}
