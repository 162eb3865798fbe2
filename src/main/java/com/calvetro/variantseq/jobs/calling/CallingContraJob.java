/*
 * Registers a CNV calling job with the workflow under JOB_ID and JOB_NAME. Its input, output,
 * option and rule hooks add nothing.
 */
package com.calvetro.variantseq.jobs.calling;

import com.calvetro.workflow.ISWFJob;

public class CallingContraJob extends ISWFJob {

	/**
	 * Identifier passed to the ISWFJob constructor.
	 */
	public final static String JOB_ID = "callingContra";
	public final static String JOB_NAME = "CNV Calling - Contra";

	public CallingContraJob() {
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
