package com.calvetro.workflow.descriptors;

/**
 * A decimal value.
 */
public class DoubleVariableDescriptor extends VariableDescriptor {
}
