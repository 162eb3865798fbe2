/*
 * Wraps one job's form in a JFace wizard whose window title and single page carry the job's name.
 * The page builds the form only when its control is created, and Finish succeeds only when the
 * form's validate returns null.
 */
package com.calvetro.workflow.wizards;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.ui.JobForm;

import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;

/**
 * A wizard of one page holding the starter's form; Finish validates the starter.
 */
public class StarterFormWizard extends Wizard {

	private final WorkflowJob starter;
	private JobForm form;

	public StarterFormWizard(WorkflowJob starter) {
		this.starter = starter;
		setWindowTitle(starter.getName());
	}

	@Override
	public void addPages() {
		addPage(new WizardPage("starter", starter.getName(), null) {
			@Override
			public void createControl(Composite parent) {
				form = new JobForm(parent, starter);
				setControl(form.getControl());
			}
		});
	}

	@Override
	public boolean performFinish() {
		// form is assigned only in createControl, so Finish relies on the page control having been
		// created first.
		return form.validate() == null;
	}
}
