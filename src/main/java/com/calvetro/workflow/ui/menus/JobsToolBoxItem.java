package com.calvetro.workflow.ui.menus;

/**
 * An entry of a toolbox tree: a list of entries or a job.
 */
public abstract class JobsToolBoxItem {

	/**
	 * Set by each subclass constructor.
	 */
	protected String label;

	public String getLabel() {
		return label;
	}
}
