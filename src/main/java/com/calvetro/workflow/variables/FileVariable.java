package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/**
 * A file path; FilesVariable extends it for a list of paths.
 */
public class FileVariable extends JobVariable {

	public FileVariable(WorkflowJob job, VariableDescriptor descriptor) {
		super(job, descriptor);
	}

	/**
	 * One entry per value, in order; an empty array when there are none.
	 */
	public String[] getFilesList() {
		return values.toArray(new String[0]);
	}
}
