package com.calvetro.shared.jobs.mapping;

import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that maps the reads of every input FASTQ file, or mate pair, to the reference with TopHat2,
 * which works on the reference's bowtie2 index.
 */
public class MappingTophatJob extends MappingJob {

	/** The mapper id the pipeline templates use for this job. */
	public static final String JOB_ID = "Tophat";
	public static final String JOB_NAME = "Tophat2";

	public MappingTophatJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("TopHat is a fast splice junction mapper for RNA-Seq reads. It aligns RNA-Seq reads to a genome using Bowtie2.");
	}

	@Override
	protected void generateCommand(StringBuilder builder, FilesVariable inputFilesVar, FileVariable refVar,
			FilesVariable outputBamFilesVar) {
		// The bowtie2 index uses the reference path itself as its prefix, the same path tophat2
		// gets below, so the index's first file is "<reference>.1.bt2".
		builder.append(indexReference(refVar, refVar.$() + ".1.bt2", "bowtie2-build " + refVar.$() + " " + refVar.$(), "bowtie2-build"));
		// TopHat2 writes accepted_hits.bam into its output folder, one folder per file or pair.
		String tophatCmd = "tophat2 -o ${tmpFolder}/${inputFileBaseName} " + refVar.$() + " ${_inputFile}";
		// Each file or pair has its own TopHat2 folder, so the fixed name accepted_hits.bam is
		// moved to that input's own output name.
		String moveBam = "mv ${tmpFolder}/${inputFileBaseName}/accepted_hits.bam " + outputBamFilesVar.$("${_bam}");
		// The pair command adds read 2 at ${_i}+1. Both commands end with the same move.
		builder.append(map(inputFilesVar, outputBamFilesVar,
				st(tophatCmd + " " + inputFilesVar.$("_i+1")) + moveBam,
				st(tophatCmd) + moveBam, "tophat2"));
	}
}
