/*
 * Builds tag filter controls for the pipelines view and decides which templates pass. Each control
 * adds a FiltersGroup under a key in filtersGroups and changes that group's hasTags when a button
 * changes. It then calls the onChange callback stored by createFilters so that the view refreshes.
 * select requires a template to pass every group. Subclasses choose which controls appear by
 * implementing addCommonsFilters.
 */
package com.calvetro.workflow.ui;

import com.calvetro.workflow.template.WorkflowTemplate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

/**
 * Filters by template tags. Each group of buttons keeps a FiltersGroup; a template passes when
 * it passes every group. Tags are matched through WorkflowMetadata.hasTag, whatever their case.
 */
public abstract class BasicWorkflowSelectionViewfilters implements WorkflowSelectionViewfilters {

	static final String FILTERS_GROUP_READ_LAYOUT_KEY = "FILTERS_GROUP_READ_LAYOUT_KEY";
	static final String FILTERS_GROUP_PREPROCESSING_KEY = "FILTERS_GROUP_PREPROCESSING_KEY";
	static final String FILTERS_GROUP_MAPPING_KEY = "FILTERS_GROUP_MAPPING_KEY";

	/**
	 * The map keeps insertion order; a key added twice keeps one group, the one put last.
	 */
	protected Map<String, FiltersGroup> filtersGroups = new LinkedHashMap<>();
	protected Collection<Button> selectedBtns = new ArrayList<>();
	/**
	 * This is null until createFilters runs, and notifyListner does nothing while it is null.
	 */
	private Runnable onChange;

	/**
	 * A template passes when it carries every tag of hasTags and none of doesNotContainsTags.
	 */
	public static class FiltersGroup {
		public Collection<String> hasTags = new LinkedHashSet<>();
		public Collection<String> doesNotContainsTags = new LinkedHashSet<>();

		/**
		 * The argument is not kept.
		 */
		public FiltersGroup(BasicWorkflowSelectionViewfilters filters) {
		}

		/**
		 * A group with both sets empty passes every template.
		 */
		boolean select(WorkflowTemplate wf) {
			for (String tag : hasTags)
				if (!wf.getMetadata().hasTag(tag))
					return false;
			for (String tag : doesNotContainsTags)
				if (wf.getMetadata().hasTag(tag))
					return false;
			return true;
		}
	}

	protected abstract void addCommonsFilters(Group filterGroup);

	@Override
	public void createFilters(Composite parent, Runnable onChange) {
		this.onChange = onChange;
		Group filterGroup = new Group(parent, SWT.NONE);
		filterGroup.setText("Filters");
		filterGroup.setLayout(new FillLayout());
		filterGroup.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		addCommonsFilters(filterGroup);
	}

	@Override
	public boolean select(WorkflowTemplate wf) {
		// With no groups, every template passes.
		for (FiltersGroup group : filtersGroups.values())
			if (!group.select(wf))
				return false;
		return true;
	}

	protected void notifyListner() {
		if (onChange != null)
			onChange.run();
	}

	protected void addReadLayoutFilter(Composite row) {
		addChoiceFilter(row, FILTERS_GROUP_READ_LAYOUT_KEY, "Read Layout",
				new String[] { "Single-End", "Paired-End" }, new String[] { "singleend", "pairend" });
	}

	protected void addPreprocessingToolsFilter(Composite row) {
		filtersGroups.put(FILTERS_GROUP_PREPROCESSING_KEY, new FiltersGroup(this));
		Group group = new Group(row, SWT.NONE);
		group.setLayout(new RowLayout(SWT.VERTICAL));
		group.setText("Preprocessing Tools");
		for (String tool : new String[] { "CUTADAPT", "PRINSEQ", "trimmomatic" }) {
			Button button = new Button(group, SWT.CHECK);
			button.setText(tool);
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Checked tools add up: with CUTADAPT and PRINSEQ both checked, only templates
					// tagged with both pass.
					if (button.getSelection())
						filtersGroups.get(FILTERS_GROUP_PREPROCESSING_KEY).hasTags.add(tool);
					else
						filtersGroups.get(FILTERS_GROUP_PREPROCESSING_KEY).hasTags.remove(tool);
					notifyListner();
				}
			});
			selectedBtns.add(button);
		}
	}

	protected void addMappingToolsFilter(Composite row) {
		String[] mappers = new String[] { "bwa", "Bowtie2", "hisat2", "STAR", "Tophat" };
		// The labels also serve as the tags.
		addChoiceFilter(row, FILTERS_GROUP_MAPPING_KEY, "Mapper", mappers, mappers);
	}

	protected void addBlank(Composite row) {
		new Label(row, SWT.NONE);
	}

	/**
	 * One radio button per tag after an "All" button; choosing one requires its tag only.
	 */
	private void addChoiceFilter(Composite row, String key, String title, String[] labels, String[] tags) {
		filtersGroups.put(key, new FiltersGroup(this));
		Group group = new Group(row, SWT.NONE);
		group.setLayout(new RowLayout(SWT.VERTICAL));
		group.setText(title);
		// Index -1 makes the All button, which is selected at start and carries no tag.
		for (int i = -1; i < labels.length; i++) {
			Button button = new Button(group, SWT.RADIO);
			button.setText(i < 0 ? "All" : labels[i]);
			button.setSelection(i < 0);
			String tag = i < 0 ? null : tags[i];
			button.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// SWT also sends a selection event to the radio button being deselected;
					// ignoring that event keeps the group's tags those of the newly chosen button.
					if (!button.getSelection())
						return;
					// Clearing first keeps at most one tag: choosing Paired-End leaves hasTags as
					// {pairend}, and All leaves it empty so the group passes everything.
					filtersGroups.get(key).hasTags.clear();
					if (tag != null)
						filtersGroups.get(key).hasTags.add(tag);
					notifyListner();
				}
			});
			selectedBtns.add(button);
		}
	}
}
