package com.calvetro.workflow.configuration;

import com.calvetro.workflow.ValidationResult;

import java.util.HashMap;

/**
 * Reads an experiment configuration made of named blocks into a pipeline configuration.
 */
public abstract class ConfigurationParser {

	/** A named block of a configuration. */
	public static class Block {
	}

	protected abstract void onGetParseState(ValidationResult res);

	/**
	 * The blocks come keyed by name, so each block name appears once per configuration.
	 */
	protected abstract int onParseBlocks(HashMap<String, Block> allBlocks);

	public abstract ValidationResult setupExperimentConfiguration(IPipelineConfiguration experimentConfiguration);
}
