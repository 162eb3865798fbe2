package com.calvetro.workflow.template;

import com.calvetro.workflow.WorkflowMetadata;

import java.util.ArrayList;
import java.util.List;

/**
 * The plan of a pipeline: a starter, tasks (a job id each, under a task id), mappings from one
 * task's variable to another's, and values set on task variables. The workflow manager makes a
 * Workflow from it.
 */
public class WorkflowTemplate {

	public static class Task {
		public final String taskId;
		public final String jobId;

		Task(String taskId, String jobId) {
			this.taskId = taskId;
			this.jobId = jobId;
		}
	}

	public static class Mapping {
		public final String srcTaskId;
		public final String srcVarKey;
		public final String dstTaskId;
		public final String dstVarKey;

		Mapping(String srcTaskId, String srcVarKey, String dstTaskId, String dstVarKey) {
			this.srcTaskId = srcTaskId;
			this.srcVarKey = srcVarKey;
			this.dstTaskId = dstTaskId;
			this.dstVarKey = dstVarKey;
		}
	}

	public static class CustomValue {
		public final String taskId;
		public final String varKey;
		public final String value;

		CustomValue(String taskId, String varKey, String value) {
			this.taskId = taskId;
			this.varKey = varKey;
			this.value = value;
		}
	}

	private String templateId;
	private String defaultWorkflowName;
	private WorkflowMetadata metadata = new WorkflowMetadata();
	private String starterJobId;
	private Object[] starterArgs;
	private List<Task> tasks = new ArrayList<Task>();
	private List<Mapping> mappings = new ArrayList<Mapping>();
	private List<CustomValue> customValues = new ArrayList<CustomValue>();

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

	public String getDefaultWorkflowName() {
		return defaultWorkflowName;
	}

	public void setDefaultWorkflowName(String defaultWorkflowName) {
		this.defaultWorkflowName = defaultWorkflowName;
	}

	public WorkflowMetadata getMetadata() {
		return metadata;
	}

	/**
	 * The starter's task id is its job id; ctorArgs are passed to the starter's constructor.
	 */
	public void addStarterTask(String starterJobId, Object[] ctorArgs) {
		// A later call replaces the starter. The starter is not kept in tasks, but hasTask counts
		// its id.
		this.starterJobId = starterJobId;
		this.starterArgs = ctorArgs;
	}

	public String getStarterJobId() {
		return starterJobId;
	}

	public Object[] getStarterArgs() {
		return starterArgs;
	}

	public void addTask(String jobId) {
		addTask(jobId, jobId);
	}

	/**
	 * Adds a task of the job jobId under its own task id, so one job can be used twice.
	 */
	public void addTask(String jobId, String taskId) {
		// Because hasTask includes the starter, no task can reuse the starter's id. This check
		// holds only for a starter that is added first.
		if (hasTask(taskId))
			throw new IllegalArgumentException("Task id " + taskId + " is already in template " + templateId);
		tasks.add(new Task(taskId, jobId));
	}

	public List<Task> getTasks() {
		return tasks;
	}

	public boolean hasTask(String taskId) {
		// taskId must not be null.
		if (taskId.equals(starterJobId))
			return true;
		for (Task task : tasks) {
			if (task.taskId.equals(taskId))
				return true;
		}
		return false;
	}

	/**
	 * A destination variable takes its value from one source only: a later mapping to the same
	 * destination replaces the earlier one.
	 */
	public void addMapping(String srcTaskId, String srcVarKey, String dstTaskId, String dstVarKey) {
		// Both tasks must already be added, so mappings are added after their tasks.
		if (!hasTask(srcTaskId) || !hasTask(dstTaskId))
			throw new IllegalArgumentException("Mapping " + srcTaskId + "." + srcVarKey + " -> " + dstTaskId + "." + dstVarKey
					+ " names a task that is not in template " + templateId);
		// For a.x -> c.z followed by b.y -> c.z, only b.y -> c.z is kept.
		mappings.removeIf(m -> m.dstTaskId.equals(dstTaskId) && m.dstVarKey.equals(dstVarKey));
		mappings.add(new Mapping(srcTaskId, srcVarKey, dstTaskId, dstVarKey));
	}

	public List<Mapping> getMappings() {
		return mappings;
	}

	public void setCustomVariableValue(String taskId, String varKey, String value) {
		// Nothing checks the task or key. Repeated values for one variable are all kept and
		// applied in the order they were added.
		customValues.add(new CustomValue(taskId, varKey, value));
	}

	public void setCustomVariableValue(String taskId, String varKey, String value, boolean fixed) {
		setCustomVariableValue(taskId, varKey, value);
	}

	public List<CustomValue> getCustomValues() {
		return customValues;
	}
}
