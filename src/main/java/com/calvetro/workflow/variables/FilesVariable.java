package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/**
 * A list of file paths, a bash array in the run script.
 */
public class FilesVariable extends FileVariable {

	/**
	 * Adds nothing to FileVariable but its type.
	 */
	public FilesVariable(WorkflowJob job, VariableDescriptor descriptor) {
		super(job, descriptor);
	}
}
