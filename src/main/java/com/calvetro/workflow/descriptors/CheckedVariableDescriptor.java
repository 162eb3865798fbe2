package com.calvetro.workflow.descriptors;

/**
 * A checkbox; its value is "true" or "false" and it emits its bare parameter when true.
 */
public class CheckedVariableDescriptor extends VariableDescriptor {
}
