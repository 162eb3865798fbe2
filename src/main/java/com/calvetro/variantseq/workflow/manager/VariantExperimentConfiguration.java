/*
 * Configuration for variant pipelines that adds nothing to MappingPipelineConfiguration beyond
 * passing the workflow manager to its constructor.
 */
package com.calvetro.variantseq.workflow.manager;

import com.calvetro.shared.MappingPipelineConfiguration;
import com.calvetro.workflow.manager.IWorkflowManager;

public class VariantExperimentConfiguration extends MappingPipelineConfiguration {

	public VariantExperimentConfiguration(IWorkflowManager workflowManager) {
		super(workflowManager);
	}
	
}
