package com.calvetro.workflow;

/**
 * The outcome of checking a pipeline configuration.
 */
public class ValidationResult {
}
