package com.calvetro.shared;

import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

/**
 * Configuration of a preprocessing-only pipeline run, bound to its starter in the workflow catalog.
 */
public class InputProcessingWorkflowConfiguration implements IPipelineConfiguration {

	/**
	 * Stored for subclasses; this class never reads it.
	 */
	protected IWorkflowManager workflowManager;

	public InputProcessingWorkflowConfiguration(IWorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}
}
