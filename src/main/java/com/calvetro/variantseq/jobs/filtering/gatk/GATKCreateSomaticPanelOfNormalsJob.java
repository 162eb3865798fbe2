/*
 * Defines a workflow job that builds a panel-of-normals VCF with GATK CreateSomaticPanelOfNormals.
 * It works either directly from normal VCFs or, in BAM mode, after first calling each normal BAM
 * with Mutect2 in tumor-only mode. The mode selection list registered in createInputs drives two
 * rules that enable either the BAM input or the VCF input. generateCommand emits shell that
 * prepares the reference and sets the PON output path. In BAM mode it then runs Mutect2 per BAM
 * and appends each result to the VCF array, and finally passes the array's entries to
 * CreateSomaticPanelOfNormals, so in BAM mode the VCF input array also collects the Mutect2
 * results.
 */
package com.calvetro.variantseq.jobs.filtering.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKCreateSomaticPanelOfNormalsJob extends ISWFJob
{

	public static final String JOB_ID = "createSomaticPON";
	public static final String JOB_NAME = "GATK - CreateSomaticPanelOfNormals";
	
	public static final String INPUT_NORMAL_BAM_FILES = "NORMAL_BAM";
	public static final String INPUT_NORMAL_VCF_FILES = "INPUT_VARIANTS_VCF";
	
	/**
	 * Assigned the fixed path ${outputFolder}/pon.vcf in generateCommand, the same path
	 * CreateSomaticPanelOfNormals is told to write with -O, so changing one means changing the
	 * other.
	 */
	public static final String OUTPUT_PON_FILE = "PONsFile";
	
	public static final String INPUT_REF_FASTA = VariantAnaylsisVariableBag.INPUT_REF_FASTA;
	
	
	/**
	 * CREATE_MODE is the selection-list id and is also passed by name to the shell condition in
	 * generateCommand; its two values are what the rules and that shell If compare against.
	 */
	public static final String CREATE_MODE = "createMode";
	public static final String CREATE_MODE_BAM = "BAM";
	public static final String CREATE_MODE_VCF = "VCF";
	
	
	
	public GATKCreateSomaticPanelOfNormalsJob() 
	{
		super(JOB_ID, JOB_NAME);
		
		GATKHelper.addToolGroup(jobDesc);
		
		jobDesc.setDesc(
				"Make a panel of normals for use with Mutect2"
				);	
		GATKHelper.getCitation(jobDesc);
		jobDesc.addPublication(GATKHelper.getCitationNBT2514());
		jobDesc.addLink(GATKHelper.getManualLink("CreateSomaticPanelOfNormals", "org_broadinstitute_hellbender_tools_walkers_mutect_CreateSomaticPanelOfNormals.php"));
		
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

		SelectionListVariableDescriptor modeVar = VariableDescriptor.SelectionList(CREATE_MODE, VariableRole.Input);	    
		modeVar.isRequired = true;
	    modeVar.setVariableName("Input File Type");
	    modeVar.setHelpMsg("If the input files are Bam, first run Mutect2 in Tumor Only mode with the default parameters, otherwise you can run mutect2 separately and provide here VCF files.");
	    modeVar.addOptionValue(CREATE_MODE_VCF, CREATE_MODE_VCF, "Normal Input to CreateSomaticPanelOfNormals");
	    modeVar.addOptionValue(CREATE_MODE_BAM, CREATE_MODE_BAM, "If provided BAM Input, will run Mutect2's tumor-only mode first then CreateSomaticPanelOfNormals");	    
	    // Index 0 is the first option added, VCF, so VCF mode is preselected.
	    modeVar.setDefaultIndexValue(0);
		jobDesc.addVariable(modeVar);
		
		
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_NORMAL_VCF_FILES, VariableType.Files, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input Normal Files");
		varReadInputFile.setHelpMsg("Input Files of normal samples. (VCF or BAM formats)");        
	    jobDesc.addVariable(varReadInputFile);
        
	    
	    // Both file inputs are flagged required; the rules in createRules enable only the one that
	    // matches the chosen mode.
	    varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_NORMAL_BAM_FILES, VariableType.Files, VariableRole.Input);
	    varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input Normal Files");
		varReadInputFile.setHelpMsg("Input Files of normal samples. (VCF or BAM formats)");        
		jobDesc.addVariable(varReadInputFile);	    
        
    }
    @Override
    protected void createOutputs()
    {
    	VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_PON_FILE, VariableType.Files, VariableRole.Output);
    	variantOutputFile.setVariableName("Filtered Variants vcf");
    	variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);
    }
	@Override
	protected void createOptions() 
	{
		{
				
			SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
			optionVarSelectionList.setVariableName("Duplicate Sample Strategy");
			optionVarSelectionList.setHelpMsg("How to handle duplicate sample");
			optionVarSelectionList.addOptionValue("THROW_ERROR", "THROW_ERROR", "Throw error to fail");
			optionVarSelectionList.addOptionValue("CHOOSE_FIRST", "CHOOSE_FIRST", "Use the first vcf with each sample name");
			optionVarSelectionList.addOptionValue("ALLOW_ALL", "ALLOW_ALL", "Use all samples regardless of duplicate sample names");
			// The flag set here ties the option to the CreateSomaticPanelOfNormals call, whose
			// command includes getOptionParamatersStrAs$().
			optionVarSelectionList.setCommandParamater("--duplicate-sample-strategy");
			
			jobDesc.addVariable(optionVarSelectionList);
		}
		
		{

			// No default value is set here; the help text cites 2 as the tool's own default.
			VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);		
			optionVar.setVariableName("Min Sample Count");
			optionVar.setHelpMsg("Number of samples containing a variant site required to include it in the panel of normals. Default is 2");
			optionVar.setCommandParamater("--min-sample-count");
			jobDesc.addVariable(optionVar);
		}
	}
	
	@Override
	protected void createRules() {
		
		{
	    	// Enables the BAM input while the mode equals CREATE_MODE_BAM; the rule below does the
	    	// same for VCF, so each mode enables one file input.
	    	new VariablesRule(
	    			getVariable(CREATE_MODE), 
	    			getVariable(INPUT_NORMAL_BAM_FILES), 
	    			VariablesRule.Condition.EqualTo , 
	    			VariablesRule.Action.Enable,
	    			CREATE_MODE_BAM,
	    			true);
		}
		
		{
	    	new VariablesRule(
	    			getVariable(CREATE_MODE), 
	    			getVariable(INPUT_NORMAL_VCF_FILES), 
	    			VariablesRule.Condition.EqualTo , 
	    			VariablesRule.Action.Enable, 
	    			CREATE_MODE_VCF,
	    			true);
		}
		
	}	
	
	@Override
	protected void generateCommand(StringBuilder sb) {
		
		final String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " CreateSomaticPanelOfNormals " + GATKHelper.getTmpOption(); 
		// Same GATK prefix and temp option as above; only the tool name differs.
		final String mutect2CmdPrefix = GATKHelper.getGATKCmdPrefix() + " Mutect2 " + GATKHelper.getTmpOption(); 
		
		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_NORMAL_BAM_FILES);
		FilesVariable vcfFilesVar = (FilesVariable) getVariable(INPUT_NORMAL_VCF_FILES);
		FilesVariable ponFileVar = (FilesVariable) getVariable(OUTPUT_PON_FILE);
		JobVariable refFileVar = getVariable(INPUT_REF_FASTA);
		
		GATKHelper.checkPrepareReference(sb, refFileVar);
		
		sb.append(st(BashHelper.assign(ponFileVar, "${outputFolder}/pon.vcf")));
		// Only in BAM mode: for each BAM index ${_i}, the path ${outputFolder}/<base>_pon.vcf is
		// appended to the VCF array, the sample name comes from getSamRG on that BAM, and Mutect2
		// writes to the VCF entry at ${_i}. For example, normal1.bam yields
		// ${outputFolder}/normal1_pon.vcf. That -O entry is the one just appended only if the VCF
		// array held nothing before the loop.
		sb.append(
		BashHelper.If(BashConditions.Equal(CREATE_MODE, CREATE_MODE_BAM))
				.Then(BashHelper.BatcherParallelSingleton(inputBamFilesVar,
						st(BashHelper.arrayAdd(vcfFilesVar, "${outputFolder}/${inputFileBaseName}_pon.vcf"))+
						st(BashHelper.assign("sampleTumorName", "$(getSamRG "+inputBamFilesVar.$("${_i}")+" )"))+
						mutect2CmdPrefix + "-R " + refFileVar.$() + " " +
							"-I ${_inputFile} "+
							"-tumor ${sampleTumorName} "+ 
							" -O "+vcfFilesVar.$("${_i}")
						, "Mutect2 Tumor-Mode Only")));
		
		// Sits outside the If, so it runs in both modes and hands CreateSomaticPanelOfNormals a
		// -vcfs switch for each VCF array entry, whether supplied as input or produced by Mutect2
		// above.
		sb.append(
		BashHelper.command_withTrack(
				BashHelper.hlpArrAppend(vcfFilesVar, ","),
		cmdPrefix  + 
		getOptionParamatersStrAs$()+ 
		BashHelper.hlpCmdSwitchAppend(vcfFilesVar, "-vcfs", " ")+
		" -O ${outputFolder}/pon.vcf", 
		"CreateSomaticPanelOfNormals"));
	}
}
