/*
 * Registers a Picard BuildBamIndex job under its ID and name. It declares no inputs, outputs,
 * options or rules, and generateCommand is not overridden here.
 */
package com.calvetro.variantseq.jobs.postprocessing.picard;

import com.calvetro.workflow.ISWFJob;

public class PicardBuildBamIndexJob extends ISWFJob {

	public static final String JOB_ID = "picardBuildBamIndex";
	public static final String JOB_NAME = "Picard tools : BuildBamIndex";
	
	public PicardBuildBamIndexJob() {
		super(JOB_ID,JOB_NAME);
	}

	@Override
	protected void createInputs() {
		
	}

	@Override
	protected void createOutputs() {
		
	}

	@Override
	protected void createOptions() {
		
	}

	@Override
	protected void createRules() {
		
	}
}
