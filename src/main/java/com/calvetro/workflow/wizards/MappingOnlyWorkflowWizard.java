/*
 * Shows a starter job's form through StarterFormWizard, adding no behaviour of its own.
 */
package com.calvetro.workflow.wizards;

import com.calvetro.workflow.WorkflowJob;

public class MappingOnlyWorkflowWizard extends StarterFormWizard {

	public MappingOnlyWorkflowWizard(WorkflowJob starter) {
		super(starter);
	}
}
