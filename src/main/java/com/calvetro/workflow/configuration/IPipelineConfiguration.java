package com.calvetro.workflow.configuration;

/**
 * The configuration of a pipeline run, bound to its starter class in the workflow catalog.
 */
public interface IPipelineConfiguration {
}
