package com.calvetro.workflow.manager;

import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.template.WorkflowTemplate;

import java.io.File;
import java.util.function.Consumer;

/**
 * Entry point for workflows: reaches both catalogs and creates, validates and runs workflows made
 * from templates.
 */
public interface IWorkflowManager {

	JobsCatalog getJobsCatalog();

	WorkflowCatalog getWorkflowCatalog();

	/** A new workflow from the template: its jobs made through the jobs catalog and wired. */
	Workflow createWorkflow(WorkflowTemplate template);

	/** Null when every job is valid, else one line per invalid variable. */
	String validateWorkflow(Workflow workflow);

	/**
	 * Runs the workflow as one script in runFolder and returns its exit status; blocks. Throws
	 * IllegalStateException with validateWorkflow's message when the workflow is not valid.
	 */
	int runWorkflow(Workflow workflow, File runFolder, Consumer<String> onLine);
}
