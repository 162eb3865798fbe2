/*
 * Adds variant-caller and variant-type checkbox filters to the shared workflow selection view,
 * plus two table columns showing those tags for each template. Each checkbox's listener reads the
 * button label as the tag, edits the FiltersGroup stored under this class's key in filtersGroups,
 * then calls notifyListner. addCommonsFilters builds the filter row. getColumnText answers for
 * column indexes 4 and 5 with the tags these columns show.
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
public class VariantSeqWorkflowsSelectionFilters extends BasicWorkflowSelectionViewfilters {

	/**
	 * These strings are both checkbox labels and template tags, since the listeners use a button's
	 * text as the tag; renaming one changes which templates it matches.
	 */
	private static String VC_GATK="GATK";
	private static String VC_GERMLINE="Germline";
	private static String VC_PEDIGREE="Pedigree";
	private static String VC_SOMATIC="Somatic";
	private static String VC_VARSCAN="VarScan";
	
	/**
	 * Keys under which the two filter groups are kept in filtersGroups.
	 */
	static final String FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY = "FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY";
	static final String FILTERS_GROUP_VARIANT_PROTOCOL_KEY = "FILTERS_GROUP_VARIANT_PROTOCOL_KEY";
	
	public VariantSeqWorkflowsSelectionFilters() {
		System.err.println("WorkflowsSelectionFilters");
	}
	
	
	
	/**
	 * Filters are laid out left to right in this order, with a blank between each pair: read
	 * layout, preprocessing tools, mapping tools, variant type, variant caller.
	 */
	@Override
	protected void addCommonsFilters(Group filterGroup) {
		Composite row = new Composite(filterGroup, SWT.NONE);
		RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
		rowLayout.fill = true;
		rowLayout.justify = true;
		rowLayout.marginHeight = 5;
		rowLayout.marginWidth = 5;
		row.setLayout(rowLayout);
		addReadLayoutFilter( row);
		addBlank(row);
		addPreprocessingToolsFilter(row);
		addBlank(row);
		addMappingToolsFilter(row);
		addBlank(row);
		addVProtocolFilter(row);
		addBlank(row);
		addVCallerFilter(row);
	}
	
	private void addVCallerFilter(Composite row) {
		// A new group replaces any one stored under the key, so calling this again discards the
		// earlier checkbox state; it must be in place before the listener first runs, because the
		// listener looks it up by key on every click.
		filtersGroups.put(FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY,  new FiltersGroup(this));
		final Group callerGroup = new Group(row, SWT.NONE);
		callerGroup.setLayout(new RowLayout(SWT.VERTICAL));
		callerGroup.setText("Variant Caller");
		// Checking a caller requires the tag and unchecking drops it from both sets, so an
		// unchecked caller filters nothing out, as at the start.
		SelectionListener selectionListener = new SelectionListener() {
			  @Override
			  public void widgetSelected(SelectionEvent e) {
			    Button source = (Button) e.widget;
			    String tag = source.getText();
			    if(source.getSelection()) {
			    	filtersGroups.get(FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY).hasTags.add(tag);
			    	filtersGroups.get(FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY).doesNotContainsTags.remove(tag);

			    }else {
			    	filtersGroups.get(FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY).hasTags.remove(tag);
			    	filtersGroups.get(FILTERS_GROUP_VARIANT_CALLER_PROTOCOL_KEY).doesNotContainsTags.remove(tag);
			    
			    }
			    	
			    
			    notifyListner();
			  }
			  @Override
			  public void widgetDefaultSelected(SelectionEvent e) {
			  }
			};
		
		 // GATK is set unchecked and VarScan is left at the unchecked SWT default, so no caller is
		 // required until the user ticks one.
		 Button button1Step = new Button(callerGroup, SWT.CHECK);
		    	button1Step.setText(VC_GATK);
		    	
		    	button1Step.setSelection(false);
		    	button1Step.addSelectionListener(selectionListener);
		    	selectedBtns.add(button1Step);
		    	
		    	button1Step = new Button(callerGroup, SWT.CHECK);
		    	button1Step.setText(VC_VARSCAN);
		    	button1Step.addSelectionListener(selectionListener);
		    	selectedBtns.add(button1Step);
	}

	
	private void addVProtocolFilter(Composite row) {
		filtersGroups.put(FILTERS_GROUP_VARIANT_PROTOCOL_KEY,  new FiltersGroup(this));
		final Group typeGroup = new Group(row, SWT.NONE);
		typeGroup.setLayout(new RowLayout(SWT.VERTICAL));
		typeGroup.setText("Variant Type");
		// Unchecking a type only drops the requirement and never excludes templates that carry
		// the tag.
		SelectionListener selectionListener = new SelectionListener() {
			  @Override
			  public void widgetSelected(SelectionEvent e) {
			    Button source = (Button) e.widget;
			    String tag = source.getText();
			    if(source.getSelection())
			    	filtersGroups.get(FILTERS_GROUP_VARIANT_PROTOCOL_KEY).hasTags.add(tag);
			    else
			    	filtersGroups.get(FILTERS_GROUP_VARIANT_PROTOCOL_KEY).hasTags.remove(tag);
			    
			    notifyListner();
			  }
			  @Override
			  public void widgetDefaultSelected(SelectionEvent e) {
			  }
			};
		
		 Button button1Step = new Button(typeGroup, SWT.CHECK);
		    	button1Step.setText(VC_GERMLINE);
		    	
		    	button1Step.addSelectionListener(selectionListener);
		    	selectedBtns.add(button1Step);
		    	
		    	  button1Step = new Button(typeGroup, SWT.CHECK);
		    	button1Step.setText(VC_SOMATIC);
		    	button1Step.addSelectionListener(selectionListener);
		    	selectedBtns.add(button1Step);
		    	
		    	  button1Step = new Button(typeGroup, SWT.CHECK);
		    	button1Step.setText(VC_PEDIGREE);
		    	button1Step.addSelectionListener(selectionListener);
		    	selectedBtns.add(button1Step);
	}
	
	/**
	 * Appends the two variant columns, 100 pixels wide, resizable and fixed in place; their text
	 * comes from getColumnText.
	 */
	@Override
	public void addSelectionTableViewerColumns(TableViewer tableViewer) {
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
	
	/**
	 * For column 4 the caller tags are tried in order and GATK wins: a template tagged both GATK
	 * and VarScan shows GATK, and one with neither falls through to the empty string at the end.
	 */
	public String getColumnText(WorkflowTemplate wf, int columnIndex) {
		switch (columnIndex) {
		case 4:
			if(wf.getMetadata().hasTag(VC_GATK))
				return VC_GATK;
			if(wf.getMetadata().hasTag(VC_VARSCAN))
				return VC_VARSCAN;
			break;
		// Type tags are joined in the fixed order Germline, Pedigree, Somatic with " - " between
		// them, so tags Somatic and Germline give "Germline - Somatic" and no tags give an empty
		// string.
		case 5:
			String reTag="";
			if(wf.getMetadata().hasTag(VC_GERMLINE)) {
				 reTag+=(reTag.isEmpty()?"":" - ")+VC_GERMLINE;
			}
			if(wf.getMetadata().hasTag(VC_PEDIGREE)) {
				 reTag+=(reTag.isEmpty()?"":" - ")+VC_PEDIGREE;
			}
			if(wf.getMetadata().hasTag(VC_SOMATIC)) {
				 reTag+=(reTag.isEmpty()?"":" - ")+VC_SOMATIC;
			}
			return reTag;
		}
		// Any other column index yields an empty string.
		return "";
	}
	
}
