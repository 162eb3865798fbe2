/*
 * Builds a Workflow from a template in a fixed order: metadata, starter job, one job per task,
 * mappings, then custom values; the last two look jobs up by task id, so every job is added first.
 */
package com.calvetro.workflow.manager;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.template.WorkflowTemplate;

import javax.inject.Inject;

/**
 * Makes workflows from templates: each job through the jobs catalog by its id, under its task id,
 * then the mappings and the template's values.
 */
public class PipelinesCreatorHelper {

	@Inject
	JobsCatalog jobsCatalog;

	public Workflow createWorkflow(WorkflowTemplate template) {
		Workflow workflow = new Workflow();
		workflow.setName(template.getDefaultWorkflowName());
		workflow.getMetadata().setName(template.getMetadata().getName());
		workflow.getMetadata().setDesc(template.getMetadata().getDesc());
		// addTag drops tags equal ignoring case, so "rna" after "RNA" is skipped.
		for (String tag : template.getMetadata().getTags())
			workflow.getMetadata().addTag(tag);

		// Null starter args become an empty array, so the catalog looks for a public no-argument
		// constructor.
		Object[] args = template.getStarterArgs() == null ? new Object[0] : template.getStarterArgs();
		WorkflowJob starter = jobsCatalog.createJob(template.getStarterJobId(), args);
		starter.setId(template.getStarterJobId());
		workflow.setStartupJob(starter);

		for (WorkflowTemplate.Task task : template.getTasks()) {
			// Task jobs get no constructor arguments; an id missing from the catalog makes
			// createJob throw IllegalArgumentException.
			WorkflowJob job = jobsCatalog.createJob(task.jobId);
			job.setId(task.taskId);
			workflow.addJob(job);
		}
		for (WorkflowTemplate.Mapping mapping : template.getMappings()) {
			workflow.addMapping(workflow.getJob(mapping.srcTaskId), mapping.srcVarKey, workflow.getJob(mapping.dstTaskId),
					mapping.dstVarKey);
		}
		for (WorkflowTemplate.CustomValue value : template.getCustomValues()) {
			workflow.getJob(value.taskId).setValue(value.varKey, value.value);
		}
		return workflow;
	}
}
