package com.calvetro.shared.jobs.mapping;

import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that maps the reads of every input FASTQ file, or mate pair, to the reference with STAR.
 * The genome index is the folder "<reference>_STAR", generated when it has no suffix array.
 */
public class MappingSTARJob extends MappingJob {

	/** The mapper id the pipeline templates use for this job. */
	public static final String JOB_ID = "STAR";
	public static final String JOB_NAME = "STAR";

	public MappingSTARJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("STAR (Spliced Transcripts Alignment to a Reference) aligns RNA-seq reads to a reference genome.");
	}

	@Override
	protected void generateCommand(StringBuilder builder, FilesVariable inputFilesVar, FileVariable refVar,
			FilesVariable outputBamFilesVar) {
		// For example, ref.fa gets the index folder ref.fa_STAR.
		String genomeDir = refVar.$() + "_STAR";
		// STAR wants a smaller suffix-array index for a small genome: log2(length)/2 - 1, at most 14.
		builder.append(indexReference(refVar, genomeDir + "/SA",
				st("mkdir -p " + genomeDir)
						+ st("_saBases=$(grep -v '>' " + refVar.$() + " | tr -d '\\n' | wc -c | awk '{n=int(log($1)/log(2)/2-1); print (n>14?14:(n<1?1:n))}')")
						+ "STAR --runMode genomeGenerate --genomeDir " + genomeDir + " --genomeFastaFiles " + refVar.$()
						+ " --genomeSAindexNbases ${_saBases} --outFileNamePrefix " + genomeDir + "/",
				"STAR genomeGenerate"));
		// STAR sorts the BAM itself, so no samtools step follows. Its output goes to tmpFolder
		// under a per-file prefix, which keeps runs of different files apart.
		String starCmd = "STAR --genomeDir " + genomeDir + " --outSAMtype BAM SortedByCoordinate"
				+ " --outFileNamePrefix ${tmpFolder}/${inputFileBaseName}_ --readFilesIn ${_inputFile}";
		// Moves STAR's fixed output name into this file's or pair's output slot.
		String moveBam = "mv ${tmpFolder}/${inputFileBaseName}_Aligned.sortedByCoord.out.bam " + outputBamFilesVar.$("${_bam}");
		// For 1,000,000 bases, log2 is about 19.93, and 19.93/2 - 1 ≈ 8.97 gives 8. For 3.1e9
		// bases the formula gives 14.7, which is capped to 14. The result is always between 1 and
		// 14.
		builder.append(map(inputFilesVar, outputBamFilesVar,
				st(starCmd + " " + inputFilesVar.$("_i+1")) + moveBam,
				st(starCmd) + moveBam, "STAR"));
	}
}
