package com.calvetro.workflow.ui.menus;

import java.util.ArrayList;
import java.util.List;

/**
 * A named tree of job lists and jobs, in the order they were added.
 */
public class JobsToolBox {

	private String name;
	/**
	 * Read directly by JobsView; the list order is the tree order.
	 */
	public List<JobsToolBoxItem> items = new ArrayList<JobsToolBoxItem>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void addItem(JobsToolBoxItem item) {
		items.add(item);
	}
}
