package com.calvetro.workflow.ui;

import com.calvetro.variantseq.workflow.manager.WorkflowManagerCreationFunction;
import com.calvetro.workflow.manager.IWorkflowManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Finding and using the widgets of the views in RWT test fixture tests, and small BAM files.
 */
public class UiTestSupport {

	/** A context as the start gives it: the manager's creation function under its key. */
	public static IEclipseContext appContext() {
		IEclipseContext context = EclipseContextFactory.create();
		// The creation function is stored under the interface's name, the key that injecting an
		// IWorkflowManager looks up.
		context.set(IWorkflowManager.class.getName(), new WorkflowManagerCreationFunction());
		return context;
	}

	/**
	 * Depth first with the root included, children in their listed order, so index 0 is the first
	 * such control in tree order.
	 */
	public static <T extends Control> List<T> all(Control root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root))
			found.add(type.cast(root));
		if (root instanceof Composite)
			for (Control child : ((Composite) root).getChildren())
				found.addAll(all(child, type));
		return found;
	}

	public static Button button(Control root, String text) {
		for (Button button : all(root, Button.class))
			if (button.getText().equals(text))
				return button;
		throw new AssertionError("no button " + text);
	}

	/** The control right after the label whose text starts with labelText. */
	public static Control field(Control root, String labelText) {
		// The first label in tree order whose text starts with labelText wins, so a short
		// labelText can hit an earlier field.
		for (Label label : all(root, Label.class)) {
			if (label.getText().startsWith(labelText)) {
				Control[] siblings = label.getParent().getChildren();
				// A matching label that is its parent's last child has no field after it and is
				// passed over; the search goes on.
				for (int i = 0; i < siblings.length - 1; i++)
					if (siblings[i] == label)
						return siblings[i + 1];
			}
		}
		throw new AssertionError("no field " + labelText);
	}

	public static Label label(Control root, String textStart) {
		for (Label label : all(root, Label.class))
			if (label.getText().startsWith(textStart))
				return label;
		// Null rather than an error, so tests can assert that a label is gone.
		return null;
	}

	/** The tree item of that label, at any depth. */
	public static TreeItem item(TreeItem[] items, String label) {
		for (TreeItem item : items) {
			if (item.getText().equals(label))
				return item;
			TreeItem found = item(item.getItems(), label);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A click: toggles a check box, selects a radio button (and deselects its siblings). */
	public static void click(Button button) {
		// Siblings are deselected and notified before the clicked button, as in a radio group.
		if ((button.getStyle() & SWT.RADIO) != 0) {
			for (Button other : all(button.getParent(), Button.class)) {
				if (other != button && other.getSelection()) {
					other.setSelection(false);
					other.notifyListeners(SWT.Selection, null);
				}
			}
			button.setSelection(true);
		} else if ((button.getStyle() & SWT.CHECK) != 0) {
			button.setSelection(!button.getSelection());
		}
		// A push button only gets the Selection event.
		button.notifyListeners(SWT.Selection, null);
	}

	/** Runs the UI events until the run started by the Run button under root ends; its status. */
	public static String waitForRun(Control root) throws InterruptedException {
		Label status = label(root, "Running in");
		if (status == null)
			return label(root, "Not started").getText();
		Display display = status.getDisplay();
		// At most 1200 rounds of 100 ms, about two minutes of sleep; a run still going then
		// returns its "Running" text.
		for (int i = 0; i < 1200 && status.getText().startsWith("Running"); i++) {
			// Drains every queued UI event so the status label's updates land before it is read
			// again.
			while (display.readAndDispatch()) {
			}
			Thread.sleep(100);
		}
		return status.getText();
	}

	/** A coordinate-sorted BAM of two reads on chr1 (100 bases), made with samtools. */
	public static File bam(File dir, String name) throws Exception {
		File sam = new File(dir, name + ".sam");
		// SO:coordinate holds because the reads start at 11 then 31; each 20M read of 20 bases
		// ends inside the 100-base chr1, at 30 and 50.
		Files.writeString(sam.toPath(), "@HD\tVN:1.6\tSO:coordinate\n@SQ\tSN:chr1\tLN:100\n"
				+ "r1\t0\tchr1\t11\t60\t20M\t*\t0\t0\tACGTACGTACGTACGTACGT\tIIIIIIIIIIIIIIIIIIII\n"
				+ "r2\t16\tchr1\t31\t60\t20M\t*\t0\t0\tTTGCAATTGCAATTGCAATT\tIIIIIIIIIIIIIIIIIIII\n");
		File bam = new File(dir, name + ".bam");
		// Needs samtools on the PATH; its output goes to the test's own streams.
		Process p = new ProcessBuilder("samtools", "view", "-b", "-o", bam.getPath(), sam.getPath()).inheritIO().start();
		if (p.waitFor() != 0)
			throw new AssertionError("samtools view failed");
		return bam;
	}
}
