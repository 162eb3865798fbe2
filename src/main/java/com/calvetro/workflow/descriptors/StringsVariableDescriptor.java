package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.IListVariableDescriptor;

/**
 * A list of strings, a bash array at run time.
 */
public class StringsVariableDescriptor extends VariableDescriptor implements IListVariableDescriptor {
}
