/*
 * A folder-path job variable that adds only a constructor; storage, validation and bash naming are
 * JobVariable's.
 */
package com.calvetro.workflow.variables;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;

/**
 * A folder path.
 */
public class FolderVariable extends JobVariable {

	public FolderVariable(WorkflowJob job, VariableDescriptor descriptor) {
		super(job, descriptor);
	}
}
