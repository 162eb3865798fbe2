/*
 * Declares a samtools mpileup step in the job descriptor. Its inputs are a reference built by
 * SamtoolsHelper, an input BAM list built by GATKHelper and a list of sample-group strings. Its
 * output is a list of mpileup files, and it defines no options or rules.
 */
package com.calvetro.variantseq.jobs.postprocessing.samtools;

import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.jobs.SamtoolsHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class SAMToolsMpileupJob extends ISWFJob {

	public static final String JOB_ID = "samtools_mpileup";

	public static final String JOB_NAME = "samtools : mpileup";

	public static final String INPUT_SAMPLES_GROUP = "INPUT_SAMPLES_GROUP";

	/**
	 * Reuses the id from VariantAnaylsisVariableBag, so this input shares its name with every
	 * other use of that constant.
	 */
	public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;

	public static final String OUTPUT_MPILEUP_FILES = "OUTPUT_MPILEUP_FILES";

	public SAMToolsMpileupJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.addPublication(SharedCatalog.getSamtoolsCitation());
	}

	@Override
	protected void createInputs() {

		VariableDescriptor varReferenceFasta = SamtoolsHelper.createReferenceVar();

		jobDesc.addVariable(varReferenceFasta);

		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();

		jobDesc.addVariable(varReadInputFile);

		// Strings type, so the groups are a list of text values; unlike the file inputs of the
		// other jobs here, this descriptor is not marked required.
		VariableDescriptor varInput = VariableDescriptor.createDescriptorFor(
				INPUT_SAMPLES_GROUP,
				VariableType.Strings,
				VariableRole.Input);
		varInput.setVariableName("Samples groups");
		varInput.setHelpMsg("Samples groups.");

		this.jobDesc.addVariable(varInput);

	}

	@Override
	protected void createOutputs() {

		// Not marked required, unlike the outputs of the index, merge and sort jobs.
		VariableDescriptor mpileupOutputFile = VariableDescriptor.createDescriptorFor(
				OUTPUT_MPILEUP_FILES,
				VariableType.Files,
				VariableRole.Output);
		mpileupOutputFile.setVariableName("mpileup files");
		mpileupOutputFile.setHelpMsg("mpileup files");
		this.jobDesc.addVariable(mpileupOutputFile);

	}

	@Override
	protected void createOptions() {

	}

	@Override
	protected void createRules() {
	}

}
