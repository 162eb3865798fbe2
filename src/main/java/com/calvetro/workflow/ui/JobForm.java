package com.calvetro.workflow.ui;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The form of a job: one field per input or option variable, in descriptor order, grouped by
 * variable group; a variable mapped from another job of a workflow gets its value when the
 * workflow runs and has no field. Each edit is set on the job, then the fields are refreshed from the job, since
 * its rules may enable, disable or reset them. The empty fields that the job fills in from an edit
 * (e.g. sample names from file names) follow the next edits of that field until the user edits them.
 */
public class JobForm {

	private final WorkflowJob job;
	private final Composite control;
	private final Map<JobVariable, Control> fields = new LinkedHashMap<>();
	private final Map<JobVariable, Label> errors = new LinkedHashMap<>();
	/**
	 * The value last written to or read from each field. Refresh leaves a field alone while the
	 * job's value still equals it.
	 */
	private final Map<JobVariable, String> shown = new HashMap<>();
	/**
	 * For each edited variable, the fields that were empty before the edit and that the job filled
	 * in from it.
	 */
	private final Map<JobVariable, List<JobVariable>> filled = new HashMap<>();
	/**
	 * Set while refresh writes the fields, so the events those writes raise are not taken as user
	 * edits.
	 */
	private boolean updating;

	public JobForm(Composite parent, WorkflowJob job) {
		this.job = job;
		control = new Composite(parent, SWT.NONE);
		control.setLayout(new GridLayout(1, false));
		control.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		Label title = new Label(control, SWT.NONE);
		title.setText(literal(job.getName()));
		Map<String, Group> groups = new LinkedHashMap<>();
		for (JobVariable var : job.getVariables()) {
			VariableDescriptor desc = var.getDescriptor();
			// && binds tighter than ||: this skips variables that are neither input nor option,
			// and every mapped variable.
			if (desc.getRole() != VariableRole.Input && desc.getRole() != VariableRole.Option || var.hasMapping())
				continue;
			String groupName = desc.getVariableGroup() != null ? desc.getVariableGroup()
					: desc.getRole() == VariableRole.Input ? "Inputs" : "Options";
			Group group = groups.get(groupName);
			if (group == null) {
				group = new Group(control, SWT.NONE);
				group.setText(literal(groupName));
				// Three columns per row: label, field and error label, which addField adds in that
				// order.
				group.setLayout(new GridLayout(3, false));
				group.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
				groups.put(groupName, group);
			}
			addField(group, var);
		}
		// No field is excepted, so every field is filled from the job's current values.
		refresh(null);
	}

	public Composite getControl() {
		return control;
	}

	/**
	 * Validates the job and shows each variable's message beside its field. Null when valid.
	 */
	public String validate() {
		boolean valid = job.isValid();
		for (Map.Entry<JobVariable, Label> e : errors.entrySet()) {
			String msg = e.getKey().getErrMsg();
			e.getValue().setText(msg == null ? "" : literal(msg));
		}
		control.layout(true, true);
		return valid ? null : job.getName() + ": see the messages on the form.";
	}

	private void addField(Composite group, JobVariable var) {
		VariableDescriptor desc = var.getDescriptor();
		String help = desc.getHelpMsg() != null ? desc.getHelpMsg() : desc.getShortHelpMsg();
		Label label = new Label(group, SWT.NONE);
		label.setText(literal(desc.getVariableName()) + (desc.isRequired ? " *" : ""));
		label.setToolTipText(help);
		VariableType type = desc.getType();
		Control field;
		if (type == VariableType.Checked) {
			Button check = new Button(group, SWT.CHECK);
			check.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					edited(var, check, Boolean.toString(check.getSelection()));
				}
			});
			field = check;
		} else if (type == VariableType.SelectionList) {
			SelectionListVariableDescriptor sel = (SelectionListVariableDescriptor) desc;
			Combo combo = new Combo(group, SWT.READ_ONLY | SWT.BORDER);
			// An optional list gets a blank first entry meaning no value, which shifts every
			// option up by one.
			if (!desc.isRequired)
				combo.add("");
			for (String l : sel.getOptionLabels())
				combo.add(l);
			combo.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Example: optional, values [a, b], combo index 2 gives 2 - 1 = 1, that is b.
					// The blank entry gives -1, that is "".
					int i = combo.getSelectionIndex() - (desc.isRequired ? 0 : 1);
					edited(var, combo, i < 0 ? "" : sel.getOptionValues().get(i));
				}
			});
			field = combo;
		} else if (type == VariableType.MultiSelectionList) {
			SelectionListVariableDescriptor sel = (SelectionListVariableDescriptor) desc;
			org.eclipse.swt.widgets.List list = new org.eclipse.swt.widgets.List(group, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL);
			for (String l : sel.getOptionLabels())
				list.add(l);
			list.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					List<String> values = new ArrayList<>();
					for (int i : list.getSelectionIndices())
						values.add(sel.getOptionValues().get(i));
					// Several values are joined by newlines; refresh splits on the same separator.
					edited(var, list, String.join("\n", values));
				}
			});
			GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
			gd.heightHint = 80;
			list.setLayoutData(gd);
			field = list;
		} else {
			// Files and Strings take one entry per line; the other kinds one line of text.
			boolean multi = type == VariableType.Files || type == VariableType.Strings;
			Text text = new Text(group, SWT.BORDER | (multi ? SWT.MULTI | SWT.V_SCROLL : SWT.SINGLE));
			if (type == VariableType.Int)
				text.addVerifyListener(e -> e.doit = e.text.matches("[-0-9]*"));
			else if (type == VariableType.Double)
				text.addVerifyListener(e -> e.doit = e.text.matches("[-+0-9.eE]*"));
			text.addModifyListener(e -> edited(var, text, text.getText()));
			GridData gd = new GridData(SWT.FILL, SWT.TOP, true, false);
			gd.widthHint = 300;
			if (multi)
				gd.heightHint = 50;
			text.setLayoutData(gd);
			field = text;
		}
		// The check button and the combo have no layout data yet; the list and the text set their
		// own above.
		if (field.getLayoutData() == null)
			field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		field.setToolTipText(help);
		fields.put(var, field);
		Label error = new Label(group, SWT.NONE);
		error.setForeground(error.getDisplay().getSystemColor(SWT.COLOR_RED));
		errors.put(var, error);
	}

	private void edited(JobVariable var, Control source, String value) {
		if (updating)
			return;
		// Once the user edits a field, later edits of other fields no longer reset it.
		filled.values().forEach(list -> list.remove(var));
		// A filled field that the user typed into, in this same request, keeps the typed text.
		for (JobVariable f : filled.getOrDefault(var, List.of()))
			if (!(fields.get(f) instanceof Text) || ((Text) fields.get(f)).getText().equals(shown.get(f)))
				job.setValue(f.getKey(), "");
		// The fields empty before the edit. After setValue, those still empty are dropped, leaving
		// the ones the job filled in.
		List<JobVariable> empty = new ArrayList<>(fields.keySet());
		empty.removeIf(v -> v == var || !v.getValue().isEmpty());
		// setValue notifies the job, which applies its rules.
		job.setValue(var.getKey(), value);
		empty.removeIf(v -> v.getValue().isEmpty());
		filled.put(var, empty);
		// Holds the job's value after its rules run, so the next refresh does not treat it as a
		// change.
		shown.put(var, var.getValue());
		// The old message no longer applies to the new value; validate shows any new one.
		errors.get(var).setText("");
		refresh(source);
	}

	/**
	 * Shows every variable's enabled state, and the values the job changed, except on the field
	 * being edited. A field whose value the job did not change keeps its text: one request can
	 * carry edits of several fields, whose events come one after the other.
	 */
	private void refresh(Control except) {
		updating = true;
		for (Map.Entry<JobVariable, Control> e : fields.entrySet()) {
			JobVariable var = e.getKey();
			Control field = e.getValue();
			// The enabled state is set even on fields whose value is left alone.
			field.setEnabled(var.isEnabled());
			String value = var.getValue();
			// Writing into the field being edited would replace what the user is typing and raise
			// another modify event.
			if (field == except || value.equals(shown.get(var)))
				continue;
			shown.put(var, value);
			if (field instanceof Button) {
				((Button) field).setSelection(Boolean.parseBoolean(value));
			} else if (field instanceof Combo) {
				SelectionListVariableDescriptor sel = (SelectionListVariableDescriptor) var.getDescriptor();
				int i = sel.getOptionValues().indexOf(value);
				Combo combo = (Combo) field;
				// Example: optional, value b in [a, b] selects combo index 1 + 1 = 2.
				if (i >= 0)
					combo.select(i + (sel.isRequired ? 0 : 1));
				else if (sel.isRequired)
					combo.deselectAll();
				else
					combo.select(0);
			} else if (field instanceof org.eclipse.swt.widgets.List) {
				SelectionListVariableDescriptor sel = (SelectionListVariableDescriptor) var.getDescriptor();
				org.eclipse.swt.widgets.List list = (org.eclipse.swt.widgets.List) field;
				list.deselectAll();
				// An empty value splits into one empty string, which selects nothing unless "" is
				// an option value.
				for (String v : value.split("\n")) {
					int i = sel.getOptionValues().indexOf(v);
					if (i >= 0)
						list.select(i);
				}
			} else {
				((Text) field).setText(value);
			}
		}
		updating = false;
	}

	/** The text as it is written: a label would take a single "&" as a mnemonic mark. */
	static String literal(String text) {
		// Example: "A&B" becomes "A&&B", which shows as A&B.
		return text.replace("&", "&&");
	}
}
