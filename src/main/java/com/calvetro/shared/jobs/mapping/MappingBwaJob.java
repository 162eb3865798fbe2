package com.calvetro.shared.jobs.mapping;

import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that maps the reads of every input FASTQ file, or mate pair, to the reference with bwa mem.
 */
public class MappingBwaJob extends MappingJob {

	/** The mapper id the pipeline templates use for this job. */
	public static final String JOB_ID = "bwa";
	public static final String JOB_NAME = "Bwa";

	public MappingBwaJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("BWA is a software package for mapping low-divergent sequences against a large reference genome. BWA-MEM maps reads of 70bp to 1Mbp.");
	}

	@Override
	protected void generateCommand(StringBuilder builder, FilesVariable inputFilesVar, FileVariable refVar,
			FilesVariable outputBamFilesVar) {
		// bwa mem writes SAM to stdout, which samtools sort then turns into a coordinate-sorted
		// BAM.
		String sortBam = " | samtools sort -o " + outputBamFilesVar.$("${_bam}") + " -";
		// bwa index writes <ref>.bwt beside the reference. Only that file is checked before
		// rebuilding.
		builder.append(indexReference(refVar, refVar.$() + ".bwt", "bwa index " + refVar.$(), "bwa index"));
		// With paired input, bwa mem takes both mates as positional arguments after the reference.
		builder.append(map(inputFilesVar, outputBamFilesVar,
				"bwa mem " + refVar.$() + " ${_inputFile} " + inputFilesVar.$("_i+1") + sortBam,
				"bwa mem " + refVar.$() + " ${_inputFile}" + sortBam, "bwa mem"));
	}
}
