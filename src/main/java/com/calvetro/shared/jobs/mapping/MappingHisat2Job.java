package com.calvetro.shared.jobs.mapping;

import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that maps the reads of every input FASTQ file, or mate pair, to the reference with HISAT2.
 */
public class MappingHisat2Job extends MappingJob {

	/** The mapper id the pipeline templates use for this job. */
	public static final String JOB_ID = "hisat2";
	public static final String JOB_NAME = "Hisat2";

	public MappingHisat2Job() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("HISAT2 is a fast and sensitive alignment program for mapping next-generation sequencing reads (both DNA and RNA) to a population of human genomes as well as to a single reference genome.");
	}

	@Override
	protected void generateCommand(StringBuilder builder, FilesVariable inputFilesVar, FileVariable refVar,
			FilesVariable outputBamFilesVar) {
		// hisat2 writes SAM to stdout, which samtools sort turns into a sorted BAM.
		String sortBam = " | samtools sort -o " + outputBamFilesVar.$("${_bam}") + " -";
		// The index prefix is the reference path, so the files sit beside it. <ref>.1.ht2 marks
		// the index as built.
		builder.append(indexReference(refVar, refVar.$() + ".1.ht2", "hisat2-build " + refVar.$() + " " + refVar.$(), "hisat2-build"));
		// Mate 2 is the array element after ${_inputFile}.
		builder.append(map(inputFilesVar, outputBamFilesVar,
				"hisat2 -x " + refVar.$() + " -1 ${_inputFile} -2 " + inputFilesVar.$("_i+1") + sortBam,
				"hisat2 -x " + refVar.$() + " -U ${_inputFile}" + sortBam, "hisat2"));
	}
}
