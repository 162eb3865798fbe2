/*
 * Shows a toolbox's entries as a tree on the left and, for the chosen job, a form and run panel on
 * the right. The part's transient data names the toolbox, falling back to the catalog's default.
 * Each click on a job entry builds a new job from its class name through the jobs catalog and
 * replaces the right side. A run here executes only that job's script, checked by its form.
 */
package com.calvetro.workflow.ui;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.executer.ScriptRunner;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.ui.handlers.ShowJobsViewHandler;
import com.calvetro.workflow.ui.menus.JobsToolBox;
import com.calvetro.workflow.ui.menus.JobsToolBoxItem;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

import java.util.List;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * The toolbox the part was opened for as a tree; choosing a job shows its form and run panel.
 */
public class JobsView {

	private JobsCatalog catalog;
	private ScrolledComposite scrolled;
	private Composite content;

	@PostConstruct
	public void create(Composite parent, IEclipseContext context, MPart part) {
		// Looking the manager up runs the creation function, which puts the catalogs in the context.
		context.get(IWorkflowManager.class);
		catalog = context.get(JobsCatalog.class);
		// The id is set by the jobs view handler when it makes the part; when it is absent, the
		// default toolbox is used.
		String toolboxId = (String) part.getTransientData().get(ShowJobsViewHandler.TOOLBOX_ID);
		if (toolboxId == null)
			toolboxId = JobsCatalog.defaultToolBoxId;
		JobsToolBox toolbox = (JobsToolBox) JobsCatalog.toolboxPerApp.get(toolboxId);

		parent.setLayout(new FillLayout());
		SashForm sash = new SashForm(parent, SWT.HORIZONTAL);
		Tree tree = new Tree(sash, SWT.BORDER | SWT.SINGLE);
		// A null parent item puts the toolbox's entries at the top level.
		addItems(tree, null, toolbox.items);
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Object data = e.item.getData();
				// Only job entries show a form; list entries only group their children.
				if (data instanceof JobsToolBoxJobItemTool)
					showJob(((JobsToolBoxJobItemTool) data).getJobClassName());
			}
		});
		scrolled = new ScrolledComposite(sash, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		// The tree takes a quarter of the width, and the job area takes the rest.
		sash.setWeights(new int[] { 1, 3 });
	}

	private void addItems(Tree tree, TreeItem parentItem, List<JobsToolBoxItem> items) {
		for (JobsToolBoxItem item : items) {
			TreeItem treeItem = parentItem == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(parentItem, SWT.NONE);
			treeItem.setText(item.getLabel());
			treeItem.setData(item);
			// Lists nest, so their entries are added under this item recursively.
			if (item instanceof JobsToolBoxItemList)
				addItems(tree, treeItem, ((JobsToolBoxItemList) item).getItems());
		}
	}

	private void showJob(String jobClassName) {
		// The previous job's content is disposed so that only one form is shown.
		if (content != null)
			content.dispose();
		WorkflowJob job = catalog.createJobByClassName(jobClassName);
		content = new Composite(scrolled, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		JobForm form = new JobForm(content, job);
		new RunPanel(content, job.getId(), form::validate,
				(folder, onLine) -> ScriptRunner.run(job.getScript(), folder, onLine));
		scrolled.setContent(content);
		scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
}
