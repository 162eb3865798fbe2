/*
 * Workflow task with id "QualityAnalysisPipeline" that declares no variables or rules and appends
 * no bash commands of its own.
 */
package com.calvetro.variantseq.jobs.vqshaplotyper;

import com.calvetro.workflow.ISWFJob;

public class MISeqRAVQAPiplineJob extends ISWFJob {

	public final static String JOB_ID = "QualityAnalysisPipeline";
	public final static String JOB_NAME = "Quality Analysis Pipeline";

	public MISeqRAVQAPiplineJob() {
		super(JOB_ID, JOB_NAME);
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
