/*
 * Holds an ordered, labelled set of toolbox entries, which may include further lists.
 */
package com.calvetro.workflow.ui.menus;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of toolbox entries; lists nest.
 */
public class JobsToolBoxItemList extends JobsToolBoxItem {

	private List<JobsToolBoxItem> items = new ArrayList<JobsToolBoxItem>();

	public JobsToolBoxItemList(String label) {
		this.label = label;
	}

	public void addItem(JobsToolBoxItem item) {
		items.add(item);
	}

	public void addItems(List<JobsToolBoxItem> items) {
		this.items.addAll(items);
	}

	/**
	 * Returns the list itself, so callers that change it change this entry.
	 */
	public List<JobsToolBoxItem> getItems() {
		return items;
	}
}
