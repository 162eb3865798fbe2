/*
 * Opens the given starter job's form through StarterFormWizard, unchanged in behaviour.
 */
package com.calvetro.workflow.wizards;

import com.calvetro.workflow.WorkflowJob;

public class PrepreprocessOnlyWorkflowWizard extends StarterFormWizard {

	public PrepreprocessOnlyWorkflowWizard(WorkflowJob starter) {
		super(starter);
	}
}
