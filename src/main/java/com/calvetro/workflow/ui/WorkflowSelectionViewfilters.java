package com.calvetro.workflow.ui;

import com.calvetro.workflow.template.WorkflowTemplate;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.widgets.Composite;

/**
 * The filters of the pipelines view: the filter area, which templates pass, and the table
 * columns after the view's own four (indexes 4 on).
 */
public interface WorkflowSelectionViewfilters {

	/** Builds the filter area; onChange runs after every change of a filter. */
	void createFilters(Composite parent, Runnable onChange);

	/**
	 * True when the template passes every filter.
	 */
	boolean select(WorkflowTemplate wf);

	void addSelectionTableViewerColumns(TableViewer tableViewer);

	/**
	 * columnIndex counts from the table's first column, so the added columns start at 4.
	 */
	String getColumnText(WorkflowTemplate wf, int columnIndex);
}
