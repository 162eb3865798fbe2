/*
 * Adds variant-specific filters and table columns to the workflow selection view.
 * addCommonsFilters lays out the inherited read-layout, preprocessing and mapping filters, then a
 * Variant Type group and a Variant Caller group of check boxes. Each group registers a
 * FiltersGroup in the shared filtersGroups map under its key. Its listener edits that group's tag
 * sets using the clicked button's label, then calls notifyListner. The same label strings are the
 * tags that getColumnText looks up in a template's metadata to fill the two columns that
 * addSelectionTableViewerColumns adds.
 */
package com.calvetro.variantseq.workflow.manager;

import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.ui.BasicWorkflowSelectionViewfilters;

import org.eclipse.e4.core.di.annotations.Creatable;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.TableColumn;

@Creatable
public class VariantSeqWorkflowsSelectionFilters
		extends BasicWorkflowSelectionViewfilters {

	static final String FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY = "FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY";


	/**
	 * These strings serve as button text, filter tags and column text all at once, so a renamed
	 * label no longer matches workflows tagged with the old string.
	 */
	private static String VC_GATK = "GATK";
	private static String VC_VARSCAN = "VarScan";

	static final String FILTERS_GROUP_VARIANT_PROTOCOL_KEY = "FILTERS_GROUP_VARIANT_PROTOCOL_KEY";
	private static String VC_GERMLINE = "Germline";
	private static String VC_SOMATIC = "Somatic";
	private static String VC_PEDIGREE = "Pedigree";
 
	
	
	public VariantSeqWorkflowsSelectionFilters() {
		// Writes a fixed line to standard error every time an instance is built.
		System.err.println("WorkflowsSelectionFilters");
	}

	protected void addCommonsFilters(Group filterGroup) {
		Composite filterCompo = new Composite(filterGroup, SWT.NONE);

		// A horizontal row with fill and justify spreads the filter groups across the width, with
		// 5-pixel margins.
		RowLayout rla = new RowLayout(SWT.HORIZONTAL);
		rla.fill = true;
		rla.justify = true;
		rla.marginHeight = 5;
		rla.marginWidth = 5;
		filterCompo.setLayout(rla);

		addReadLayoutFilter(filterCompo);
		addBlank(filterCompo);
		addPreprocessingToolsFilter(filterCompo);
		addBlank(filterCompo);
		addMappingToolsFilter(filterCompo);
		addBlank(filterCompo);
		
		addVProtocolFilter(filterCompo);
		addBlank(filterCompo);
		addVCallerFilter(filterCompo);
	
	}



	private void addVCallerFilter(Composite filterCompo) {
		
		// The group is stored before any button exists, and the listener looks it up by this key
		// on every click, so both places must use the same key.
		filtersGroups.put( FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY,
				new FiltersGroup(VariantSeqWorkflowsSelectionFilters.this));


		Group toolsGr = new Group(filterCompo, SWT.NONE);
		toolsGr.setLayout(new RowLayout(SWT.VERTICAL));
		toolsGr.setText("Variant Caller");

		SelectionListener selectionListener = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Button source = (Button) e.widget;
				// The button label is the tag, so the GATK box adds or removes the tag "GATK".
				String tag = source.getText();
				if (source.getSelection()) {
					// A checked caller requires its tag, and unchecking drops it from both sets,
					// so an unchecked box filters nothing out, as at the start.
					filtersGroups.get(FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY).hasTags.add(tag);
					filtersGroups.get(FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY).doesNotContainsTags.remove(tag);
				} else {
					filtersGroups.get(FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY).hasTags.remove(tag);
					filtersGroups.get(FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY).doesNotContainsTags.remove(tag);
				}
				// Called only after the tag sets change, so listeners see the updated filter.
				notifyListner();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		Button button = new Button(toolsGr, SWT.CHECK);
		button.setText(VC_GATK);
		// GATK starts unchecked, like the unchecked state after a click, so it filters nothing.
		button.setSelection(false);
		button.addSelectionListener(selectionListener);
		selectedBtns.add(button);
		
		        // VarScan shares the same listener, but with no setSelection call it starts in
		        // SWT's default unchecked state.
		        button = new Button(toolsGr, SWT.CHECK);
				button.setText(VC_VARSCAN);
				button.addSelectionListener(selectionListener);
				selectedBtns.add(button);

	}
	
	
	
	private void addVProtocolFilter(Composite filterCompo) {
		filtersGroups.put( FILTERS_GROUP_VARIANT_PROTOCOL_KEY,
				new FiltersGroup(VariantSeqWorkflowsSelectionFilters.this));

		
		Group toolsGr = new Group(filterCompo, SWT.NONE);
		toolsGr.setLayout(new RowLayout(SWT.VERTICAL));
		toolsGr.setText("Variant Type");

		SelectionListener selectionListener = new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				Button source = (Button) e.widget;
				String tag = source.getText();
				if (source.getSelection()) {
					// Unlike the caller group, this group only changes hasTags: checking Germline
					// adds that tag, unchecking removes it, and doesNotContainsTags is left alone.
					filtersGroups.get(FILTERS_GROUP_VARIANT_PROTOCOL_KEY).hasTags.add(tag);
				} else {
					filtersGroups.get(FILTERS_GROUP_VARIANT_PROTOCOL_KEY).hasTags.remove(tag);
				}
				notifyListner();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
			}
		};

		// Three boxes, one per variant type, share one listener that reads each tag from the box's
		// label.
		Button button = new Button(toolsGr, SWT.CHECK);
		button.setText(VC_GERMLINE);
		button.addSelectionListener(selectionListener);
		selectedBtns.add(button);
		
		        button = new Button(toolsGr, SWT.CHECK);
				button.setText(VC_SOMATIC);
				button.addSelectionListener(selectionListener);
				selectedBtns.add(button);
				
				button = new Button(toolsGr, SWT.CHECK);
				button.setText(VC_PEDIGREE);
				button.addSelectionListener(selectionListener);
				selectedBtns.add(button);
				
	}



	public void addSelectionTableViewerColumns(TableViewer tableViewer) {
		// Appends two centered, resizable, non-movable columns 100 pixels wide; their text comes
		// from getColumnText, which answers only indices 4 and 5.
		TableViewerColumn tableViewerColumn = new TableViewerColumn(tableViewer, SWT.PUSH);
		TableColumn tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Variant Caller");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);
		
		tableViewerColumn = new TableViewerColumn(tableViewer, SWT.PUSH);
		tblclmn = tableViewerColumn.getColumn();
		tblclmn.setText("Variant type");
		tblclmn.setWidth(100);
		tblclmn.setResizable(true);
		tblclmn.setMoveable(false);
		tblclmn.setAlignment(SWT.CENTER);


	}
	
	
	public String getColumnText(WorkflowTemplate wf, int columnIndex) {
		switch (columnIndex) {
		
		// Returns at most one caller: a template tagged with both GATK and VarScan shows GATK, and
		// one tagged with neither falls through to the empty string.
		case 4:
			if (wf.getMetadata().hasTag(VC_GATK)) {
				return (VC_GATK);	
			}
			if (wf.getMetadata().hasTag(VC_VARSCAN)) {
				return (VC_VARSCAN);	
			}
			break;
			
		case 5:
			// Joins the type tags that are present with " - " in the fixed order Germline,
			// Pedigree, Somatic; tags Somatic and Germline give "Germline - Somatic", and no tags
			// give an empty string.
			String reTag = "";
			if (wf.getMetadata().hasTag(VC_GERMLINE)) {
				reTag += (reTag.isEmpty() ? "" : " - ");
				reTag += VC_GERMLINE;
			}
			if (wf.getMetadata().hasTag(VC_PEDIGREE)) {
				reTag += (reTag.isEmpty() ? "" : " - ");
				reTag += VC_PEDIGREE;
			}				
			if (wf.getMetadata().hasTag(VC_SOMATIC)) {
				reTag += (reTag.isEmpty() ? "" : " - ");
				reTag += VC_SOMATIC;
			}
			return(reTag);
		}
		// Any other column index, or column 4 with no caller tag, yields an empty string.
		return "";
	}

	 
}
