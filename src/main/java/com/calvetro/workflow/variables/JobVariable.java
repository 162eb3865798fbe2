package com.calvetro.workflow.variables;

import com.calvetro.workflow.IListVariableDescriptor;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

import java.util.ArrayList;
import java.util.List;

/**
 * The value a job holds for one of its descriptors. In the run script it is the bash variable
 * &lt;jobId&gt;_&lt;key&gt;; list kinds (files, strings, multi-selections) are bash arrays.
 */
public class JobVariable {

	private final WorkflowJob job;
	private final VariableDescriptor descriptor;
	/**
	 * Never null: every setter puts a fresh list here, and subclasses append to it directly.
	 */
	protected List<String> values = new ArrayList<String>();
	private boolean enabled = true;
	private boolean mapped = false;
	private String errMsg;
	private String externalErrMsg;

	public JobVariable(WorkflowJob job, VariableDescriptor descriptor) {
		this.job = job;
		this.descriptor = descriptor;
		// The descriptor must already be set, since setValue asks it whether this is a list.
		setValue(descriptor.getDefaultValue());
		// A checkbox without a default starts as "false" instead of empty.
		if (descriptor.getType() == VariableType.Checked && values.isEmpty())
			values.add("false");
	}

	public WorkflowJob getJob() {
		return job;
	}

	public String getKey() {
		return descriptor.getKey();
	}

	public VariableDescriptor getDescriptor() {
		return descriptor;
	}

	public boolean isList() {
		return descriptor instanceof IListVariableDescriptor;
	}

	/**
	 * Never null; a list gives one value per line.
	 */
	public String getValue() {
		if (isList())
			return String.join("\n", values);
		// A single value that is unset or empty reads as "".
		return values.isEmpty() ? "" : values.get(0);
	}

	/**
	 * For a list, one value per line; empty lines are dropped.
	 */
	public void setValue(String value) {
		values = new ArrayList<String>();
		// Any new value drops the message from the job's own checks.
		externalErrMsg = null;
		if (value == null)
			return;
		if (isList()) {
			// Takes Unix and Windows line ends alike; "a\r\n\r\nb" gives the two values a and b.
			for (String line : value.split("\r?\n"))
				if (!line.isEmpty())
					values.add(line);
		} else if (!value.isEmpty())
			values.add(value);
	}

	public List<String> getValues() {
		// A copy, so callers cannot change the held values through it.
		return new ArrayList<String>(values);
	}

	public void setValues(List<String> values) {
		// Copied, so later changes to the given list do not reach here; a null list throws.
		this.values = new ArrayList<String>(values);
		externalErrMsg = null;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean hasMapping() {
		return mapped;
	}

	public void setMapping(boolean mapped) {
		this.mapped = mapped;
	}

	/**
	 * The message of the last validation, else the external one; null when the value is fine.
	 */
	public String getErrMsg() {
		return errMsg != null ? errMsg : externalErrMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	/**
	 * A message set by the job's own checks; it stays until the value changes.
	 */
	public void setExternalErrMsg(String msg) {
		this.externalErrMsg = msg;
	}

	/**
	 * Checks the value against its descriptor. Disabled variables and outputs, filled at run time,
	 * pass; a mapped variable gets its value at run time, so it may be empty here.
	 */
	public boolean validate() {
		// Cleared first, so a variable skipped below keeps no stale message; the external one
		// still counts.
		errMsg = null;
		VariableRole role = descriptor.getRole();
		if (enabled && role != VariableRole.Output && role != VariableRole.Internal)
			errMsg = check();
		return getErrMsg() == null;
	}

	private String check() {
		// An empty value fails only when it is required and not mapped.
		if (values.isEmpty())
			return descriptor.isRequired && !mapped ? "A value is required." : null;
		for (String value : values) {
			try {
				if (descriptor.getType() == VariableType.Int) {
					// Surrounding blanks are allowed: " 12 " passes as 12.
					long number = Long.parseLong(value.trim());
					IntVariableDescriptor intDesc = (IntVariableDescriptor) descriptor;
					if (intDesc.getMinValue() != null && number < intDesc.getMinValue())
						return "The value must be at least " + intDesc.getMinValue().longValue() + ".";
					if (intDesc.getMaxValue() != null && number > intDesc.getMaxValue())
						return "The value must be at most " + intDesc.getMaxValue().longValue() + ".";
				} else if (descriptor.getType() == VariableType.Double)
					Double.parseDouble(value.trim());
			} catch (NumberFormatException ex) {
				// Names the offending value, e.g. "x is not a whole number."; checking stops at
				// the first bad value.
				return value + (descriptor.getType() == VariableType.Int ? " is not a whole number." : " is not a number.");
			}
			if (descriptor.isFileName() && value.contains("/"))
				return "A file name without folders is expected.";
		}
		return null;
	}

	public String getBashVarName() {
		// E.g. job "j1" and key "IN" give j1_IN.
		return job.getId() + "_" + getKey();
	}

	public String getBashVarName(String index) {
		// The index goes in as given: "@" yields j1_IN[@].
		return getBashVarName() + "[" + index + "]";
	}

	public String $() {
		return "${" + getBashVarName() + "}";
	}

	/**
	 * With "@" this expands to every element: ${j1_IN[@]}.
	 */
	public String $(String index) {
		return "${" + getBashVarName(index) + "}";
	}
}
