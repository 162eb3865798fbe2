/*
 * Wraps Picard AddOrReplaceReadGroups, giving every read of each input BAM one new read group. SM,
 * ID and LB are Strings lists with one value per BAM, while PL and PU are single values that carry
 * a command switch. When the BAM input changes, notifyVarValueChanged fills any blank SM, ID or LB
 * list from the BAM base names. isValid checks that those lists match the file count.
 * generateCommand emits two batches: the first is non-parallel and names each output BAM after its
 * LB value, and the second runs Picard for each file.
 */
package com.calvetro.variantseq.jobs.postprocessing.picard;

import com.calvetro.utils.Constants;
import com.calvetro.variantseq.jobs.PicardHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class PicardAddReplaceReadGroupsJob extends ISWFJob
{
	public static final String JOB_ID = "picardAddReplaceReadGroups";
	public static final String JOB_NAME = "Picard - AddReplaceReadGroups";
	
	/*
	 * Read group values
	 */
	private static final String INPUT_RG_SM = "INPUT_RG_SM";
	/**
	 * These keys, together with INPUT_RG_SM, name Strings lists. In the script, entry ${_i} of
	 * each list applies to the ${_i}-th BAM.
	 */
	private static final String INPUT_RG_ID = "INPUT_RG_ID";
	private static final String INPUT_RG_LB = "INPUT_RG_LB";
	private static final String INPUT_RG_PL = "INPUT_RG_PL";
	private static final String INPUT_RG_PU = "INPUT_RG_PU";
	
	/*
	 * Common Input Files bag 
	 */
	public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;
	/**
	 * These are equal to the shared bag constants, so getVariable with either name reaches the
	 * same variable.
	 */
	public static final String OUTPUT_BAM_FILES = VariantAnaylsisVariableBag.OUTPUT_BAM_FILES;


	public PicardAddReplaceReadGroupsJob()
	{
		super(JOB_ID,JOB_NAME);
		this.jobDesc.setDesc(PicardHelper.getDesc(
				"AddOrReplaceReadGroups : Replace read groups in a BAM file."+
				"This tool enables the user to replace all read groups in the INPUT file with a single new read group and assign all reads to this read group in the OUTPUT BAM file."
				));
		PicardHelper.getCitation(jobDesc);
		jobDesc.addLink(PicardHelper.getManualLink("AddOrReplaceReadGroups"));
	}
	
	@Override
	protected void createInputs()
	{
		VariableDescriptor varReadInputFile=PicardHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);
		VariableDescriptor varInput;
		
		//  RG parmaters inputs ,for specific run
		varInput= VariableDescriptor.createDescriptorFor(INPUT_RG_SM,VariableType.Strings,VariableRole.Input);
				varInput.isRequired=true;
				varInput.setVariableName("Read Group sample name RGSM");
				varInput.setHelpMsg("Read Group sample name RGSM tag");
				jobDesc.addVariable(varInput);

		// Not required. The parallel batch replaces an empty entry with the input's base name,
		// which matches the help text.
		varInput= VariableDescriptor.createDescriptorFor(INPUT_RG_ID,VariableType.Strings,VariableRole.Input);
				varInput.setVariableName("Read Group ID RGID");
				varInput.setHelpMsg("Read Group ID RGID tag. By default will be the input file name.");
				jobDesc.addVariable(varInput);

		// LB also names the output file. The first batch builds ${outputFolder}/<LB>.bam, or uses
		// the base name when LB is blank.
		varInput= VariableDescriptor.createDescriptorFor(INPUT_RG_LB,VariableType.Strings,VariableRole.Input);
				varInput.setVariableName("Read Group library RGLB");
				varInput.setHelpMsg("Read Group library RGLB tag.");
				jobDesc.addVariable(varInput);

		// Unlike SM, ID and LB, which the script puts into opt_str itself, PL and PU get a command
		// switch and an "=" separator and are not referenced directly in generateCommand. PL
		// defaults to illumina.
		varInput= VariableDescriptor.createDescriptorFor(INPUT_RG_PL,VariableType.String,VariableRole.Input);
				varInput.isRequired=true;
				varInput.setVariableName("Read Group platfrom RGPL");
				varInput.setHelpMsg("Read Group platform RGPL tag (e.g. illumina, solid)");
				varInput.setCommandParamater("PL");
				varInput.setDefaultValue("illumina");
				varInput.setCommandParamaterSep("=");
				jobDesc.addVariable(varInput);

		varInput= VariableDescriptor.createDescriptorFor(INPUT_RG_PU,VariableType.String,VariableRole.Input);
				varInput.setVariableName("Read Group platfrom unit RGPU");
				varInput.setHelpMsg("Read Group platform RGPU tag (eg. run barcode)");
				varInput.isRequired=true;
				varInput.setCommandParamater("PU");
				varInput.setCommandParamaterSep("=");
				jobDesc.addVariable(varInput);
	}
	@Override
	protected void createOutputs()
	{
		VariableDescriptor bamOutputFile=VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES,VariableType.Files,VariableDescriptor.VariableRole.Output);
			bamOutputFile.isRequired=true;
			bamOutputFile.setVariableName("Bam Files");
			bamOutputFile.setHelpMsg("Bam Files");
			jobDesc.addVariable(bamOutputFile);
	}
	@Override
	protected void createOptions()
	{
		
		// Create Variables
		VariableDescriptor optionalVar=VariableDescriptor.createDescriptorFor("auto",VariableDescriptor.VariableType.String,VariableRole.Option);
				// Optional center name, given the switch CN with an "=" separator.
				optionalVar.setVariableName("Read Group sequencing center RGCN");
				optionalVar.setHelpMsg("Read Group sequencing center RGCN tag");
				optionalVar.setCommandParamater("CN");
				optionalVar.setCommandParamaterSep("=");
		jobDesc.addVariable(optionalVar);
		
		// The description option gets no command switch here.
		optionalVar=VariableDescriptor.createDescriptorFor("auto",VariableDescriptor.VariableType.Strings,VariableRole.Option);
				optionalVar.setVariableName("Read Group description RGDS");
				optionalVar.setHelpMsg("Read Group description RGDS tag");
		jobDesc.addVariable(optionalVar);
		
		
		// This has to run before the CREATE_INDEX lookup below, because that switch is found among
		// the shared options it adds.
		PicardHelper.createPicardSharedOptions(jobDesc);

		// With this default, an index is built next to each output BAM unless the user changes it.
		jobDesc.getVariableDescByCMDSwitch("CREATE_INDEX").setDefaultValue("true");
		
		
		// The default index 0 and the recommended index 0 both select "coordinate", so
		// SO=coordinate is preselected.
		SelectionListVariableDescriptor optionalVarSelectionList=VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionalVarSelectionList.setVariableName("Output Bam Sort Order");
		optionalVarSelectionList.addOptionValue("coordinate");optionalVarSelectionList.addOptionValue("queryname");optionalVarSelectionList.addOptionValue("duplicate");
		optionalVarSelectionList.setCommandParamaterSep("=");
		optionalVarSelectionList.setHelpMsg("Sort order for the output bam file . "+
			"If not supplied outptut Bam files will in the same order as input Bam files");
		optionalVarSelectionList.setCommandParamater("SO");
		optionalVarSelectionList.setDefaultIndexValue(0);
		optionalVarSelectionList.setRecommendedValue("coordinate");
		optionalVarSelectionList.setRecommendedValueIndex(0);
		optionalVarSelectionList.setRecommendationDesc("Bam Files should be sorted in coordinate , for downstream analysis in GATK pipelines.");
		jobDesc.addVariable(optionalVarSelectionList);
	}

	@Override
	protected void createRules()
	{

	}
	@Override
	public boolean notifyVarValueChanged(String varKey,String value)
	{
		// The base handling always runs first, and its result is what this method returns.
		boolean baseReturn=super.notifyVarValueChanged(varKey, value);
		// Only a change of the BAM input triggers the defaults. Each of the three lists is filled
		// only when it is still empty, so values the user typed are kept.
		if(varKey==VariantAnaylsisVariableBag.INPUT_BAM_FILES)
		{
			String librarysValue=this.getValue(INPUT_RG_LB);
			if(librarysValue.isEmpty())
				assginBaseName(VariantAnaylsisVariableBag.INPUT_BAM_FILES, INPUT_RG_LB);

			String idsValue=this.getValue(INPUT_RG_ID);
			if(idsValue.isEmpty())
				assginBaseName(VariantAnaylsisVariableBag.INPUT_BAM_FILES, INPUT_RG_ID);

			String samplesValue=this.getValue(INPUT_RG_SM);
			if(samplesValue.isEmpty())
				assginBaseName(VariantAnaylsisVariableBag.INPUT_BAM_FILES, INPUT_RG_SM);

		}
		return baseReturn;
	}
	
	// User specific validation
	@Override
	public boolean  isValid()
	{
		boolean valid=super.isValid();
		 // When the BAM input has a mapping, these count checks are skipped. Otherwise LB, SM and
		 // ID must each hold as many values as there are BAM files.
		 if(!getVariable(VariantAnaylsisVariableBag.INPUT_BAM_FILES).hasMapping()) {
			 // The &= form runs all three checks even after one of them fails.
			 valid&=validateEqualNumberOfFiles(VariantAnaylsisVariableBag.INPUT_BAM_FILES,INPUT_RG_LB);
			 valid&=validateEqualNumberOfFiles(VariantAnaylsisVariableBag.INPUT_BAM_FILES,INPUT_RG_SM);
			 valid&=validateEqualNumberOfFiles(VariantAnaylsisVariableBag.INPUT_BAM_FILES,INPUT_RG_ID);
		 }
		return valid;
	}

	@Override
	protected void generateCommand(StringBuilder builder)
	{
		// Starts the Picard call with the tool name and the shared tmp option. Options, inputs and
		// outputs are appended later.
		String cmdPrefix=Constants.PIPELINE_PICARD_EXE+" AddOrReplaceReadGroups "
				+ PicardHelper.getTmpOption();
		FilesVariable inputBamFilesVar=(FilesVariable)getVariable(VariantAnaylsisVariableBag.INPUT_BAM_FILES);
		JobVariable inputIdsFilesVar=getVariable(INPUT_RG_ID);
		JobVariable inputSamplesFilesVar=getVariable(INPUT_RG_SM);
		JobVariable inputLibraryFilesVar=getVariable(INPUT_RG_LB);
		// The first batch below fills this list. For a BAM with base name S1 and an empty LB
		// entry, it adds ${outputFolder}/S1.bam, and with LB set to L7 it adds
		// ${outputFolder}/L7.bam. That batch has to run before the parallel one, whose O= reads
		// the entry at the same index.
		FilesVariable outputBamFilesVar=(FilesVariable) getVariable(VariantAnaylsisVariableBag.OUTPUT_BAM_FILES);


		/*
		 * Set Read Group LB default , if not exist
		 */
	builder.append(BashHelper.Batcher_noLog(inputBamFilesVar,
			//Pre-commands
			st("_RGLB="+qt(inputLibraryFilesVar.$("${_i}")))
			+BashHelper.If(BashConditions.emptyStr("${_RGLB}")).Then("_RGLB=${inputFileBaseName}")
			+st(BashHelper.arrayAdd(outputBamFilesVar,"${outputFolder}/${_RGLB}.bam"))
			,true
			));

		// Per BAM, this reads entry ${_i} of ID, LB and SM and falls back to the base name for an
		// empty ID. It then runs Picard with ID, LB and SM gathered in opt_str and lenient
		// validation.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar,
		//Pre-commands
		st("_RGID="+qt(inputIdsFilesVar.$("${_i}")))
		+st("_RGLB="+qt(inputLibraryFilesVar.$("${_i}")))
		+st("_RGSM="+qt(inputSamplesFilesVar.$("${_i}")))
		+BashHelper.If(BashConditions.emptyStr("${_RGID}")).Then("_RGID=${inputFileBaseName}")
		+st("opt_str="+qt(" ID=${_RGID} LB=${_RGLB} SM=${_RGSM} "))
		,
		//Commands
			cmdPrefix
			+getOptionParamatersStrAs$()
			+" VALIDATION_STRINGENCY=LENIENT"
			+" I=${_inputFile} ${opt_str}"
			+" O="+outputBamFilesVar.$("${_i}")
			,"AddReplaceReadGroups")
				);
	}

}
