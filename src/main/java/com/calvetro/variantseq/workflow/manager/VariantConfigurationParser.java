/*
 * Fills the ConfigurationParser hooks with no work: the parse-state hook leaves the result
 * untouched, block parsing returns zero, and experiment setup returns null.
 */
package com.calvetro.variantseq.workflow.manager;

import com.calvetro.workflow.ValidationResult;
import com.calvetro.workflow.configuration.ConfigurationParser;
import com.calvetro.workflow.configuration.IPipelineConfiguration;

import java.util.HashMap;

public class VariantConfigurationParser  extends ConfigurationParser{

	@Override
	protected void onGetParseState(ValidationResult res) {
		
	}

	@Override
	protected int onParseBlocks(HashMap<String, Block> allBlocks) {
		return 0;
	}

	@Override
	public ValidationResult setupExperimentConfiguration(IPipelineConfiguration experimentConfiguration) {
		// Null is returned for every configuration, never a ValidationResult.
		return null;
	}
}
