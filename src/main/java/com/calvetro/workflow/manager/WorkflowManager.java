/*
 * Connects the injected jobs catalog, workflow catalog and pipeline creator behind
 * IWorkflowManager. After injection, initCatalogs gives the workflow catalog this manager and then
 * has it add its templates and configuration bindings. createWorkflow hands template building to
 * the helper, and runWorkflow refuses to run any workflow for which validateWorkflow reports
 * problems.
 */
package com.calvetro.workflow.manager;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.executer.ScriptRunner;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.variables.JobVariable;

import java.io.File;
import java.util.function.Consumer;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

public class WorkflowManager implements IWorkflowManager {

	@Inject
	JobsCatalog jobsCatalog;
	@Inject
	WorkflowCatalog workflowCatalog;
	@Inject
	PipelinesCreatorHelper pipelinesCreatorHelper;

	/**
	 * The templates are built only now: building them reads the manager, so it is set first.
	 */
	@PostConstruct
	void initCatalogs() {
		workflowCatalog.workflowManager = this;
		workflowCatalog.initCatalog();
		workflowCatalog.setConfigurationImlp();
	}

	@Override
	public JobsCatalog getJobsCatalog() {
		return jobsCatalog;
	}

	@Override
	public WorkflowCatalog getWorkflowCatalog() {
		return workflowCatalog;
	}

	@Override
	public Workflow createWorkflow(WorkflowTemplate template) {
		return pipelinesCreatorHelper.createWorkflow(template);
	}

	/**
	 * Each job's own checks, and for each required variable that takes its value from an input
	 * of another job (the starter's reference, say), that this input has a value.
	 */
	@Override
	public String validateWorkflow(Workflow workflow) {
		StringBuilder msg = new StringBuilder();
		for (WorkflowJob job : workflow.getJobs()) {
			boolean valid = job.isValid();
			// Marks where this job's messages start, so the check after the loop can tell whether
			// any variable of this job added a line.
			int length = msg.length();
			for (JobVariable variable : job.getVariables()) {
				// For a job named Align with id a1 and a variable reads, the prefix is "Align
				// (a1): reads: ".
				String prefix = job.getName() + " (" + job.getId() + "): " + variable.getDescriptor().getVariableName() + ": ";
				if (variable.getErrMsg() != null)
					msg.append(prefix + variable.getErrMsg() + "\n");
				JobVariable origin = workflow.getMappingOrigin(variable);
				// Only variables whose origin is another variable are checked here, and only when
				// they are required, enabled and fed from an input that has no values.
				if (origin != variable && variable.getDescriptor().isRequired && variable.isEnabled()
						&& origin.getDescriptor().getRole() == VariableRole.Input && origin.getValues().isEmpty())
					msg.append(prefix + "A value is required; it comes from " + origin.getJob().getName() + " (" + origin.getJob().getId()
							+ "): " + origin.getDescriptor().getVariableName() + ", which is empty.\n");
			}
			// A job that reports itself invalid without any variable message still gets one
			// generic line, so it cannot pass silently.
			if (!valid && msg.length() == length)
				msg.append(job.getName() + " (" + job.getId() + ") is not valid\n");
		}
		return msg.length() == 0 ? null : msg.toString();
	}

	@Override
	public int runWorkflow(Workflow workflow, File runFolder, Consumer<String> onLine) {
		String msg = validateWorkflow(workflow);
		// The full multi-line message becomes the exception text, and the script is not run.
		if (msg != null)
			throw new IllegalStateException(msg);
		return ScriptRunner.run(workflow.getScript(), runFolder, onLine);
	}
}
