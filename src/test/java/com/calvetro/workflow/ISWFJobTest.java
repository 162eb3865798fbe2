/*
 * Checks two job-level behaviours on concrete jobs: validation that marks the variable breaking a
 * rule, and the option string a job emits for its command line. shellWords turns an option string
 * into the words bash would pass. It runs the job's own variable assignments and the same xargs
 * split in a real bash, so expectations read as word lists.
 */
package com.calvetro.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvetro.variantseq.jobs.filtering.gatk.CrossSampleContaminationJob;
import com.calvetro.variantseq.jobs.filtering.gatk.GATKVariantFiltrationJob;
import com.calvetro.variantseq.jobs.postprocessing.samtools.SAMToolsIndexJob;
import com.calvetro.variantseq.jobs.trainingset.PostProcessingGenerateTrainingSetJob;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ISWFJobTest {

	@Test
	public void validationMarksTheOffendingVariable() {
		// A new index job has no BAM files, so it is invalid and the error sits on that variable.
		// Setting two paths clears the error.
		SAMToolsIndexJob index = new SAMToolsIndexJob();
		assertFalse(index.isValid());
		assertNotNull(index.getVariable(SAMToolsIndexJob.INPUT_BAM_FILES).getErrMsg());
		index.setValue(SAMToolsIndexJob.INPUT_BAM_FILES, "/d/s1.bam\n/d/s2.bam");
		assertTrue(index.isValid());
		assertNull(index.getVariable(SAMToolsIndexJob.INPUT_BAM_FILES).getErrMsg());

		// tumor and normal lists are paired; in tumor-only mode the normal list is disabled
		CrossSampleContaminationJob contamination = new CrossSampleContaminationJob();
		// Two tumor files against one normal file breaks the pairing, and the error lands on the
		// normal list.
		contamination.setValue(CrossSampleContaminationJob.INPUT_TUMOR_BAM_FILES, "/d/t1.bam\n/d/t2.bam");
		contamination.setValue(CrossSampleContaminationJob.INPUT_NORMAL_BAM_FILES, "/d/n1.bam");
		assertFalse(contamination.isValid());
		assertNotNull(contamination.getVariable(CrossSampleContaminationJob.INPUT_NORMAL_BAM_FILES).getErrMsg());
		// Tumor-only mode disables the normal list, and the mismatch then no longer fails
		// validation.
		contamination.setValue(CrossSampleContaminationJob.OPTION_TUMOR_ONLY_MODE, "true");
		assertTrue(contamination.isValid());
	}

	@Test
	public void optionStringsFollowKindStrategyAndSubProgram() throws Exception {
		PostProcessingGenerateTrainingSetJob trainingSet = new PostProcessingGenerateTrainingSetJob();
		// The lines of a multi-line value are joined with commas for -t, so AD and DP give AD,DP.
		trainingSet.setValueByCMDSwitch("-t", "AD\nDP");
		// the reference is tagged with a sub-program nothing asks for; -m is unset
		assertEquals("", trainingSet.getOptionParamatersStrAs$());
		// Naming Mpileup brings in the options tagged with that sub-program, which the no-argument
		// form left out.
		assertEquals(Arrays.asList("-A", "-t", "AD,DP", "-p", "-F", "0.001", "-d", "1000"),
				shellWords(trainingSet, trainingSet.getOptionParamatersStrAs$("Mpileup")));
		// false drops the -A flag and an empty value drops -t with its argument, leaving only the
		// defaults.
		trainingSet.setValueByCMDSwitch("-A", "false");
		trainingSet.setValueByCMDSwitch("-t", "");
		assertEquals(Arrays.asList("-p", "-F", "0.001", "-d", "1000"),
				shellWords(trainingSet, trainingSet.getOptionParamatersStrAs$("Mpileup")));

		SAMToolsIndexJob index = new SAMToolsIndexJob();
		index.setValueByCMDSwitch(" ", "-c");
		// Setting the one-space switch to -c yields exactly that one word.
		assertEquals(Arrays.asList("-c"), shellWords(index, index.getOptionParamatersStrAs$()));

		// Repeat with quoted values survives the here-string that VariantFiltration splits with xargs
		GATKVariantFiltrationJob filtration = new GATKVariantFiltrationJob();
		// The reference appears as -R, and each line of a repeated option becomes its own switch
		// and value pair. The quoting keeps the spaces inside each value.
		filtration.setValue(GATKVariantFiltrationJob.INPUT_REF_FASTA, "/d/ref.fa");
		filtration.setValueByCMDSwitch("--filter-expression", "QD < 2.0\nFS > 60.0");
		filtration.setValueByCMDSwitch("-L", "chr1\nchr2");
		assertEquals(Arrays.asList("-R", "/d/ref.fa", "--filter-expression", "QD < 2.0", "--filter-expression",
				"FS > 60.0", "-L", "chr1", "-L", "chr2"), shellWords(filtration, filtration.getOptionParamatersStrAs$()));
	}

	/**
	 * The job's variable assignments from its script, then the options split as
	 * GATKVariantFiltrationJob splits them (xargs honours the quotes).
	 */
	static List<String> shellWords(WorkflowJob job, String options) throws Exception {
		// Defines newline for the IFS setting below, so the xargs output is split on line breaks
		// only.
		StringBuilder script = new StringBuilder("newline=$'\\n'\n");
		for (String line : job.getScript().split("\n")) {
			// Keeps only this job's assignments (id_NAME= followed by a quote or parenthesis), so
			// the option string's references resolve without running the rest of the script.
			if (line.matches(job.getId() + "_\\w+=['(].*"))
				script.append(line).append('\n');
		}
		// options sits inside a double-quoted here-string, so bash expands its variables. xargs
		// -n1 then prints one word per line, honouring quotes, which keeps "QD < 2.0" as one word.
		script.append("IFS=$newline arr=( $(xargs -n1 <<<\"" + options + "\") )\n");
		script.append("printf '%s\\n' \"${arr[@]}\"\n");
		// stdout is read to the end before waitFor, so bash cannot stall on a full pipe.
		Process bash = new ProcessBuilder("bash", "-c", script.toString()).start();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = bash.getInputStream()) {
			in.transferTo(out);
		}
		assertEquals(0, bash.waitFor());
		List<String> words = new ArrayList<String>();
		// Empty lines are dropped, so an empty option string gives an empty list.
		for (String word : out.toString(StandardCharsets.UTF_8).split("\n"))
			if (!word.isEmpty())
				words.add(word);
		return words;
	}
}
