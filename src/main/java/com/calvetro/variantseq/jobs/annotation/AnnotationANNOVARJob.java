/*
 * Registers an annotation job with the workflow under JOB_ID and JOB_NAME. Its input, output,
 * option and rule hooks add nothing to the descriptor.
 */
package com.calvetro.variantseq.jobs.annotation;

import com.calvetro.workflow.ISWFJob;

public class AnnotationANNOVARJob extends ISWFJob {

	/**
	 * Identifier passed to the ISWFJob constructor.
	 */
	public final static String JOB_ID = "annotationANNOVAR";
	public final static String JOB_NAME = "ANNOVAR Annotation";

	public AnnotationANNOVARJob() {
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
