package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.IListVariableDescriptor;

/**
 * A list of files, a bash array at run time.
 */
public class FilesVariableDescriptor extends VariableDescriptor implements IListVariableDescriptor {
}
