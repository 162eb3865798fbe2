/*
 * Keeps options as three parallel lists that addOptionValue always grows together, so one index
 * selects a label, its value and its description; the default is kept as an index and resolved
 * only when read.
 */
package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * A choice among options. The label is shown, the value is what the job receives.
 */
public class SelectionListVariableDescriptor extends VariableDescriptor {

	private List<String> optionLabels = new ArrayList<String>();
	private List<String> optionValues = new ArrayList<String>();
	private List<String> optionDescs = new ArrayList<String>();
	/**
	 * Both indexes start at -1, meaning no option is chosen.
	 */
	private int defaultIndexValue = -1;
	private int recommendedValueIndex = -1;
	private String recommendationDesc;

	public void addOptionValue(String value) {
		// The one-argument form uses the value as label and description too.
		addOptionValue(value, value, value);
	}

	public void addOptionValue(String label, String value, String description) {
		optionLabels.add(label);
		optionValues.add(value);
		optionDescs.add(description);
	}

	public List<String> getOptionLabels() {
		return optionLabels;
	}

	public List<String> getOptionValues() {
		return optionValues;
	}

	public void setDefaultIndexValue(int index) {
		this.defaultIndexValue = index;
	}

	@Override
	public String getDefaultValue() {
		// An index outside the options, e.g. 3 with two options or the initial -1, falls back to
		// the plain default string instead of throwing.
		if (defaultIndexValue >= 0 && defaultIndexValue < optionValues.size())
			return optionValues.get(defaultIndexValue);
		return super.getDefaultValue();
	}

	public void setRecommendedValueIndex(int recommendedValueIndex) {
		this.recommendedValueIndex = recommendedValueIndex;
	}

	public void setRecommendationDesc(String recommendationDesc) {
		this.recommendationDesc = recommendationDesc;
	}
}
