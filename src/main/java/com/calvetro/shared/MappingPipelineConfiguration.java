package com.calvetro.shared;

import com.calvetro.workflow.configuration.IPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

/**
 * Configuration of a mapping pipeline run, bound to its starter in the workflow catalog.
 */
public class MappingPipelineConfiguration implements IPipelineConfiguration {

	/**
	 * Stored for subclasses; this class never reads it.
	 */
	protected IWorkflowManager workflowManager;

	public MappingPipelineConfiguration(IWorkflowManager workflowManager) {
		this.workflowManager = workflowManager;
	}
}
