package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.IListVariableDescriptor;

/**
 * A selection list where several options may be chosen; the job receives their values as a list.
 */
public class MultiSelectionListVariableDescriptor extends SelectionListVariableDescriptor implements IListVariableDescriptor {
}
