/*
 * Opens AllPipelinesView in a shell through e4 injection, with the context from
 * UiTestSupport.appContext, and drives it as a user would. Filter buttons narrow the template
 * table. Selecting a template, filling its form and pressing Run starts a real pipeline, whose
 * outputs are then checked on disk. openView runs before each test and leaves the shell, table and
 * catalog templates in fields. The UiTestSupport helpers find widgets by their text or caption and
 * click them.
 */
package com.calvetro.workflow.ui;

import static com.calvetro.workflow.ui.UiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.template.WorkflowTemplate;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AllPipelinesViewTest {

	@Rule
	public TestContext rwt = new TestContext();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Shell shell;
	private Table table;
	private List<WorkflowTemplate> templates;

	@Before
	public void openView() {
		// The view takes its parent Composite from the context, so the shell is put there before
		// make builds the view.
		shell = new Shell(new Display());
		IEclipseContext context = appContext();
		context.set(Composite.class, shell);
		ContextInjectionFactory.make(AllPipelinesView.class, context);
		// The first Table in the widget tree is the template list.
		table = all(shell, Table.class).get(0);
		// The catalog comes from the same context the view used, so its size is what the
		// unfiltered table shows.
		templates = context.get(WorkflowCatalog.class).getTemplates();
	}

	/**
	 * The injected filters are the variant ones: their caller and type boxes, and the base's
	 * mapper choice, re-filter the table, whose columns 4 and 5 they write.
	 */
	@Test
	public void filtersTheTemplatesThroughTheVariantFilters() {
		assertEquals(templates.size(), table.getItemCount());
		assertEquals("Variant type", table.getColumn(5).getText());
		// The expected count comes from the catalog's lowercase gatk tag rather than a fixed
		// number.
		long gatk = templates.stream().filter(t -> t.getMetadata().hasTag("gatk")).count();
		click(button(shell, "GATK"));
		assertEquals(gatk, table.getItemCount());
		assertRows(4, "GATK", true);
		click(button(shell, "GATK"));
		// Unchecking the box restores the full list.
		assertEquals("unchecked again, as at the start", templates.size(), table.getItemCount());
		click(button(shell, "VarScan"));
		// Boxes from two groups combine, so every row must match both the caller and the type.
		click(button(shell, "Germline"));
		assertRows(4, "VarScan", true);
		assertRows(5, "Germline", true);
		click(button(shell, "bwa"));
		// Adding the bwa mapper narrows the rows to four, each naming bwa in column 3.
		assertEquals(4, table.getItemCount());
		assertRows(3, "bwa", true);
	}

	/**
	 * Checks every row, using the cell text as the failure message.
	 */
	private void assertRows(int column, String text, boolean contained) {
		for (TableItem item : table.getItems())
			assertEquals(item.getText(column), contained, item.getText(column).contains(text));
	}

	/**
	 * The GATK-only calling template starts from its starter's form: refused while the BAM files
	 * are missing, then run to the end on two BAM files, a reference and known sites.
	 */
	@Test
	public void startsAPipelineFromTheView() throws Exception {
		for (int i = 0; i < table.getItemCount(); i++)
			if (table.getItem(i).getText(0).equals("GATK_GSVC"))
				table.select(i);
		// select does not fire Selection, so the listeners are notified by hand to load the
		// template's form.
		table.notifyListeners(SWT.Selection, null);
		click(button(shell, "Run"));
		// Run with the form still empty leaves the status at Not started and shows the
		// required-field message.
		assertNotNull(label(shell, "Not started"));
		assertNotNull(label(shell, "A value is required."));

		File ref = tmp.newFile("ref.fa");
		// A one-contig reference, long enough for the known site below.
		Files.writeString(ref.toPath(), ">chr1\n" + "ACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGTACGT\n");
		((Text) field(shell, "BAM Files *")).setText(bam(tmp.getRoot(), "s1") + "\n" + bam(tmp.getRoot(), "s2"));
		((Text) field(shell, "Reference fasta file *")).setText(ref.getPath());
		((Text) field(shell, "Read group platform unit RGPU *")).setText("unit1");
		// A known-sites VCF declaring the same contig, with one site at position 15.
		File known = tmp.newFile("known.vcf");
		Files.writeString(known.toPath(), "##fileformat=VCFv4.2\n##contig=<ID=chr1,length=100>\n"
				+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\nchr1\t15\t.\tA\tG\t.\tPASS\t.\n");
		((Text) field(shell, "Known sites files")).setText(known.getPath());
		File runFolder = new File(tmp.getRoot(), "run");
		((Text) field(shell, "Run folder")).setText(runFolder.getPath());
		click(button(shell, "Run"));
		// waitForRun returns the status text once the run ends.
		String status = waitForRun(shell);
		assertTrue(status, status.startsWith("Finished with exit status 0"));
		// Each sample's calls land in the haplotypeCaller folder under the sample name: s1.bam
		// gives s1.vcf.
		assertTrue(new File(runFolder, "haplotypeCaller/s1.vcf").isFile());
		assertTrue(new File(runFolder, "haplotypeCaller/s2.vcf").isFile());
	}

	/**
	 * A full variant template needs values that no mapping brings, here VQSR's resources: the run
	 * is refused naming VQSR until they are set in its task tab, then runs from FASTQ to VQSR.
	 */
	@Test
	public void startsAPipelineWithValuesOfItsTasks() throws Exception {
		for (int i = table.getItemCount() - 1; i >= 0; i--)
			if (table.getItem(i).getText(0).equals("PMPGATKGE5_SE"))
				table.select(i);
		table.notifyListeners(SWT.Selection, null);
		// The fixed seed makes the genome and the reads, and so the whole run, the same every
		// time.
		Random random = new Random(7);
		StringBuilder genome = new StringBuilder();
		for (int i = 0; i < 1000; i++)
			genome.append("ACGT".charAt(random.nextInt(4)));
		File ref = tmp.newFile("ref.fa");
		Files.writeString(ref.toPath(), ">chr1\n" + genome + "\n");
		StringBuilder reads = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			// nextInt(930) gives 0 to 929, so start + 70 is at most 999 and each read fits inside
			// the 1000-base genome.
			int start = random.nextInt(930);
			reads.append("@r" + i + "\n" + genome.substring(start, start + 70) + "\n+\n" + "I".repeat(70) + "\n");
		}
		File fastq = tmp.newFile("s1.fastq");
		Files.writeString(fastq.toPath(), reads.toString());
		File known = tmp.newFile("known.vcf");
		// The VCF position is 1-based, so site 500 takes the genome's own base at charAt(499).
		Files.writeString(known.toPath(), "##fileformat=VCFv4.2\n##contig=<ID=chr1,length=1000>\n"
				+ "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\nchr1\t500\t.\t" + genome.charAt(499) + "\tN\t.\tPASS\t.\n");
		((Text) field(shell, "FASTQ Files *")).setText(fastq.getPath());
		((Text) field(shell, "Reference fasta file *")).setText(ref.getPath());
		((Text) field(shell, "Known sites files")).setText(known.getPath());
		((Text) field(shell, "Read group platform unit RGPU *")).setText("unit1");
		File runFolder = new File(tmp.getRoot(), "run");
		((Text) field(shell, "Run folder")).setText(runFolder.getPath());
		click(button(shell, "Run"));
		// Validation names VQSR's resources, which no mapping supplies.
		assertTrue(label(shell, "Not started").getText().contains("(VQSR): Resources VCF input files"));

		((Text) field(shell, "Annotations to use *")).setText("DP");
		((Text) field(shell, "Resources VCF input files *")).setText(known.getPath());
		((Text) field(shell, "Resources is training Sites *")).setText("true");
		((Text) field(shell, "Resources is Truth Sites (true/false) *")).setText("true");
		// Run again once VQSR's values are set in its task tab.
		click(button(shell, "Run"));
		String status = waitForRun(shell);
		assertTrue(status, status.startsWith("Finished with exit status 0"));
		// The chain runs from FASTQ to VQSR, whose output is named after the FASTQ file s1.
		assertTrue(new File(runFolder, "VQSR/s1.vcf").isFile());
	}
}
