/*
 * Declares a Picard MergeSamFiles job that carries only its id and display name.
 */
package com.calvetro.variantseq.jobs.postprocessing.picard;

import com.calvetro.workflow.ISWFJob;

public class PicardMergeSamFilesJob extends ISWFJob {

  public static final String JOB_ID = "picardMergeSamFiles";
  public static final String JOB_NAME = "Picard - MergeSamFiles";

  public PicardMergeSamFilesJob() {
    super(JOB_ID, JOB_NAME);

  }

  /**
   * All four descriptor hooks are empty, so the job declares no inputs, outputs, options or rules.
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
