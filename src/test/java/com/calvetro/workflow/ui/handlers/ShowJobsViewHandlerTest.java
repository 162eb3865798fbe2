/*
 * Drives ShowJobsViewHandler through e4 injection the way a command runs it, with a dynamic-proxy
 * EPartService in the window context. The proxy keeps every part it has shown in the parts list,
 * and it builds a JobsView into a new composite of the shell for each part it has not shown
 * before. The test reads the top-level tree items of each built view, in the order the views were
 * created. It then checks that asking again for an id adds no part. The parts list is the only
 * state shared between the proxy and the assertions.
 */
package com.calvetro.workflow.ui.handlers;

import static com.calvetro.workflow.ui.UiTestSupport.all;
import static com.calvetro.workflow.ui.UiTestSupport.appContext;
import static org.junit.Assert.assertEquals;

import com.calvetro.workflow.ui.JobsView;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.Rule;
import org.junit.Test;

public class ShowJobsViewHandlerTest {

	@Rule
	public TestContext rwt = new TestContext();

	/**
	 * Only the proxy's showPart adds to this list, so its size counts the distinct parts the
	 * handler has had shown.
	 */
	private final List<MPart> parts = new ArrayList<>();

	/**
	 * The handler runs as a menu item runs it, with the toolbox id as command parameter; each id
	 * opens a jobs view of its own toolbox, and asking again for one shows the same view.
	 */
	@Test
	public void opensTheToolboxTheParameterNames() {
		Shell shell = new Shell(new Display());
		IEclipseContext window = appContext();
		// The part service goes into the context before make, so the handler can have it injected.
		window.set(EPartService.class, partService(window, shell));
		ShowJobsViewHandler handler = ContextInjectionFactory.make(ShowJobsViewHandler.class, window);

		execute(handler, window, "VQS/Haplotyper");
		// Index 0 is the first Tree in the shell; each view's composite is appended to the shell,
		// so the index follows the order in which views were shown.
		assertEquals(Arrays.asList("Check Metadata", "Quality Analysis Pipeline", "VQS Haplotyper"), labels(shell, 0));
		execute(handler, window, "SNP/Indels");
		assertEquals(Arrays.asList("Preprocessing", "Mapping", "Training Sets", "Postprocessing", "Variant Calling",
				"Variants Filtering", "Annotation"), labels(shell, 1));
		// The third call repeats an id, so findPart should return the existing part, showPart
		// should skip it, and the size should stay at two.
		execute(handler, window, "SNP/Indels");
		assertEquals(2, parts.size());
	}

	private static void execute(ShowJobsViewHandler handler, IEclipseContext window, String toolboxId) {
		// The parameter goes into a fresh child context for each call, so one call's toolbox id
		// never remains in the window context for the next.
		IEclipseContext execution = window.createChild();
		execution.set(ShowJobsViewHandler.TOOLBOX_ID, toolboxId);
		// Without a default value, invoke fails when no @Execute method can be called, so a
		// handler missing one fails the test.
		ContextInjectionFactory.invoke(handler, Execute.class, execution);
	}

	private static List<String> labels(Shell shell, int view) {
		List<String> labels = new ArrayList<>();
		// Only the top-level items are read; nested categories and jobs are not.
		for (TreeItem item : all(shell, Tree.class).get(view).getItems())
			labels.add(item.getText());
		return labels;
	}

	/** A part service that renders each new part shown into the shell, as the e4 stand-in does. */
	private EPartService partService(IEclipseContext window, Shell shell) {
		return (EPartService) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { EPartService.class },
				(proxy, method, args) -> {
					switch (method.getName()) {
					case "findPart":
						// Matches on the element id that createPart set; null tells the caller
						// that no such part exists yet.
						for (MPart part : parts)
							if (part.getElementId().equals(args[0]))
								return part;
						return null;
					case "createPart":
						MPart created = MBasicFactory.INSTANCE.createPart();
						created.setElementId((String) args[0]);
						// Every part made here gets the same fixed label, whatever the id.
						created.setLabel("Jobs");
						return created;
					case "showPart":
						MPart shown = (MPart) args[0];
						// A part already in the list is returned as is, so showing it twice never
						// builds a second view.
						if (!parts.contains(shown)) {
							parts.add(shown);
							IEclipseContext context = window.createChild();
							context.set(MPart.class, shown);
							context.set(Composite.class, new Composite(shell, SWT.NONE));
							ContextInjectionFactory.make(JobsView.class, context);
						}
						return shown;
					}
					// Any other EPartService method the handler calls fails the test and names
					// that method.
					throw new UnsupportedOperationException(method.getName());
				});
	}
}
