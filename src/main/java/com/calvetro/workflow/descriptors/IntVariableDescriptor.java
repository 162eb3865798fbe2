/*
 * Stores optional inclusive bounds for an integer variable; each bound stays null until its setter
 * is called, and the setters box the given double.
 */
package com.calvetro.workflow.descriptors;

/**
 * An integer value, optionally bounded (bounds inclusive).
 */
public class IntVariableDescriptor extends VariableDescriptor {

	private Double minValue;
	private Double maxValue;

	public Double getMinValue() {
		return minValue;
	}

	public void setMinValue(double minValue) {
		this.minValue = minValue;
	}

	public Double getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(double maxValue) {
		this.maxValue = maxValue;
	}
}
