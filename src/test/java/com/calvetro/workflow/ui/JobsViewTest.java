package com.calvetro.workflow.ui;

import static com.calvetro.workflow.ui.UiTestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvetro.workflow.ui.handlers.ShowJobsViewHandler;

import java.io.File;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JobsViewTest {

	@Rule
	public TestContext rwt = new TestContext();
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Samtools : Index from the SNP/Indels toolbox: refused while its input is empty, then run on
	 * two BAM files, which get their indexes in the run folder.
	 */
	@Test
	public void runsAJobFromItsForm() throws Exception {
		// Each call builds a separate jobs view on a fresh Display, so the two tests share no
		// widgets.
		Shell shell = openJob("Samtools : Index");
		// With the input field still empty, Run must not start the job: the status keeps its "Not
		// started" text and the field shows its required-value message.
		click(button(shell, "Run"));
		assertTrue(label(shell, "Not started").getText().contains("Samtools : Index"));
		assertNotNull(label(shell, "A value is required."));

		File bam1 = bam(tmp.getRoot(), "s1");
		File bam2 = bam(tmp.getRoot(), "s2");
		((Text) field(shell, "Input Aligned Reads Files *")).setText(bam1 + "\n" + bam2);
		File runFolder = new File(tmp.getRoot(), "run");
		((Text) field(shell, "Run folder")).setText(runFolder.getPath());
		click(button(shell, "Run"));
		// The status text is returned once it no longer starts with "Running", or after about two
		// minutes.
		String status = waitForRun(shell);
		// The status is also the failure message, so a failed run reports its own status.
		assertTrue(status, status.startsWith("Finished with exit status 0"));
		// Each input gets its index in the samtools_index folder of the run folder, named after
		// the input plus ".bai": s1.bam gives s1.bam.bai.
		assertTrue(new File(runFolder, "samtools_index/s1.bam.bai").isFile());
		assertTrue(new File(runFolder, "samtools_index/s2.bam.bai").isFile());
		// Once a run has started, the required-value message is gone.
		assertNull(label(shell, "A value is required."));
	}

	/**
	 * Picard - AddReplaceReadGroups: the read group names that the job fills in from the BAM files
	 * follow the paths as they are typed, key by key, until the user edits them.
	 */
	@Test
	public void derivedNamesFollowTypedPathsUntilEdited() {
		Shell shell = openJob("Picard - AddReplaceReadGroups");
		Text bams = (Text) field(shell, "Input Bam Files");
		String paths = "/data/x/s1.bam\n/data/x/s2.bam";
		// One setText per prefix, from "/" to the whole text, so the modify listeners see every
		// partial path as typing would produce it.
		for (int i = 1; i <= paths.length(); i++)
			bams.setText(paths.substring(0, i));
		for (String name : new String[] { "Read Group sample name RGSM", "Read Group ID RGID", "Read Group library RGLB" })
			assertEquals(name, "s1\ns2", ((Text) field(shell, name)).getText());

		((Text) field(shell, "Read Group sample name RGSM")).setText("a\nb");
		bams.setText(paths + "\n/data/x/s3.bam");
		assertEquals("a\nb", ((Text) field(shell, "Read Group sample name RGSM")).getText());
		assertEquals("s1\ns2\ns3", ((Text) field(shell, "Read Group ID RGID")).getText());

		// typed in the same request as a path, whose event comes first
		Text library = (Text) field(shell, "Read Group library RGLB");
		// With its listeners off, the library text changes silently; re-adding them and notifying
		// after the path change makes the library event arrive second.
		Listener[] listeners = library.getListeners(SWT.Modify);
		for (Listener listener : listeners)
			library.removeListener(SWT.Modify, listener);
		library.setText("c\nd");
		bams.setText(paths);
		for (Listener listener : listeners)
			library.addListener(SWT.Modify, listener);
		library.notifyListeners(SWT.Modify, new Event());
		// The edit arrived after the path change, yet it must still count as the user's and
		// survive.
		assertEquals("c\nd", library.getText());
	}

	/** The jobs view of the SNP/Indels toolbox with that job's form open. */
	private static Shell openJob(String label) {
		Shell shell = new Shell(new Display());
		IEclipseContext context = appContext();
		MPart part = MBasicFactory.INSTANCE.createPart();
		part.getTransientData().put(ShowJobsViewHandler.TOOLBOX_ID, "SNP/Indels");
		context.set(MPart.class, part);
		context.set(Composite.class, shell);
		ContextInjectionFactory.make(JobsView.class, context);

		// The jobs tree is taken to be the first tree under the shell.
		Tree tree = all(shell, Tree.class).get(0);
		Event event = new Event();
		// The item travels only in the selection event; the tree's own selection is not changed.
		event.item = item(tree.getItems(), label);
		tree.notifyListeners(SWT.Selection, event);
		return shell;
	}
}
