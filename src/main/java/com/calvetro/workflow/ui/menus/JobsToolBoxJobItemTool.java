package com.calvetro.workflow.ui.menus;

/**
 * A job entry of a toolbox: its label and the name of its class. The job itself is made only when
 * the entry is opened.
 */
public class JobsToolBoxJobItemTool extends JobsToolBoxItem {

	private String jobClassName;

	public JobsToolBoxJobItemTool(String label, String jobClassName) {
		this.label = label;
		this.jobClassName = jobClassName;
	}

	public JobsToolBoxJobItemTool(String label, Class<?> jobClass) {
		// getName gives the binary name, with "$" for nested classes.
		this(label, jobClass.getName());
	}

	public String getJobClassName() {
		return jobClassName;
	}
}
