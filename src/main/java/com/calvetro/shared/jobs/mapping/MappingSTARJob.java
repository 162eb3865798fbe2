package com.calvetro.shared.jobs.mapping;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that maps the reads of every input FASTQ file, or mate pair, to the reference with STAR.
 * The genome index is the folder "<reference>_STAR", generated when it has no suffix array.
 */
public class MappingSTARJob extends ISWFJob {

	/** The mapper id the pipeline templates use for this job. */
	public static final String JOB_ID = "STAR";
	public static final String JOB_NAME = "STAR";

	public static final String INPUT_FILES = MappingHelper.INPUT_FILES;
	public static final String INPUT_REF_FASTA = MappingHelper.INPUT_REF_FASTA;
	public static final String OUTPUT_BAM_FILES = MappingHelper.OUTPUT_BAM_FILES;
	public static final String PAIRED = MappingHelper.PAIRED;

	public MappingSTARJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("STAR (Spliced Transcripts Alignment to a Reference) aligns RNA-seq reads to a reference genome.");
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
		String genomeDir = refVar.$() + "_STAR";
		// STAR wants a smaller suffix-array index for a small genome: log2(length)/2 - 1, at most 14.
		builder.append(MappingHelper.indexReference(refVar, genomeDir + "/SA",
				st("mkdir -p " + genomeDir)
						+ st("_saBases=$(grep -v '>' " + refVar.$() + " | tr -d '\\n' | wc -c | awk '{n=int(log($1)/log(2)/2-1); print (n>14?14:(n<1?1:n))}')")
						+ "STAR --runMode genomeGenerate --genomeDir " + genomeDir + " --genomeFastaFiles " + refVar.$()
						+ " --genomeSAindexNbases ${_saBases} --outFileNamePrefix " + genomeDir + "/",
				"STAR genomeGenerate"));
		String starCmd = "STAR --genomeDir " + genomeDir + " --outSAMtype BAM SortedByCoordinate"
				+ " --outFileNamePrefix ${tmpFolder}/${inputFileBaseName}_ --readFilesIn ${_inputFile}";
		String moveBam = "mv ${tmpFolder}/${inputFileBaseName}_Aligned.sortedByCoord.out.bam " + outputBamFilesVar.$("${_bam}");
		builder.append(MappingHelper.map(getVariable(PAIRED), inputFilesVar, outputBamFilesVar,
				st(starCmd + " " + inputFilesVar.$("_i+1")) + moveBam,
				st(starCmd) + moveBam, "STAR"));
	}
}
