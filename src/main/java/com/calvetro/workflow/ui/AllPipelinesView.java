/*
 * Lists the workflow catalog's templates in a table that the filters narrow, and below the table
 * shows the chosen template as a fresh Workflow. Selecting a row rebuilds the lower area: a
 * starter form unless a wizard class is bound to the starter's class, one tab per other job, and a
 * run panel. Pressing Run calls the check supplier. It opens the wizard if there is one and
 * validates the forms and then the workflow. Only when it returns no problem does the panel run
 * the workflow through the manager.
 */
package com.calvetro.workflow.ui;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.template.WorkflowTemplate;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.annotation.PostConstruct;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;

/**
 * The workflow catalog's templates, filtered; choosing one shows how to start it: the starter's
 * own form, or the wizard its catalog binds, and a tab per task for the values no mapping brings,
 * then the run of the whole pipeline.
 */
public class AllPipelinesView {

	private static final String[] COLUMNS = { "Workflow", "Name", "Description", "Tags" };
	private static final int[] WIDTHS = { 170, 250, 450, 250 };

	private IWorkflowManager manager;
	private WorkflowCatalog catalog;
	private TableViewer viewer;
	private ScrolledComposite scrolled;
	private Composite content;

	@PostConstruct
	public void create(Composite parent, IEclipseContext context) {
		// Looking the manager up runs the creation function, which puts the catalogs in the context
		// and binds the filters type to its implementation.
		manager = context.get(IWorkflowManager.class);
		catalog = context.get(WorkflowCatalog.class);
		// It is made through the context so that its own injected fields are filled from it.
		WorkflowSelectionViewfilters filters = ContextInjectionFactory.make(WorkflowSelectionViewfilters.class, context);

		parent.setLayout(new GridLayout(1, false));
		// The lambda reads the viewer field only when a filter changes, so it can be passed before
		// the viewer is created below.
		filters.createFilters(parent, () -> viewer.refresh());
		SashForm sash = new SashForm(parent, SWT.VERTICAL);
		sash.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		viewer = new TableViewer(sash, SWT.BORDER | SWT.SINGLE | SWT.FULL_SELECTION);
		Table table = viewer.getTable();
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (int i = 0; i < COLUMNS.length; i++) {
			TableColumn column = new TableColumn(table, SWT.NONE);
			column.setText(COLUMNS[i]);
			column.setWidth(WIDTHS[i]);
		}
		// Extra columns come after the four above, at index 4 on, and the label provider sends
		// those indexes to the filters.
		filters.addSelectionTableViewerColumns(viewer);
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		viewer.setLabelProvider(new TemplateLabelProvider(filters));
		viewer.addFilter(new ViewerFilter() {
			@Override
			public boolean select(Viewer v, Object parentElement, Object element) {
				return filters.select((WorkflowTemplate) element);
			}
		});
		// The table shows the catalog's own template list; rows that fail the filter are hidden,
		// not removed.
		viewer.setInput(catalog.getTemplates());
		viewer.addSelectionChangedListener(e -> {
			Object template = ((IStructuredSelection) e.getSelection()).getFirstElement();
			if (template != null)
				showTemplate((WorkflowTemplate) template);
		});
		scrolled = new ScrolledComposite(sash, SWT.V_SCROLL | SWT.H_SCROLL);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
	}

	private void showTemplate(WorkflowTemplate template) {
		// Only one template's content exists at a time, so the previous one is disposed before the
		// new one is built.
		if (content != null)
			content.dispose();
		content = new Composite(scrolled, SWT.NONE);
		content.setLayout(new GridLayout(1, false));
		Label title = new Label(content, SWT.NONE);
		title.setText(JobForm.literal(template.getDefaultWorkflowName() + ": " + template.getMetadata().getName()));
		// A new Workflow is built on each selection, so values typed for an earlier choice are not
		// kept.
		Workflow workflow = manager.createWorkflow(template);
		WorkflowJob starter = workflow.getStartupJob();
		// The lookup uses the starter's runtime class; with no bound wizard, the starter gets an
		// inline form instead.
		Class<?> wizardClass = catalog.getWizardClass(starter.getClass());
		JobForm starterForm = wizardClass == null ? new JobForm(content, starter) : null;
		TabFolder tasks = new TabFolder(content, SWT.TOP);
		tasks.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		List<JobForm> taskForms = new ArrayList<>();
		for (WorkflowJob job : workflow.getJobs()) {
			if (job == starter)
				continue;
			JobForm form = new JobForm(tasks, job);
			TabItem item = new TabItem(tasks, SWT.NONE);
			item.setText(JobForm.literal(job.getId()));
			item.setControl(form.getControl());
			taskForms.add(form);
		}
		Supplier<String> check = () -> {
			String problem = starterForm != null ? starterForm.validate() : null;
			if (wizardClass != null) {
				try {
					// The wizard class needs a public constructor that takes a WorkflowJob. The
					// wizard is built anew and opened on every Run press, and any reflection
					// failure becomes an unchecked exception.
					IWizard wizard = (IWizard) wizardClass.getConstructor(WorkflowJob.class).newInstance(starter);
					if (new WizardDialog(content.getShell(), wizard).open() != Window.OK)
						return "the wizard was cancelled.";
				} catch (ReflectiveOperationException ex) {
					throw new IllegalStateException(ex);
				}
			}
			// Each task form is validated before the workflow as a whole, and the values these
			// calls return are not used here.
			for (JobForm form : taskForms)
				form.validate();
			// A problem from the starter form takes precedence over the manager's message; null
			// lets the run start.
			return problem != null ? problem : manager.validateWorkflow(workflow);
		};
		new RunPanel(content, template.getDefaultWorkflowName(), check,
				(folder, onLine) -> manager.runWorkflow(workflow, folder, onLine));
		scrolled.setContent(content);
		// The minimum size lets the scrolled area show scroll bars once the form is larger than
		// the view.
		scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	private static class TemplateLabelProvider extends LabelProvider implements ITableLabelProvider {
		private final WorkflowSelectionViewfilters filters;

		TemplateLabelProvider(WorkflowSelectionViewfilters filters) {
			this.filters = filters;
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			WorkflowTemplate wf = (WorkflowTemplate) element;
			// Columns 0 to 3 come from the template, and every other index goes to the filters.
			switch (columnIndex) {
			case 0:
				return wf.getDefaultWorkflowName();
			case 1:
				return wf.getMetadata().getName();
			case 2:
				return wf.getMetadata().getDesc();
			case 3:
				return String.join(", ", wf.getMetadata().getTags());
			}
			return filters.getColumnText(wf, columnIndex);
		}
	}
}
