package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/**
 * A list of strings, a bash array in the run script.
 */
public class StringsJobVariable extends JobVariable {

	public StringsJobVariable(WorkflowJob job, VariableDescriptor descriptor) {
		super(job, descriptor);
	}

	public String[] getStringsList() {
		return values.toArray(new String[0]);
	}

	/**
	 * Unlike setValue, keeps empty strings and leaves the external message in place.
	 */
	public void addString(String value) {
		values.add(value);
	}
}
