/*
 * Declares a job that runs GATK HaplotypeCaller on each input BAM against a reference FASTA and
 * records one variant file for each BAM. The reference-confidence selection list decides the file
 * extension at run time. generateCommand sets a shell variable outputExt and fills the output list
 * from the inputs in a first pass. It then runs HaplotypeCaller over the inputs in parallel,
 * taking -O from that list by index. Options come from two places: this class's HaplotypeCaller
 * options, tagged with the sub-program, and the shared GATK options chosen in createOptions.
 */
package com.calvetro.variantseq.jobs.calling.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * GATK HaplotypeCaller on each input BAM: one .vcf per BAM, or one .g.vcf per BAM when a reference
 * confidence mode (GVCF, BP_RESOLUTION) is chosen.
 */
public class GATKHaplotypeCallerJob extends ISWFJob {

	public static final String JOB_ID = "haplotypeCaller";
	public static final String JOB_NAME = "GATK - HaplotypeCaller";
	public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;
	public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";
	/**
	 * This is both the variable's name and the key that generateCommand uses to read the chosen
	 * mode back.
	 */
	public static final String OPTION_EMIT_REF_CONFIDENCE = "EMIT_REF_CONFIDENCE";

	/**
	 * This is used as the tool name on the command line, as the manual page name, and as the group
	 * and sub-program tag of the options.
	 */
	static final String haplotypeCaller = "HaplotypeCaller";

	public GATKHaplotypeCallerJob() {
		super(JOB_ID, JOB_NAME);
		GATKHelper.addToolGroup(jobDesc);
		jobDesc.setDesc("Call germline SNPs and indels via local re-assembly of haplotypes");
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage(haplotypeCaller,
				"org_broadinstitute_hellbender_tools_walkers_haplotypecaller_HaplotypeCaller.php")));
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(GATKHelper.createReferenceVar());
		jobDesc.addVariable(GATKHelper.createInputBamFilesVar());

		// The variable is declared with the Input role, yet it carries the command switches -ERC
		// and --emit-ref-confidence. generateCommand also tests its value to choose the output
		// extension.
		SelectionListVariableDescriptor ercVar = VariableDescriptor.SelectionList(OPTION_EMIT_REF_CONFIDENCE, VariableRole.Input);
		ercVar.setVariableName("Mode for emitting reference confidence scores");
		ercVar.setHelpMsg("The reference confidence mode makes it possible to emit a per-bp or summarized confidence estimate for a site being strictly homozygous-reference.");
		ercVar.addOptionValue("NONE", "NONE", "Regular calling without emitting reference confidence calls.");
		ercVar.addOptionValue("BP_RESOLUTION", "BP_RESOLUTION", "Reference model emitted site by site");
		ercVar.addOptionValue("GVCF", "GVCF", "Reference model emitted with condensed non-variant blocks, i.e. the GVCF format.");
		// NONE: a plain VCF, which VQSR downstream of this job expects
		ercVar.setDefaultIndexValue(0);
		ercVar.setCommandParamater("-ERC");
		ercVar.setCommandParamaterAlt("--emit-ref-confidence");
		// It is tagged like the other HaplotypeCaller options, so its switch goes to the
		// HaplotypeCaller command.
		ercVar.setSubProgName(haplotypeCaller);
		jobDesc.addVariable(ercVar);
	}

	@Override
	protected void createOutputs() {
		// The list starts empty. generateCommand fills it with one path for each input BAM before
		// the calls run.
		VariableDescriptor outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VARIANTS_VCF, VariableType.Files, VariableRole.Output);
		outputFile.setVariableName("Variants vcf");
		outputFile.setHelpMsg("variant calls output vcf files");
		jobDesc.addVariable(outputFile);
	}

	@Override
	protected void createOptions() {
		creareOptionHC(jobDesc);
		// Only the listed shared switches are added: intervals and their padding, excluded
		// intervals and their padding, the interval merging and set rules, lenient mode, read
		// validation stringency, and MD5 creation for BAM and VCF.
		GATKHelper.createSharedOptions(jobDesc, new String[] {
				GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5,
				GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING,
				GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE,
				GATKHelper.GATK_OPTION_SWITCH_LENIENT,
				GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY });
	}

	/**
	 * HaplotypeCaller's own options, tagged with its sub-program so that they reach only the
	 * HaplotypeCaller command.
	 */
	public static void creareOptionHC(JobDescriptor jobDesc) {
		VariableDescriptor optionVar;

		// This is a Double because the phred-scaled threshold may be fractional, for example 30.0.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
		optionVar.setVariableName("Calling confidence threshold");
		optionVar.setHelpMsg("The minimum phred-scaled confidence threshold at which variants should be called");
		optionVar.setCommandParamater("-stand-call-conf");
		optionVar.setVariableGroup(haplotypeCaller);
		optionVar.setSubProgName(haplotypeCaller);
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Minimum base quality");
		optionVar.setHelpMsg("Minimum base quality required to consider a base for calling");
		optionVar.setCommandParamater("-mbq");
		optionVar.setVariableGroup(haplotypeCaller);
		optionVar.setSubProgName(haplotypeCaller);
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Sample ploidy");
		optionVar.setHelpMsg("Ploidy (number of chromosomes) per sample");
		optionVar.setCommandParamater("-ploidy");
		optionVar.setVariableGroup(haplotypeCaller);
		optionVar.setSubProgName(haplotypeCaller);
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Maximum alternate alleles");
		optionVar.setHelpMsg("Maximum number of alternate alleles to genotype");
		optionVar.setCommandParamater("--max-alternate-alleles");
		optionVar.setVariableGroup(haplotypeCaller);
		optionVar.setSubProgName(haplotypeCaller);
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		// This prefix is shared by every per-file call: the GATK command, then the tool name, then
		// the temporary-folder option.
		String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " " + haplotypeCaller + " " + GATKHelper.getTmpOption();

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
		FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);
		JobVariable refFileVar = getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);
		JobVariable ercMode = getVariable(OPTION_EMIT_REF_CONFIDENCE);

		// The reference check and preparation are appended before any caller command, so they come
		// first in the script.
		GATKHelper.checkPrepareReference(builder, refFileVar);
		// The default extension is .vcf, and it is overwritten just below when a
		// reference-confidence mode is chosen. NONE keeps .vcf, while GVCF and BP_RESOLUTION
		// switch to .g.vcf.
		builder.append(st(BashHelper.assign("outputExt", ".vcf")));
		builder.append(BashHelper.If(BashConditions.or(BashConditions.Equal(ercMode, "GVCF"),
				BashConditions.Equal(ercMode, "BP_RESOLUTION"))).Then(st(BashHelper.assign("outputExt", ".g.vcf"))));
		// This pass is appended before the caller batch, so each output path is in the list when
		// entry ${_i} is read. With GVCF and an input base name s1, the entry is
		// ${outputFolder}/s1.g.vcf.
		builder.append(BashHelper.Batcher_noLog(inputBamFilesVar,
				st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}${outputExt}")), true));
		// Both option strings are joined: the general one and the one tagged HaplotypeCaller. They
		// are followed by the input BAM after -I and its output path after -O.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar, "",
				cmdPrefix + getOptionParamatersStrAs$() + getOptionParamatersStrAs$(haplotypeCaller) + "-I ${_inputFile}  -O "
						+ outFilesVar.$("${_i}"), haplotypeCaller));
	}
}
