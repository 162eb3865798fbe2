package com.calvetro.workflow;

/**
 * Variable keys shared by jobs, so that jobs and templates name a variable the same way.
 */
public class VariableBag {

	/**
	 * Each value equals its constant's name, so a key reads the same in templates.
	 */
	public static final String INPUT_REF_FASTA = "INPUT_REF_FASTA";
	public static final String INPUT_BAM_FILES = "INPUT_BAM_FILES";
}
