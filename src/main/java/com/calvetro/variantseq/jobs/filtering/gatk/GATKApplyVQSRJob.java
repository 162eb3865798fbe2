/*
 * Describes a workflow job for the GATK ApplyVQSR tool. The constructor fills the inherited
 * jobDesc with the tool group, a description and a manual citation. createInputs, createOutputs
 * and createOptions register a reference input, required VCF and recalibration-table inputs, a
 * required VCF output and the shared GATK options. isValid checks the file counts, and
 * generateCommand writes shell text into the StringBuilder it is given. The ids passed to
 * createDescriptorFor must equal the constants later passed to getVariable and
 * validateEqualNumberOfFiles.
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

public class GATKApplyVQSRJob extends ISWFJob
{

	public static final String JOB_ID = "applyVQSR";
	public static final String JOB_NAME = "GATK - ApplyVQSR";
	
	/**
	 * These ids are repeated as string literals in createInputs and createOutputs, so renaming one
	 * means changing both places or the lookups by constant stop matching.
	 */
	public static final String INPUT_RECALIBRATION_TABLE = "INPUT_recalibration_report";
	public static final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
	public static final String OUTPUT_VCF_FILES = "OUTPUT_VARIANTS_VCF";
	
	
	public GATKApplyVQSRJob() 
	{
		super(JOB_ID, JOB_NAME);
		
		GATKHelper.addToolGroup(jobDesc);
		
		jobDesc.setDesc(
				"Apply a score cutoff to filter variants based on a recalibration table\n"
				);
		
		// The manual page is wrapped by getCitation and the result is stored as the job's
		// reference.
		jobDesc.setRef(GATKHelper.getCitation(
				GATKHelper.getManualPage("ApplyVQSR", "org_broadinstitute_hellbender_tools_walkers_vqsr_ApplyVQSR.php")));
		
	}

    @Override
    protected void createInputs()
    {
		/*
		 * Create Reference Variable
		 */
		{
			VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar(); 
			jobDesc.addVariable(varReferenceFasta);
		}

    	VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("INPUT_VARIANTS_VCF", VariableType.Files, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input VCF Files");
		varReadInputFile.setHelpMsg("Input VCF Files.");
		// Only the VCF input restricts its format; the recalibration table below accepts any file.
		varReadInputFile.addAcceptedFileFormat("VCF");
		
        jobDesc.addVariable(varReadInputFile);
        
		VariableDescriptor recalibrationTableInputFiles = VariableDescriptor.createDescriptorFor("INPUT_recalibration_report", VariableType.Files, VariableRole.Input);
		recalibrationTableInputFiles.isRequired = true;
		recalibrationTableInputFiles.setVariableName("Recalibration Table report");
		recalibrationTableInputFiles.setHelpMsg("Input recalibration table for VQSR this is the output of VariantRecalibrator tool.");
		jobDesc.addVariable(recalibrationTableInputFiles);
        
    }
    @Override
    protected void createOutputs()
    {
    	
    	VariableDescriptor vcfOutputFile = VariableDescriptor.createDescriptorFor("OUTPUT_VARIANTS_VCF", VariableType.Files, VariableRole.Output);
    	vcfOutputFile.isRequired = true;
    	vcfOutputFile.setVariableName("Recalibrated VCF Files");
    	vcfOutputFile.setHelpMsg("Recalibrated VCF Files");
        jobDesc.addVariable(vcfOutputFile);
    }
	@Override
	protected void createOptions() 
	{
		GATKHelper.createSharedOptions(jobDesc);
	}
	
	/**
	 * No rules are registered, so no input is enabled or disabled by another variable's value.
	 */
	@Override
	protected void createRules() {
		
	}	
	@Override
	public boolean isValid()
	{		
		boolean valid = true;

		// The &= form always evaluates its right side, so the file-count check still runs when the
		// inherited validation has already failed.
		valid &= super.isValid(); 
		
		// One recalibration table for each input VCF.
		valid &= validateEqualNumberOfFiles(INPUT_VCF_FILES, INPUT_RECALIBRATION_TABLE);

		
		return valid;
	}
	@Override
	protected void generateCommand(StringBuilder sb) {
		
		// Neither the ApplyVQSR prefix nor the fetched variables are appended to sb; only the
		// reference preparation below is emitted.
		final String gatkCmd = GATKHelper.getGATKCmdPrefix() + " ApplyVQSR " + GATKHelper.getTmpOption(); 

		FilesVariable inputVCFFilesVar = (FilesVariable) getVariable(INPUT_VCF_FILES);
		FilesVariable inputTableFilesVar = (FilesVariable) getVariable(INPUT_RECALIBRATION_TABLE);
		FilesVariable outVCFFilesVar = (FilesVariable) getVariable(OUTPUT_VCF_FILES);
		JobVariable refFileVar = getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);

		// The reference variable is looked up through VariantAnaylsisVariableBag.INPUT_REF_FASTA,
		// the same id the other filtering jobs use for their reference input.
		GATKHelper.checkPrepareReference(sb, refFileVar);
		
	}
    
}
