/*
 * Runs every shared preprocessing and mapping job end to end, one parameterized case per table
 * row. makeData fills the class-wide data folder once. Each case then builds its job, checks that
 * it is invalid before inputs are set, and fills INPUT_FILES and the row's settings with data file
 * names made absolute. It runs the script in a fresh temporary folder with a printf of the output
 * array appended, then counts the lines of outputs.txt against the row and, where a limit is set,
 * checks read lengths.
 */
package com.calvetro.shared.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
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

import com.calvetro.shared.jobs.mapping.MappingBowtie2Job;
import com.calvetro.shared.jobs.mapping.MappingBwaJob;
import com.calvetro.shared.jobs.mapping.MappingHisat2Job;
import com.calvetro.shared.jobs.mapping.MappingSTARJob;
import com.calvetro.shared.jobs.mapping.MappingTophatJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFASTAQCJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqCollapserJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqIntersectJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqMidCleanerJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingPRINSEQJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingTrimmomaticJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.*;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.executer.ScriptRunner;

/**
 * Each shared job, made as the catalog makes it, refuses an empty input, then runs on two small
 * FASTQ (or FASTA) files of its own, a mate pair where it says so, and writes every output its
 * output variable names. Real tools where Debian serves them, the stand-ins in stubs/tools
 * elsewhere.
 */
@RunWith(Parameterized.class)
public class SharedJobsTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by makeData before any case runs; every case reads its inputs from here through inData.
	 */
	static File data;

	/**
	 * Embedded after the first 60 bases of every a_*.fastq read, so clipping it and what follows
	 * leaves reads of at most 60 bases.
	 */
	static final String ADAPTER = "AGATCGGAAGAGC";

	@Parameters(name = "{index}: {0}")
	public static Collection<Object[]> jobs() {
		// Lists are newline-separated because a list variable's setValue splits on line breaks;
		// ref is a complete key=value setting shared by the mapping rows.
		String fq = "s_1.fastq\ns_2.fastq", aq = "a_1.fastq\na_2.fastq", fa = "s_1.fasta\ns_2.fasta", ref = "INPUT_REF_FASTA=ref.fa";
		// The 60 limits match the 60 bases before the adapter in a_*.fastq, and the 50 limit
		// matches the -l=50 setting of the trimmer row.
		return Arrays.asList(new Object[][] {
				// job, inputs, settings (key=value, or -switch=value), output key, outputs (-1: at least 2), longest read (0: any)
				{ PreProcessingFASTAQCJob.class, fq, new String[] {}, "OUTPUT_REPORT_FILES", 2, 0 },
				{ PreProcessingFastqMidCleanerJob.class, fq, new String[] { "-m=ACGT,TTGA" }, "OUTPUT_FILES", 2, 0 },
				{ PreProcessingCUTADAPTJob.class, aq, new String[] { "--minimum-length=30", "-a=" + ADAPTER, "-A=" + ADAPTER }, "OUTPUT_FILES", 2, 60 },
				{ PreProcessingCUTADAPTJob.class, aq, new String[] { "PAIRED=true", "-a=" + ADAPTER, "-A=" + ADAPTER }, "OUTPUT_FILES", 2, 60 },
				{ PreProcessingPRINSEQJob.class, fq, new String[] { "PAIRED=true", "-min_qual_mean=20", "-trim_qual_right=28" }, "OUTPUT_FILES", 2, 0 },
				{ PreProcessingTrimmomaticJob.class, fq, new String[] { "PAIRED=true" }, "OUTPUT_FILES", 2, 0 },
				{ PreProcessingFastqCollapserJob.class, fq, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ PreProcessingFastqIntersectJob.class, fq, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastqToFastaJob.class, fq, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastaFormatterJob.class, fa, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastaClippingHistogramJob.class, fa, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastaNucleotidesChangerJob.class, fa, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastqQualityChartJob.class, fq, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastqQualityFilterJob.class, fq, new String[] { "-q=20", "-p=50" }, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastxArtifactsFilterJob.class, fq, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastxBarcodeSplitterJob.class, fq, new String[] { "INPUT_BARCODE_FILE=bc.txt" }, "OUTPUT_FILES", -1, 0 },
				{ FastxtoolkitFastxClipperJob.class, aq, new String[] { "-a=" + ADAPTER }, "OUTPUT_FILES", 2, 60 },
				{ FastxtoolkitFastxCollapserJob.class, fq, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastxNucleotideDistJob.class, fq, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastxRenamerJob.class, fq, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastxReverseComplementjOB.class, fq, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastxStatisticsJob.class, fq, new String[] {}, "OUTPUT_FILES", 2, 0 },
				{ FastxtoolkitFastxTrimmerJob.class, aq, new String[] { "-f=1", "-l=50" }, "OUTPUT_FILES", 2, 50 },
				{ MappingBwaJob.class, fq, new String[] { ref, "PAIRED=true" }, "OUTPUT_BAM_FILES", 1, 0 },
				{ MappingBowtie2Job.class, fq, new String[] { ref }, "OUTPUT_BAM_FILES", 2, 0 },
				{ MappingHisat2Job.class, fq, new String[] { ref, "PAIRED=true" }, "OUTPUT_BAM_FILES", 1, 0 },
				{ MappingSTARJob.class, fq, new String[] { ref }, "OUTPUT_BAM_FILES", 2, 0 },
				{ MappingTophatJob.class, fq, new String[] { ref, "PAIRED=true" }, "OUTPUT_BAM_FILES", 1, 0 },
		});
	}

	private final Class<?> jobClass;
	private final String inputs;
	private final String[] settings;
	private final String outputKey;
	private final int outputs;
	private final int longest;

	public SharedJobsTest(Class<?> jobClass, String inputs, String[] settings, String outputKey, int outputs, int longest) {
		this.jobClass = jobClass;
		this.inputs = inputs;
		this.settings = settings;
		this.outputKey = outputKey;
		this.outputs = outputs;
		this.longest = longest;
	}

	/**
	 * A random 1.5 kb reference, 20 read pairs of 50 bases from it (read 2 on the reverse strand
	 * 150 bases on), the reads also as FASTA, a barcode file, and 100 base read pairs with the adapter
	 * after 60 bases.
	 */
	@BeforeClass
	public static void makeData() throws IOException {
		data = tmp.newFolder("data");
		Random random = new Random(7);
		StringBuilder ref = new StringBuilder();
		for (int i = 0; i < 1500; i++)
			ref.append("ACGT".charAt(random.nextInt(4)));
		write("ref.fa", ">chr1\n" + ref + "\n");
		StringBuilder[] fastq = { new StringBuilder(), new StringBuilder() }, fasta = { new StringBuilder(), new StringBuilder() },
				adapted = { new StringBuilder(), new StringBuilder() };
		for (int r = 0; r < 20; r++) {
			// p stays below 1250 so the furthest slice ends inside the 1500 base reference; for
			// p=1249 read 2 takes indices 1399 to 1448.
			int p = random.nextInt(1250);
			String[] seq = { ref.substring(p, p + 50), reverseComplement(ref.substring(p + 150, p + 200)) };
			for (int m = 0; m < 2; m++) {
				// Qualities are 45 'I' then 5 '5', which in Phred+33 are 40 and 20, giving each 50
				// base read a low-quality tail.
				fastq[m].append("@r" + r + "/" + (m + 1) + "\n" + seq[m] + "\n+\n" + "I".repeat(45) + "5".repeat(5) + "\n");
				fasta[m].append(">r" + r + "/" + (m + 1) + "\n" + seq[m] + "\n");
				// Each adapted read is 60 reference bases, starting 27 bases later for mate 2,
				// then the 13 base adapter and 27 more bases: 60+13+27 = 100, matching the 100
				// quality characters.
				adapted[m].append("@r" + r + "/" + (m + 1) + "\n" + ref.substring(p + m * 27, p + m * 27 + 60) + ADAPTER
						+ ref.substring(p, p + 27) + "\n+\n" + "I".repeat(100) + "\n");
			}
		}
		for (int m = 0; m < 2; m++) {
			write("s_" + (m + 1) + ".fastq", fastq[m].toString());
			write("s_" + (m + 1) + ".fasta", fasta[m].toString());
			write("a_" + (m + 1) + ".fastq", adapted[m].toString());
		}
		// Both FASTQ texts begin with a 6 character header line such as @r0/1, so substring(6, 11)
		// takes the first 5 bases of read r0 in each mate, one barcode per file.
		write("bc.txt", "BC1 " + fastq[0].substring(6, 11) + "\nBC2 " + fastq[1].substring(6, 11) + "\n");
	}

	@Test
	public void runsOnItsInputs() throws Exception {
		// Every listed class needs a public no-argument constructor, else getConstructor throws
		// and the case fails.
		WorkflowJob job = (WorkflowJob) jobClass.getConstructor().newInstance();
		// No input files are set yet, so validation must fail and leave a message on INPUT_FILES.
		assertFalse("an empty input is refused", job.isValid());
		assertNotNull(job.getVariable("INPUT_FILES").getErrMsg());

		job.setValue("INPUT_FILES", inData(inputs));
		for (String setting : settings) {
			// Splitting at the first '=' only keeps values whole, so -a=AGATCGGAAGAGC gives the
			// switch -a and the adapter.
			String[] kv = setting.split("=", 2);
			// Keys starting with '-' are command-line switches resolved by the job; other keys get
			// the data folder prefix only when their name starts with INPUT.
			if (kv[0].startsWith("-"))
				job.setValueByCMDSwitch(kv[0], kv[1]);
			else
				job.setValue(kv[0], kv[0].startsWith("INPUT") ? inData(kv[1]) : kv[1]);
		}
		assertTrue(job.isValid());

		File runFolder = tmp.newFolder();
		// The appended printf writes one element of the output array per line, quoted so each path
		// stays whole, into outputs.txt beside the running script.
		String script = job.getScript() + "printf '%s\\n' \"${" + job.getVariable(outputKey).getBashVarName() + "[@]}\" > outputs.txt\n";
		int status = ScriptRunner.run(script, runFolder, null);
		// On a non-zero status the failure message is the run.log found in the run folder.
		assertEquals(new String(Files.readAllBytes(new File(runFolder, "run.log").toPath())), 0, status);

		List<String> outputFiles = Files.readAllLines(new File(runFolder, "outputs.txt").toPath());
		if (outputs < 0)
			assertTrue(outputFiles.size() >= 2);
		else
			assertEquals(outputs, outputFiles.size());
		for (String outputFile : outputFiles) {
			assertTrue(outputFile, new File(outputFile).length() > 0);
			// Read lengths are checked only when the row sets a limit; other rows get an empty
			// list and skip the loop.
			List<String> lines = longest > 0 ? Files.readAllLines(new File(outputFile).toPath()) : List.of();
			for (int i = 1; i < lines.size(); i += 4)
				assertTrue(lines.get(i), lines.get(i).length() <= longest);
		}
	}

	private static String inData(String names) {
		// Prefixes every line, so the two names s_1.fastq and s_2.fastq become two full paths
		// inside the data folder, still one per line.
		return data.getPath() + "/" + names.replace("\n", "\n" + data.getPath() + "/");
	}

	private static void write(String name, String text) throws IOException {
		Files.writeString(new File(data, name).toPath(), text);
	}

	/**
	 * Reverses the sequence and swaps A with T and C with G through matching positions in ACGT and
	 * TGCA; for example AACG becomes CGTT. Only the four upper-case bases are mapped.
	 */
	private static String reverseComplement(String seq) {
		StringBuilder rc = new StringBuilder();
		for (int i = seq.length() - 1; i >= 0; i--)
			rc.append("TGCA".charAt("ACGT".indexOf(seq.charAt(i))));
		return rc.toString();
	}
}
