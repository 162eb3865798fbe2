/*
 * Declares a Picard post-processing job that holds an id, a display name and a description.
 */
package com.calvetro.variantseq.jobs.postprocessing.picard;

import com.calvetro.workflow.ISWFJob;

public class PostProcessingPicardJob extends ISWFJob {

  public static final String JOB_ID = "postPicard";
  public static final String JOB_NAME = "Postprocessing picard";

  public PostProcessingPicardJob() {
    super(JOB_ID, JOB_NAME);
    jobDesc.setDesc("Duplicate marking and sorting Bam files using Picard tools.");
  }

  /**
   * Each descriptor hook here is empty, so the job declares no inputs, outputs, options or rules
   * of its own.
   */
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
