/*
 * Builds one workflow manager through WorkflowManagerCreationFunction before the tests and checks
 * the VariantSeq catalogs it carries. The checks cover three areas. Every catalog job and toolbox
 * tool must be creatable. Each template family must expand to a known chain of job ids, and every
 * template's script must pass bash -n. The GSVC workflow must carry its starter values through
 * mappings and refuse to run until they are set. first looks templates up by id and fails the test
 * when an id is absent.
 */
package com.calvetro.variantseq.workflow.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvetro.variantseq.workflow.starters.PipelineGSVCStarter;
import com.calvetro.variantseq.workflow.starters.PipelineVariantStarter;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.ui.menus.JobsToolBox;
import com.calvetro.workflow.ui.menus.JobsToolBoxItem;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.junit.BeforeClass;
import org.junit.Test;

public class VariantSeqCatalogsTest {

	static IWorkflowManager manager;

	@BeforeClass
	public static void createManager() {
		// The function is called the way the e4 context would call it, with a fresh empty context
		// and the interface name as key.
		manager = (IWorkflowManager) new WorkflowManagerCreationFunction().compute(EclipseContextFactory.create(),
				IWorkflowManager.class.getName());
	}

	@Test
	public void jobsCatalogMakesEveryJobOfItsItemsAndToolboxes() {
		// Each catalog item must create a job whose id agrees with the id the item advertises.
		for (JobsCatalog.JobCatalogItem item : manager.getJobsCatalog().jobsItems)
			assertEquals(item.getJobId(), item.createJob().getId());
		// The toolbox map is read as Object values, so each one is cast to JobsToolBox before its
		// items are walked.
		for (Object toolbox : JobsCatalog.toolboxPerApp.values())
			makeJobs(((JobsToolBox) toolbox).items);
	}

	/**
	 * Recurses into nested lists; any other item is cast to a job tool and created by class name,
	 * so an unknown class or item kind fails the test.
	 */
	private void makeJobs(List<JobsToolBoxItem> items) {
		for (JobsToolBoxItem item : items) {
			if (item instanceof JobsToolBoxItemList)
				makeJobs(((JobsToolBoxItemList) item).getItems());
			else
				manager.getJobsCatalog().createJobByClassName(((JobsToolBoxJobItemTool) item).getJobClassName());
		}
	}

	/**
	 * The first template of each id below, one per family: its workflow's jobs in run order. Every
	 * template's workflow script must parse.
	 */
	@Test
	public void eachTemplateFamilyMakesItsChainOfJobs() throws Exception {
		List<WorkflowTemplate> templates = manager.getWorkflowCatalog().getTemplates();
		// Pins the template count, so adding or removing a template means changing this number.
		assertEquals(102, templates.size());
		// These are shared runs of job ids, each with a leading space so they splice into the
		// chains below.
		String pre = " fastqc CUTADAPT PRINSEQ fastqc_post";
		String picard = " picardAddReplaceReadGroups picardMarkDuplicates";
		// Each row pairs a template id with its workflow's job ids in getJobs order, starter
		// first.
		String[][] families = {
				{ "60010", "PreprocessingPipelineStarter" + pre },
				{ "60120", "PreprocessingPipelineStarter fastqc trimmomatic fastqc_post" },
				{ "7000501", "MappingPipelineStarter fastqc CUTADAPT PRINSEQ fastqIntersect fastqc_post bwa" },
				{ "7010500", "MappingPipelineStarter fastqc trimmomatic fastqc_post bwa" },
				{ "12000300", "PipelineVariantStarter" + pre + " hisat2" + picard + " splitNCigarReads BQSR haplotypeCaller VQSR" },
				{ "12100000", "PipelineGSVCStarter" + picard + " BQSR haplotypeCaller" },
				{ "14010501", "PipelineVariantStarter fastqc CUTADAPT PRINSEQ fastqIntersect fastqc_post bwa" + picard + " BQSR mutect2" },
				{ "13000500", "PipelineVariantStarter" + pre + " bwa" + picard + " BQSR haplotypeCaller combineGVCFs genotypeGVCFs VQSR" },
				{ "16000300", "PipelineVariantStarter" + pre + " hisat2" + picard + " splitNCigarReads somaticVarScan" },
				{ "15000100", "PipelineVariantStarter" + pre + " Bowtie2" + picard + " mpileup2VarScan" } };
		for (String[] family : families) {
			Workflow workflow = manager.createWorkflow(first(templates, family[0]));
			String ids = "";
			// Each id is prefixed with a space, and trim removes the first one so the string
			// compares with a row; the template id serves as the assertion message.
			for (WorkflowJob job : workflow.getJobs())
				ids += " " + job.getId();
			assertEquals(family[0], family[1], ids.trim());
		}
		// The same job id carries different settings per family: this calling chain emits NONE,
		// while the chain with combineGVCFs and genotypeGVCFs emits GVCF.
		assertEquals("NONE", manager.createWorkflow(first(templates, "12000300")).getJob("haplotypeCaller").getValue("EMIT_REF_CONFIDENCE"));
		assertEquals("GVCF", manager.createWorkflow(first(templates, "13000500")).getJob("haplotypeCaller").getValue("EMIT_REF_CONFIDENCE"));
		assertTrue(first(templates, "12100000").getMetadata().hasTag("GATK"));

		// All scripts are concatenated into one file and checked with bash -n, which parses
		// without running, so any syntax error fails here.
		StringBuilder scripts = new StringBuilder();
		for (WorkflowTemplate template : templates)
			scripts.append(manager.createWorkflow(template).getScript());
		File script = File.createTempFile("templates", ".sh");
		Files.writeString(script.toPath(), scripts);
		// Merging stderr into stdout lets one read capture bash's complaint, which becomes the
		// assertion message.
		Process bash = new ProcessBuilder("bash", "-n", script.getPath()).redirectErrorStream(true).start();
		String out = new String(bash.getInputStream().readAllBytes());
		assertEquals(out, 0, bash.waitFor());
		script.delete();
	}

	/**
	 * GATK_GSVC: the tasks take the reference, known sites and read group values from the starter,
	 * haplotypeCaller its reference from BQSR (the later mapping replaces the starter's); a run is
	 * refused, with the starter's variables named, until they are set.
	 */
	@Test
	public void gsvcWorkflowTakesTheStarterValuesAndIsRefusedWithoutThem() {
		Workflow workflow = manager.createWorkflow(first(manager.getWorkflowCatalog().getTemplates(), "12100000"));
		WorkflowJob starter = workflow.getStartupJob();
		WorkflowJob caller = workflow.getJob("haplotypeCaller");
		// The caller's reference is mapped from BQSR, yet getMappingOrigin follows the chain back
		// to the starter's variable.
		assertEquals(starter.getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA),
				workflow.getMappingOrigin(caller.getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA)));
		assertTrue(workflow.getScript().contains("haplotypeCaller_INPUT_REF_FASTA=\"${BQSR_INPUT_REF_FASTA}\""));

		// With nothing set, validation names the starter and its first required field.
		assertTrue(manager.validateWorkflow(workflow).contains("(PipelineGSVCStarter): BAM Files: A value is required."));
		// sample names follow the files while typed, until the user edits them
		starter.setValue(PipelineGSVCStarter.INPUT_FILES, "/d/s");
		starter.setValue(PipelineGSVCStarter.INPUT_FILES, "/d/s1.bam\n/d/s2.bam");
		starter.setValue(VariantAnaylsisVariableBag.INPUT_REF_FASTA, "/d/ref.fa");
		starter.setValue(PipelineVariantStarter.INPUT_RG_PU, "unit1");
		// Each BAM path gives one sample name without the .bam ending, one per line; for example
		// /d/s1.bam gives s1.
		assertEquals("s1\ns2", starter.getValue(PipelineVariantStarter.INPUT_RG_SM));
		starter.setValue(PipelineVariantStarter.INPUT_RG_SM, "a\nb");
		// Once the user has typed names, a changed file list (here only a trailing newline) no
		// longer rewrites them.
		starter.setValue(PipelineGSVCStarter.INPUT_FILES, "/d/s1.bam\n/d/s2.bam\n");
		assertEquals("a\nb", starter.getValue(PipelineVariantStarter.INPUT_RG_SM));
		String msg = manager.validateWorkflow(workflow);
		// Only the known sites remain, and the message explains the empty value by naming the
		// starter variable it is mapped from.
		assertEquals("BQSR (BQSR): Known sites files: A value is required; it comes from Pipeline Configuration (PipelineGSVCStarter): Known sites files, which is empty.\n", msg);
		try {
			// runWorkflow must throw the exact validation message as an IllegalStateException
			// instead of starting.
			manager.runWorkflow(workflow, new File("unused"), null);
			fail();
		} catch (IllegalStateException e) {
			assertEquals(msg, e.getMessage());
		}
		starter.setValue(PipelineVariantStarter.INPUT_KNOWN_SITES, "/d/known.vcf");
		// A null result means the workflow is valid.
		assertNull(manager.validateWorkflow(workflow));
	}

	/**
	 * Linear search returning the earliest template with the id.
	 */
	private static WorkflowTemplate first(List<WorkflowTemplate> templates, String id) {
		for (WorkflowTemplate template : templates) {
			if (template.getTemplateId().equals(id))
				return template;
		}
		throw new AssertionError("no template " + id);
	}
}
