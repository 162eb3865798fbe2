/*
 * Defines a workflow job that runs GATK FilterMutectCalls on somatic VCFs, one run per input file,
 * with an optional contamination table for each file. The create methods register the reference,
 * the VCF input, the contamination-table input, the output VCF list and the shared GATK options.
 * generateCommand then emits shell that prepares the reference and loops over the inputs, writing
 * each filtered VCF into the output array at the same index as its input.
 */
package com.calvetro.variantseq.jobs.filtering.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKFilterMutectCallsJob extends ISWFJob
{

	public static final String JOB_ID = "filterMutectCalls";
	public static final String JOB_NAME = "GATK - FilterMutectCalls";
	
	public static final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
	/**
	 * Contamination tables are paired with VCFs by array index, not by name: the second VCF uses
	 * the second table entry.
	 */
	public static final String OPTIONAL_CONT_FILES = "CONTAMINATION_TABLE_FILE";
	public static final String OUTPUT_VCF_FILES = "OUTPUT_VARIANTS_VCF";
	
	public static final String INPUT_REF_FASTA = VariantAnaylsisVariableBag.INPUT_REF_FASTA;
	
	
	public GATKFilterMutectCallsJob() 
	{
		super(JOB_ID, JOB_NAME);
		
		GATKHelper.addToolGroup(jobDesc);
		
		jobDesc.setDesc(
				"Filter somatic SNVs and indels called by Mutect2"
				);	

		GATKHelper.getCitation(jobDesc);
		jobDesc.addPublication(GATKHelper.getCitationNBT2514());
		jobDesc.addLink(GATKHelper.getManualLink("FilterMutectCalls", "org_broadinstitute_hellbender_tools_walkers_mutect_FilterMutectCalls.php"));
		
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

		// The literal equals INPUT_VCF_FILES, the constant generateCommand uses to fetch this
		// input.
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor("INPUT_VARIANTS_VCF", VariableType.Files, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input somatic VCF Files");
		varReadInputFile.setHelpMsg("Input somatic VCF Files.");
		varReadInputFile.addAcceptedFileFormat("VCF");
        jobDesc.addVariable(varReadInputFile);
        
        // Not flagged required and given no format; no check ties its count to the VCF list, so a
        // VCF without a table at its index runs with no contamination flag.
        VariableDescriptor varOptContFile = VariableDescriptor.createDescriptorFor("CONTAMINATION_TABLE_FILE", VariableType.Files, VariableRole.Input);
        varOptContFile.setVariableName("Contamination table Files");
        varOptContFile.setHelpMsg("contamination table");
        jobDesc.addVariable(varOptContFile);
        
    }
    @Override
    protected void createOutputs()
    {
    	// Filled at run time, one entry per input, by the arrayAdd in generateCommand.
    	VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor("OUTPUT_VARIANTS_VCF", VariableType.Files, VariableRole.Output);
    	variantOutputFile.setVariableName("Filtered Variants vcf");
    	variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);
    }
	@Override
	protected void createOptions() 
	{
		GATKHelper.createSharedOptions(jobDesc);
	}
	
	@Override
	protected void createRules() {
		
	}		
	
	@Override
	protected void generateCommand(StringBuilder sb) {
		
		// Options from createOptions are inserted after this prefix through
		// getOptionParamatersStrAs$().
		final String filterMutectCallsCmdPrefix = GATKHelper.getGATKCmdPrefix() + " FilterMutectCalls " + GATKHelper.getTmpOption();
		
		FilesVariable inputVCFFilesVar = (FilesVariable) getVariable(INPUT_VCF_FILES);
		FilesVariable optionalContFiles = (FilesVariable) getVariable(OPTIONAL_CONT_FILES);
		FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VCF_FILES);
		JobVariable refFileVar = getVariable(INPUT_REF_FASTA);		

		GATKHelper.checkPrepareReference(sb, refFileVar);
		
		// Each input index _i appends ${outputFolder}/<base>.vcf to the output array. When the
		// contamination entry at the same index is a non-empty string, contOptions is set, else
		// emptied. For example, in.vcf is written as ${outputFolder}/in.vcf.
		sb.append(BashHelper.BatcherParallelSingleton(inputVCFFilesVar, 
				BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}.vcf")+
						BashHelper.If(BashConditions.notEmptyStr(optionalContFiles.$("${_i}")))
								.Then(st(BashHelper.assign("contOptions", "--contamination-table   "+optionalContFiles.$("${_i}"))))
								.Else(st(BashHelper.assign("contOptions", ""))),
				filterMutectCallsCmdPrefix + 
					getOptionParamatersStrAs$() + 
					"-V ${_inputFile}  "+"${contOptions}"+
				" -O "+outFilesVar.$("${_i}")
				, "FilterMutectCalls"));		
	}
}
