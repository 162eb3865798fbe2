/*
 * Describes a workflow job that runs GATK VariantFiltration on each input VCF. The create methods
 * register a reference, the required VCF inputs, an output files variable and the filtering
 * options on jobDesc. generateCommand then reads the input, output and reference variables back by
 * id to write bash. That script prepares the reference, turns the rendered option string into a
 * bash array, and gives a per-file command to a parallel batcher that records one output VCF for
 * each input. Changing the option descriptors therefore changes the array that every per-file call
 * receives.
 */
package com.calvetro.variantseq.jobs.filtering.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKVariantFiltrationJob  extends ISWFJob {

	public static final String JOB_ID = "variantFiltration";
	public static final String JOB_NAME = "GATK - VariantFiltration";
	
	
	/**
	 * createInputs registers the input VCFs under this id and generateCommand looks them up with
	 * it, so renaming it changes both places.
	 */
	public static final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
	public static final String OUTPUT_VCF_FILES = "OUTPUT_VARIANTS_VCF";
	/**
	 * Reuses the shared variable-bag key instead of a local string, so the reference lookup in
	 * generateCommand uses the same id as the other variant analysis variables.
	 */
	public static final String INPUT_REF_FASTA = VariantAnaylsisVariableBag.INPUT_REF_FASTA;

	public GATKVariantFiltrationJob() {
		super(JOB_ID, JOB_NAME);
		// jobDesc is used straight after super(...), which needs it to be available by then. The
		// tool group, description and manual-page citation are all attached to it.
		GATKHelper.addToolGroup(jobDesc);
		jobDesc.setDesc("Filter variant calls based on INFO and/or FORMAT annotations");
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("VariantFiltration","org_broadinstitute_hellbender_tools_walkers_filters_VariantFiltration.php")));

	}
	
	@Override
	protected void createInputs() {
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		// Unlike the recalibrator job, the reference is optional here. generateCommand still
		// passes the reference variable to checkPrepareReference even when no value is given.
		varReferenceFasta.isRequired = false;
		jobDesc.addVariable(varReferenceFasta);
		
		// The input VCFs are required and limited to the VCF format. Each file becomes one batched
		// filtering call in generateCommand.
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES, VariableType.Files, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input VCF Files");
		varReadInputFile.setHelpMsg("Input VCF Files.");
		varReadInputFile.addAcceptedFileFormat("VCF");
		jobDesc.addVariable(varReadInputFile);
		
	}
	
	@Override
	protected void createOutputs() {
		VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VCF_FILES, VariableType.Files, VariableRole.Output);
		variantOutputFile.setVariableName("Filtered Variants vcf");
		variantOutputFile.setHelpMsg("variant calls output vcf files");
		jobDesc.addVariable(variantOutputFile);
	}
	
	@Override
	protected void createOptions() {
		// Every option uses the id "auto" and none is fetched on its own in generateCommand. The
		// filter expression is the only option this method marks as required. A double-quote merge
		// quote with the Repeat strategy keeps an expression that contains spaces, such as QD <
		// 2.0, quoted as one token for the xargs split in generateCommand.
		StringsVariableDescriptor optionalVarStrings=VariableDescriptor.Strings("auto", VariableRole.Option);
		optionalVarStrings.isRequired = true;
		optionalVarStrings.setVariableName("Filter Expression:");
		optionalVarStrings.setHelpMsg("One or more expression used with INFO fields to filter.");
		optionalVarStrings.setCommandParamater("--filter-expression");
		optionalVarStrings.setCommandParamaterAlt("-filter");
		optionalVarStrings.setCmdListMergerQuate("\"");
		optionalVarStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
		jobDesc.addVariable(optionalVarStrings);
		
		// Filter names use the same quoting and Repeat merge as the expressions, but they are not
		// required and have no alternate switch.
		optionalVarStrings=VariableDescriptor.Strings("auto", VariableRole.Option);
		optionalVarStrings.setVariableName("Names to use for the list of filters:");
		optionalVarStrings.setHelpMsg("Names to use for the list of filters.");
		optionalVarStrings.setCommandParamater("--filter-name");
		optionalVarStrings.setCmdListMergerQuate("\"");
		optionalVarStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
		jobDesc.addVariable(optionalVarStrings);
		
		optionalVarStrings=VariableDescriptor.Strings("auto", VariableRole.Option);
		optionalVarStrings.setVariableName("Genotype Filter Expression:");
		optionalVarStrings.setHelpMsg("One or more expressions used with FORMAT (sample/genotype-level) fields to filter.");
		optionalVarStrings.setCommandParamater("--genotype-filter-expression");
		optionalVarStrings.setCommandParamaterAlt("-G-filter");
		optionalVarStrings.setCmdListMergerQuate("\"");
		optionalVarStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
		jobDesc.addVariable(optionalVarStrings);
		
		optionalVarStrings=VariableDescriptor.Strings("auto", VariableRole.Option);
		optionalVarStrings.setVariableName("Names to use for the list of sample/genotype filters:");
		optionalVarStrings.setHelpMsg("Names to use for the list of sample/genotype filters (must be a 1-to-1 mapping); this name is put in the FILTER field for variants that get filtered");
		optionalVarStrings.setCommandParamater("--genotype-filter-name");
		optionalVarStrings.setCmdListMergerQuate("\"");
		optionalVarStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
		jobDesc.addVariable(optionalVarStrings);
		
		// setMinValue(2) enforces the lower bound given in the help text. The window size option
		// below sets no minimum.
		IntVariableDescriptor optionalVarInt=VariableDescriptor.Int("auto", VariableRole.Option);
		optionalVarInt.setVariableName("Cluster Size");
		optionalVarInt.setCommandParamater("--cluster-size");
		optionalVarInt.setCommandParamaterAlt("-cluster");
		optionalVarInt.setMinValue(2);
		optionalVarInt.setHelpMsg("The number of SNPs which make up a cluster. Must be at least 2. Default 3");
		jobDesc.addVariable(optionalVarInt);
		
		VariableDescriptor optionalVar = VariableDescriptor
				.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionalVar.setVariableName("Cluster window size");
		optionalVar.setCommandParamater("--cluster-window-size");
		optionalVar.setCommandParamaterAlt("-window");
		optionalVar.setHelpMsg("The window size (in bases) in which to evaluate clustered SNPs. Default 0");
		jobDesc.addVariable(optionalVar);
		
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionalVar.setVariableName("Filter records NOT in given input mask");
		optionalVar.setCommandParamater("--filter-not-in-mask");
		optionalVar.setHelpMsg(
				"By default, if the --mask argument is used, any variant falling in a mask will be filtered. If this argument is used, logic is reversed, and variants falling outside a given mask will be filtered. Use case is, for example, if we have an interval list or BED file with \"good\" sites. Note that it is up to the user to adapt the name of the mask to make it clear that the reverse logic was used (e.g. if masking against Hapmap, use --mask-name=hapmap for the normal masking and --mask-name=not_hapmap for the reverse masking).");
		jobDesc.addVariable(optionalVar);
		
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionalVar.setVariableName("Remove previous filters applied to the VCF");
		optionalVar.setCommandParamater("--invalidate-previous-filters");
		optionalVar.setHelpMsg(" Invalidate previous filters applied to the VariantContext, applying only the filters here");
		jobDesc.addVariable(optionalVar);
		
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionalVar.setVariableName("Invert the selection criteria for --filter-expression");
		optionalVar.setCommandParamater("--invert-filter-expression");
		optionalVar.setCommandParamaterAlt("-invfilter");
		optionalVar.setHelpMsg("Invert the selection criteria for --filter-expression");
		jobDesc.addVariable(optionalVar);
		
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionalVar.setVariableName("Invert the selection criteria for --genotype-filter-expression");
		optionalVar.setCommandParamater("--invert-genotype-filter-expression");
		optionalVar.setCommandParamaterAlt("-invG-filter");
		optionalVar.setHelpMsg("Invert the selection criteria for --genotype-filter-expression");
		jobDesc.addVariable(optionalVar);
		
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionalVar.setVariableName("When evaluating the JEXL expressions, missing values should be considered failing the expression");
		optionalVar.setCommandParamater("--missing-values-evaluate-as-failing");
		optionalVar.setHelpMsg("When evaluating the JEXL expressions, missing values should be considered failing the expression");
		jobDesc.addVariable(optionalVar);
		
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionalVar.setVariableName("Set filtered genotypes to no-call");
		optionalVar.setCommandParamater("--set-filtered-genotype-to-no-call");
		optionalVar.setHelpMsg("Set filtered genotypes to no-call");
		jobDesc.addVariable(optionalVar);
		
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Option);
		optionalVar.setVariableName("Don't emit genotype fields when writing vcf file output");
		optionalVar.setCommandParamater("-sites-only-vcf-output");
		optionalVar.setHelpMsg("If true, don't emit genotype fields when writing vcf file output. Default false");
		jobDesc.addVariable(optionalVar);
		
		// Adds only the listed shared GATK switches to jobDesc. The recalibrator job calls the
		// same helper without a list.
		GATKHelper.createSharedOptions(jobDesc,
				new String[] { 
						GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE, 
						GATKHelper.GATK_OPTION_SWITCH_INTERVALS, 
						GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5, 
						GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5, 
						GATKHelper.GATK_OPTION_SWITCH_DISABLE_TOOL_DEFAULT_READ_FILTERS, 
						GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS, 
						GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING, 
						GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING, 
						GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE, 
						GATKHelper.GATK_OPTION_SWITCH_LENIENT, 
						GATKHelper.GATK_OPTION_SWITCH_READ_FILTER, 
						GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY, 
						GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE
						});
		
	}
	
	/**
	 * Left empty, so no rules between variables are registered for this job.
	 */
	@Override
	protected void createRules() {
		
	}
	
	@Override
	protected void generateCommand(StringBuilder builder) {
		// The prefix is shared by every per-file call. Only the input, option array and output
		// parts change between files.
		String cmdPrefix = GATKHelper.getGATKCmdPrefix()+" VariantFiltration "+GATKHelper.getTmpOption();
		FilesVariable inputVCFFilesVar = (FilesVariable)getVariable(INPUT_VCF_FILES);
		FilesVariable outFilesVar = (FilesVariable)getVariable(OUTPUT_VCF_FILES);
		JobVariable refFileVar  = getVariable(INPUT_REF_FASTA);
		// The extension has no leading dot because the output path adds one. For example, a base
		// name of s1 gives ${outputFolder}/s1.vcf.
		String outputExt="vcf";
		
		// The reference step is appended before the option parsing and batching, so it comes first
		// in the generated script.
		GATKHelper.checkPrepareReference(builder, refFileVar);
		
		
		// Saves IFS, sets it to newline, and lets xargs -n1 print one argument per line, keeping
		// double-quoted values whole. Then it restores IFS. For example, --filter-expression "QD <
		// 2.0" --filter-name "lowQD" becomes four elements: --filter-expression, QD < 2.0,
		// --filter-name, lowQD. Splitting on spaces instead would break QD < 2.0 into three words.
		builder.append(st("OIFS=$IFS"
					+ "  IFS=$newline"
					+ " " + "arr_oa=( $(xargs -n1 <<<\"" + getOptionParamatersStrAs$() + "\") )"
					+ " " + "IFS=$OIFS"
					));
			
			// The per-file command expands "${arr_oa[@]}" so that each option element stays one
			// word. It reads the current file from ${_inputFile} and writes to the output array
			// entry at ${_i}. The second argument adds one output path per input, so inputs and
			// outputs pair up by index.
			builder.append(BashHelper.BatcherParallelSingleton(inputVCFFilesVar,
					st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}." + outputExt)),
					(cmdPrefix + " "+"\"${arr_oa[@]}\" "+" -V ${_inputFile} -O " + outFilesVar.$("${_i}")),"VariantFiltration"));
		
	}
	
}
