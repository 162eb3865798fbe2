/*
 * Exercises the enable rules that jobs attach to their variables. A rule ties one variable's
 * enabled state to another's value, and a reversible rule undoes itself once the value stops
 * matching. Values are set through the job and read back with isEnabled and getValue.
 */
package com.calvetro.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvetro.variantseq.jobs.annotation.AnnotationVEPJob;
import com.calvetro.variantseq.jobs.calling.gatk.GATKMutec2Job;
import com.calvetro.variantseq.jobs.postprocessing.gatk.GATKSplitNCigarReadsJob;
import com.calvetro.workflow.variables.JobVariable;

import org.junit.Test;

public class VariablesRuleTest {

	@Test
	public void enableRulesAsTheJobsSetThemUp() {
		// ten reversible rules on the version checkbox: enabled while any of them holds
		AnnotationVEPJob vep = new AnnotationVEPJob();
		// The version stays disabled until a matching species is set. homo_sapiens turns it on,
		// and mus_musculus matches no rule, so it turns off again.
		JobVariable version = vep.getVariable("INPUT_VERSION");
		assertFalse(version.isEnabled());
		vep.setValue("INPUT_SPECIES", "homo_sapiens");
		assertTrue(version.isEnabled());
		vep.setValue("INPUT_SPECIES", "mus_musculus");
		assertFalse(version.isEnabled());

		// only the normal BAM rule is reversible
		GATKMutec2Job mutect = new GATKMutec2Job();
		mutect.setValue(GATKMutec2Job.OPTION_TUMOR_ONLY_MODE, "true");
		// Tumor-only mode leaves the tumor list enabled and disables the normal list.
		assertTrue(mutect.getVariable(GATKMutec2Job.INPUT_TUMOR_BAM_FILES).isEnabled());
		assertFalse(mutect.getVariable(GATKMutec2Job.INPUT_NORMAL_BAM_FILES).isEnabled());
		// Clearing tumor-only re-enables the normal list because that rule is reversible.
		mutect.setValue(GATKMutec2Job.OPTION_TUMOR_ONLY_MODE, "false");
		assertTrue(mutect.getVariable(GATKMutec2Job.INPUT_NORMAL_BAM_FILES).isEnabled());
	}

	@Test
	public void readFilterRulesOnAMultiSelection() {
		GATKSplitNCigarReadsJob job = new GATKSplitNCigarReadsJob();
		JobVariable bases = job.getVariableByCMDSwitch("--ambig-filter-bases");
		JobVariable frac = job.getVariableByCMDSwitch("--ambig-filter-frac");
		assertFalse(bases.isEnabled());
		// A multi-selection holds one entry per line, and including AmbiguousBaseReadFilter
		// enables both of its thresholds.
		job.setValueByCMDSwitch("-RF", "MappedReadFilter\nAmbiguousBaseReadFilter");
		assertTrue(bases.isEnabled());
		assertTrue(frac.isEnabled());

		// the threshold set last resets the other
		job.setValueByCMDSwitch("--ambig-filter-bases", "3");
		job.setValueByCMDSwitch("--ambig-filter-frac", "0.1");
		// Setting the fraction cleared the base count: the two thresholds exclude each other.
		assertEquals("", bases.getValue());
		assertEquals("0.1", frac.getValue());

		// a disabled option leaves the option string
		job.setValueByCMDSwitch("-RF", "MappedReadFilter");
		assertFalse(frac.isEnabled());
		assertFalse(job.getOptionParamatersStrAs$().contains("--ambig-filter-frac"));
	}
}
