/*
 * Describes a workflow job for GATK VariantRecalibrator. Its create methods register a reference,
 * the required VCF inputs and an output files variable for recalibration tables, plus the shared
 * GATK options with no switch list. Its command generation writes only the reference preparation
 * step into the builder.
 */
package com.calvetro.variantseq.jobs.filtering.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKVariantRecalibratorJob extends ISWFJob {

	public static final String JOB_ID = "variantRecalibrator";
	public static final String JOB_NAME = "GATK - VariantRecalibrator";
	
	
	public static final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
	public static final String OUTPUT_RECAL_TABLE = "OUTPUT_RECAL_TABLE";
	/**
	 * Aliases the shared variable-bag key, so the reference is looked up under the same id as in
	 * the filtration job.
	 */
	public static final String INPUT_REF_FASTA = VariantAnaylsisVariableBag.INPUT_REF_FASTA;

	public GATKVariantRecalibratorJob() {
		super(JOB_ID, JOB_NAME);
		GATKHelper.addToolGroup(jobDesc);
		jobDesc.setDesc("Build a recalibration model to score variant quality for filtering purposes");
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("VariantRecalibrator",
				"org_broadinstitute_hellbender_tools_walkers_vqsr_VariantRecalibrator.php")));

	}

	@Override
	protected void createInputs() {
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		// The reference descriptor keeps whatever required flag GATKHelper gives it. The
		// filtration job instead sets that flag to false.
		jobDesc.addVariable(varReferenceFasta);

		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES,
				VariableType.Files, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input VCF Files");
		varReadInputFile.setHelpMsg("Input VCF Files.");
		varReadInputFile.addAcceptedFileFormat("VCF");
		jobDesc.addVariable(varReadInputFile);

	}
	
	@Override
	protected void createOutputs() {
		VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_RECAL_TABLE, VariableType.Files, VariableRole.Output);
		variantOutputFile.setVariableName("Output recalibration tables");
		variantOutputFile.setHelpMsg("Output recalibration tables");
		jobDesc.addVariable(variantOutputFile);
	}
	
	@Override
	protected void createOptions() {

		// Called without a switch list, unlike the filtration job, which passes the specific
		// switches it wants.
		GATKHelper.createSharedOptions(jobDesc);

	}
	
	@Override
	protected void createRules() {
		
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " VariantRecalibrator "
				+ GATKHelper.getTmpOption();
		FilesVariable inputVCFFilesVar = (FilesVariable) getVariable(INPUT_VCF_FILES);
		FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_RECAL_TABLE);
		JobVariable refFileVar = getVariable(INPUT_REF_FASTA);
		String outputExt = ".vcf";


		// Appends the check and preparation step for the reference variable. This is the only text
		// the method writes to the builder.
		GATKHelper.checkPrepareReference(builder, refFileVar);

		

	}

		
}
