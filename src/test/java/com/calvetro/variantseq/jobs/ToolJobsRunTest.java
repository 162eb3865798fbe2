/*
 * Runs each listed variant-calling tool job on small data, one parameterized case per row.
 * makeData writes a reference, SAM text converted to BAM with samtools, VCF and gVCF text, a BED
 * file, a contamination table and a UMI FASTQ pair into a class-wide data folder. Each case builds
 * the job, applies the row's settings, requires validity and checks the script with bash -n. It
 * then runs the script with a printf of every output array appended, requires each named or
 * expected file to exist, and requires the row's optional bash check to exit 0.
 */
package com.calvetro.variantseq.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

import com.calvetro.variantseq.jobs.annotation.AnnotationVEPJob;
import com.calvetro.variantseq.jobs.calling.gatk.GATKCombineGVCFsJob;
import com.calvetro.variantseq.jobs.calling.gatk.GATKGenotypeGVCFJob;
import com.calvetro.variantseq.jobs.calling.gatk.GATKMutec2Job;
import com.calvetro.variantseq.jobs.calling.varscan2.VarScanSomaticJob;
import com.calvetro.variantseq.jobs.calling.varscan2.VarScanTrioJob;
import com.calvetro.variantseq.jobs.calling.varscan2.Varscan2GermlineVariantsJob;
import com.calvetro.variantseq.jobs.filtering.gatk.CrossSampleContaminationJob;
import com.calvetro.variantseq.jobs.filtering.gatk.GATKCreateSomaticPanelOfNormalsJob;
import com.calvetro.variantseq.jobs.filtering.gatk.GATKFilterMutectCallsJob;
import com.calvetro.variantseq.jobs.filtering.gatk.GATKVariantFiltrationJob;
import com.calvetro.variantseq.jobs.filtering.gatk.GATKVariantQualityScoreRecalibrationJob;
import com.calvetro.variantseq.jobs.postprocessing.gatk.BaseScoreQualityRecalibrationJob;
import com.calvetro.variantseq.jobs.postprocessing.gatk.GATKSplitNCigarReadsJob;
import com.calvetro.variantseq.jobs.postprocessing.gatk.IndelLocalRealignmentJob;
import com.calvetro.variantseq.jobs.postprocessing.gatk.LeftAlignIndelJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.CoverageAnalysisJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.PicardAddReplaceReadGroupsJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.PicardCreateSequenceDictionaryJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.PicardMarkDuplicatesJob;
import com.calvetro.variantseq.jobs.postprocessing.samtools.SAMToolsIndexJob;
import com.calvetro.variantseq.jobs.postprocessing.samtools.SAMToolsMergeJob;
import com.calvetro.variantseq.jobs.postprocessing.samtools.SAMToolsSortJob;
import com.calvetro.variantseq.jobs.postprocessing.umic.UMIcJob;
import com.calvetro.variantseq.jobs.trainingset.PostProcessingGenerateTrainingSetJob;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.ScriptRunner;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Each tool job of the SNP/Indels toolbox written in this project, made as the catalog makes it,
 * writes a script from small inputs of its own that passes "bash -n", runs to a zero exit status and
 * leaves every file its output variables name (real tools where Debian serves them, the stand-ins
 * in stubs/tools elsewhere).
 */
@RunWith(Parameterized.class)
public class ToolJobsRunTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Filled once by makeData; inData and samtools both work relative to it.
	 */
	static File data;

	@Parameters(name = "{index}: {0}")
	public static Collection<Object[]> jobs() {
		// Values holding several files are newline-separated, the form a list variable's setValue
		// splits.
		String ref = "INPUT_REF_FASTA=ref.fa", bams = "INPUT_BAM_FILES=s1.bam\ns2.bam";
		return Arrays.asList(new Object[][] {
				// job, settings (key=value, or -switch=value; names of data files are made absolute), expected file when no output is
				// declared, a bash check that must pass in the run folder afterwards
				{ PostProcessingGenerateTrainingSetJob.class, new String[] { ref, bams, "INPUT_SAMPLE_NAME=train" }, null, null },
				{ GATKCreateSomaticPanelOfNormalsJob.class, new String[] { ref, "createMode=BAM", "NORMAL_BAM=s1.bam\ns2.bam" }, null, null },
				{ BaseScoreQualityRecalibrationJob.class, new String[] { ref, bams, "INPUT_KNOWN_SITES=sites.vcf", "APPLY_FIX_MISENCODEDBQREADS=true" }, null, null },
				{ GATKSplitNCigarReadsJob.class, new String[] { ref, bams }, null, null },
				{ LeftAlignIndelJob.class, new String[] { ref, bams }, null, null },
				{ IndelLocalRealignmentJob.class, new String[] { ref, bams }, null, null },
				{ PicardAddReplaceReadGroupsJob.class, new String[] { bams, "INPUT_RG_PU=unit1" }, null, null },
				{ PicardMarkDuplicatesJob.class, new String[] { "INPUT_BAM_FILES=s1.bam\nn2.bam" }, null, null },
				{ SAMToolsIndexJob.class, new String[] { "INPUT_FILES=s1.bam\ns2.bam" }, null, null },
				{ SAMToolsSortJob.class, new String[] { "INPUT_FILES=s1.bam\ns2.bam", "-l=5" }, null, null },
				{ SAMToolsMergeJob.class, new String[] { "INPUT_FILES=s1.bam\ns2.bam" }, null, null },
				{ CoverageAnalysisJob.class, new String[] { bams, "INPUT_BED_FILE=targets.bed" }, "coverage/coverage_plot.pdf", null },
				{ GATKCombineGVCFsJob.class, new String[] { ref, "INPUT_VARIANTS_VCF=s1.g.vcf\ns2.g.vcf" }, null, null },
				{ GATKGenotypeGVCFJob.class, new String[] { ref, "INPUT_VARIANTS_VCF=s1.g.vcf\ns2.g.vcf" }, null, null },
				{ GATKMutec2Job.class, new String[] { ref, "TUMOR_BAM=s1.bam", "NORMAL_BAM=s2.bam" }, null, null },
				{ Varscan2GermlineVariantsJob.class, new String[] { ref, bams }, null, null },
				{ Varscan2GermlineVariantsJob.class, new String[] { ref, bams, "subPrgram=SNPs" }, null,
						"awk '!/^#/ { n[length($4) == length($5)]++ } END { exit !(n[1] && !n[0]) }' mpileup2VarScan/allSamples.vcf" },
				{ VarScanSomaticJob.class, new String[] { ref, "NORMAL_BAM=s2.bam", "TUMOR_BAM=s1.bam" }, null, null },
				{ VarScanTrioJob.class, new String[] { ref, "FATHER_BAM=s2.bam", "MOTHER_BAM=s3.bam", "CHILD_BAM=s1.bam" }, null, null },
				{ AnnotationVEPJob.class, new String[] { "INPUT_SPECIES=homo_sapiens", "INPUT_VARIANTS_VCF=calls.vcf" }, null, null },
				{ GATKVariantQualityScoreRecalibrationJob.class, new String[] { ref, "INPUT_VARIANTS_VCF=calls.vcf", "ANNOTATIONS=QD",
						"RESOURCE_FILES=sites.vcf", "RESOURCE_NAMES=pop", "RESOURCE_KNOWN=true", "RESOURCES_ISTRAINING=true",
						"RESOURCES_ISTRUTH=true", "RESOURCES_PRIOR=10.0" }, null, null },
				{ GATKVariantFiltrationJob.class, new String[] { ref, "INPUT_VARIANTS_VCF=calls.vcf", "--filter-expression=QD < 2.0",
						"--filter-name=lowQD" }, null, null },
				{ CrossSampleContaminationJob.class, new String[] { "TUMOR_BAM=s1.bam", "NORMAL_BAM=s2.bam", "-V=sites.vcf" }, null, null },
				{ GATKFilterMutectCallsJob.class, new String[] { ref, "INPUT_VARIANTS_VCF=calls.vcf\nsites.vcf", "CONTAMINATION_TABLE_FILE=cont.table" }, null,
						"[ $(grep -c 'contamination 0.0123' run.log) = 1 ]" },
				{ PicardCreateSequenceDictionaryJob.class, new String[] { "INPUT_REF_FASTA=dict/ref.fa" }, null, null },
				{ UMIcJob.class, new String[] { "INPUT_FOLDER=umi", "UMI_LEN=4", "SEQ_LEN=40", "COUNT_CUTOFF=2", "UMI_DIST=1",
						"SEQ_DIST=3" }, "UMIcJob/u_R1_corrected.fastq", null },
		});
	}

	private final Class<?> jobClass;
	private final String[] settings;
	private final String expected;
	private final String check;

	public ToolJobsRunTest(Class<?> jobClass, String[] settings, String expected, String check) {
		this.jobClass = jobClass;
		this.settings = settings;
		this.expected = expected;
		this.check = check;
	}

	/**
	 * A random 600 base reference; three sorted BAMs of 20-fold coverage (s1 heterozygous for an SNP at
	 * 301 and with a 2 base deletion at 451 in some reads) and s2 sorted by name; known sites, calls and gVCFs as VCF text; a
	 * BED of targets; a FASTQ pair with 4 base UMIs.
	 */
	@BeforeClass
	public static void makeData() throws Exception {
		data = tmp.newFolder("data");
		Random random = new Random(7);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 600; i++)
			sb.append("ACGT".charAt(random.nextInt(4)));
		String ref = sb.toString();
		String fasta = ">chr1\n" + ref + "\n";
		write("ref.fa", fasta);
		new File(data, "dict").mkdir();
		write("dict/ref.fa", fasta);
		// The alternate base is chosen to differ from the reference at index 300 (position 301),
		// so it is always a real mismatch.
		char snp = ref.charAt(300) == 'A' ? 'C' : 'A';
		for (String sample : new String[] { "s1", "s2", "s3" }) {
			// A coordinate-sorted header; the reads below are written in increasing start order,
			// so the converted BAM matches it.
			StringBuilder sam = new StringBuilder("@HD\tVN:1.6\tSO:coordinate\n@SQ\tSN:chr1\tLN:600\n@RG\tID:" + sample + "\tSM:" + sample + "\n");
			// Starts 0, 5, ..., 550 give 111 positions with two reads each, 222 reads; every base
			// from 50 to 550 lies under 10 starts, hence 20-fold coverage.
			for (int start = 0, n = 0; start <= 550; start += 5)
				for (int k = 0; k < 2; k++, n++) {
					String seq = ref.substring(start, start + 50), cigar = "50M";
					// Only the forward read (k=0) of starts whose 50 bases cover index 300 gets
					// the alternate base, so half the reads there carry it.
					if (sample.equals("s1") && k == 0 && start <= 300 && 300 < start + 50)
						seq = seq.substring(0, 300 - start) + snp + seq.substring(301 - start);
					// Reverse reads with index 450 strictly inside their first 48 bases skip
					// reference bases 450 and 451 and read two bases further to stay 50 long; for
					// start 420 that is 30 bases, 2 deleted, then 20, cigar 30M2D20M.
					if (sample.equals("s1") && k == 1 && start < 450 && 450 < start + 48) {
						seq = ref.substring(start, 450) + ref.substring(452, start + 52);
						cigar = (450 - start) + "M2D" + (start + 50 - 450) + "M";
					}
					// Flag k*16 marks the k=1 read as reverse strand; POS is start+1 because SAM
					// positions are 1-based.
					sam.append("r" + n + "\t" + (k * 16) + "\tchr1\t" + (start + 1) + "\t60\t" + cigar + "\t*\t0\t0\t" + seq + "\t"
							+ "I".repeat(50) + "\tRG:Z:" + sample + "\n");
				}
			write(sample + ".sam", sam.toString());
			// samtools runs in the data folder, so these relative names refer to files there.
			samtools("view", "-b", "-o", sample + ".bam", sample + ".sam");
		}
		// A name-sorted copy of s2, used as the second input of the mark-duplicates row.
		samtools("sort", "-n", "-o", "n2.bam", "s2.bam");
		String head = "##fileformat=VCFv4.2\n##contig=<ID=chr1,length=600>\n##INFO=<ID=AF,Number=A,Type=Float,Description=\"AF\">\n"
				+ "##INFO=<ID=QD,Number=1,Type=Float,Description=\"QD\">\n##INFO=<ID=END,Number=1,Type=Integer,Description=\"End\">\n"
				+ "##FORMAT=<ID=GT,Number=1,Type=String,Description=\"GT\">\n##FORMAT=<ID=DP,Number=1,Type=Integer,Description=\"DP\">\n"
				+ "##FORMAT=<ID=PL,Number=G,Type=Integer,Description=\"PL\">\n#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO";
		// rs2 uses the same reference and alternate bases as the s1 reads at 301, so the known
		// sites agree with the BAMs.
		write("sites.vcf", head + "\nchr1\t120\trs1\t" + ref.charAt(119) + "\tT\t.\t.\tAF=0.1\nchr1\t301\trs2\t" + ref.charAt(300) + "\t" + snp + "\t.\t.\tAF=0.5\n");
		// The first call has QD=1.5 and the second 8.5, so the QD < 2.0 filter expression of one
		// row matches only the first.
		write("calls.vcf", head + "\tFORMAT\ts1\nchr1\t120\t.\t" + ref.charAt(119) + "\tT\t30\t.\tQD=1.5\tGT\t0/1\nchr1\t301\t.\t" + ref.charAt(300)
				+ "\t" + snp + "\t85\t.\tQD=8.5\tGT\t0/1\n");
		// Each gVCF has reference blocks ending at 300 and 600 around a site at 301, genotyped 0/1
		// in s1 and 0/0 in s2.
		for (String sample : new String[] { "s1", "s2" })
			write(sample + ".g.vcf", head + "\tFORMAT\t" + sample + "\nchr1\t1\t.\t" + ref.charAt(0) + "\t.\t.\t.\tEND=300\tGT:DP\t0/0:20\n"
					+ "chr1\t301\t.\t" + ref.charAt(300) + "\t" + snp + "\t85\t.\t.\tGT:PL:DP\t" + (sample.equals("s1") ? "0/1:118,0,118" : "0/0:0,60,255")
					+ ":20\nchr1\t302\t.\t" + ref.charAt(301) + "\t.\t.\t.\tEND=600\tGT:DP\t0/0:20\n");
		write("targets.bed", "chr1\t100\t200\nchr1\t280\t320\n");
		// The 0.0123 value is what the filter-calls row's check counts, exactly once, in run.log.
		write("cont.table", "sample\tcontamination\terror\ns1\t0.0123\t0.001\n");
		new File(data, "umi").mkdir();
		StringBuilder[] fastq = { new StringBuilder(), new StringBuilder() };
		for (int r = 0; r < 12; r++) {
			// substring(r % 3, r % 3 + 4) cycles the 4 base UMI through ACGT, CGTA and GTAG, four
			// reads each over 12 reads, followed by the same 40 reference bases; the 44 qualities
			// cover 4+40 bases.
			fastq[0].append("@u" + r + "\n" + "ACGTAGGT".substring(r % 3, r % 3 + 4) + ref.substring(10, 50) + "\n+\n" + "I".repeat(44) + "\n");
			fastq[1].append("@u" + r + "\n" + ref.substring(100, 140) + "\n+\n" + "I".repeat(40) + "\n");
		}
		write("umi/u_R1.fastq", fastq[0].toString());
		write("umi/u_R2.fastq", fastq[1].toString());
	}

	@Test
	public void runsOnItsInputs() throws Exception {
		WorkflowJob job = (WorkflowJob) jobClass.getConstructor().newInstance();
		for (String setting : settings) {
			String[] kv = setting.split("=", 2);
			// A switch setting is mapped to its variable key first, so both forms share the type
			// check below.
			String key = kv[0].startsWith("-") ? job.getVariableByCMDSwitch(kv[0]).getKey() : kv[0];
			VariableType type = job.getVariable(key).getDescriptor().getType();
			// Only File, Files and Folder values get the data folder prefix, so a Folder value umi
			// becomes the umi path inside the data folder, while other types keep their raw text.
			job.setValue(key, type == VariableType.File || type == VariableType.Files || type == VariableType.Folder ? inData(kv[1]) : kv[1]);
		}
		assertTrue(job.isValid());

		File runFolder = tmp.newFolder();
		StringBuilder outputs = new StringBuilder();
		// Each output variable contributes its whole bash array, unquoted, to one printf.
		for (JobVariable var : job.getVariables())
			if (var.getDescriptor().getRole() == VariableRole.Output)
				outputs.append(" ${" + var.getBashVarName() + "[@]}");
		String script = job.getScript();
		// bash -n only parses, reading job.sh on standard input, so syntax errors show up before
		// any tool runs.
		Process syntax = new ProcessBuilder("bash", "-n").redirectInput(writeScript(runFolder, script)).start();
		assertEquals("bash -n", 0, syntax.waitFor());

		// With no output variables, printf with its format and no arguments still prints one empty
		// line, which removeIf below drops.
		int status = ScriptRunner.run(script + "printf '%s\\n'" + outputs + " > outputs.txt\n", runFolder, null);
		assertEquals(log(runFolder), 0, status);
		List<String> outputFiles = Files.readAllLines(new File(runFolder, "outputs.txt").toPath());
		outputFiles.removeIf(String::isEmpty);
		// Jobs that declare no output name their file here, resolved against the temporary root
		// when it starts with data/ and against the run folder otherwise.
		if (expected != null)
			outputFiles.add(new File(expected.startsWith("data/") ? tmp.getRoot() : runFolder, expected).getPath());
		// At least one path must remain, so a job with neither outputs nor an expected file fails.
		assertFalse("no output named", outputFiles.isEmpty());
		for (String outputFile : outputFiles) {
			File file = new File(outputFile);
			// Relative output paths are taken from the run folder where the script ran.
			assertTrue(outputFile + "\n" + log(runFolder), (file.isAbsolute() ? file : new File(runFolder, outputFile)).exists());
		}
		// The check runs with bash -c in the run folder; the awk check, for example, exits 0 only
		// when some VCF records have equal REF and ALT lengths and none differ.
		if (check != null)
			assertEquals(check + "\n" + log(runFolder), 0, new ProcessBuilder("bash", "-c", check).directory(runFolder).start().waitFor());
	}

	private static void samtools(String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of("samtools"));
		command.addAll(Arrays.asList(args));
		// Output goes to the test console, and a non-zero exit fails makeData.
		assertEquals(0, new ProcessBuilder(command).directory(data).inheritIO().start().waitFor());
	}

	private static File writeScript(File folder, String script) throws IOException {
		// Written to job.sh in the run folder so bash -n can read it as input.
		File file = new File(folder, "job.sh");
		Files.writeString(file.toPath(), script);
		return file;
	}

	private static String log(File runFolder) throws IOException {
		return Files.readString(new File(runFolder, "run.log").toPath());
	}

	private static String inData(String names) {
		// Prefixes each line with the data folder path, so the two names s1.bam and s2.bam become
		// two full paths, one per line.
		return data.getPath() + "/" + names.replace("\n", "\n" + data.getPath() + "/");
	}

	private static void write(String name, String text) throws IOException {
		Files.writeString(new File(data, name).toPath(), text);
	}
}
