/*
 * Defines the workflow job that runs GATK SplitNCigarReads on RNA-seq BAM files, splitting reads
 * at the N elements of their CIGAR strings, and writes one processed BAM per input. createInputs
 * registers the reference and input BAMs. createOptions adds five tool-specific switches and then
 * the shared GATK options, and createRules installs the shared GATK rules. generateCommand emits a
 * script that prepares the reference, fills the output array from the input base names and runs
 * the tool per input at matching indices.
 */
package com.calvetro.variantseq.jobs.postprocessing.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKSplitNCigarReadsJob extends ISWFJob
{
	public static final String JOB_ID = "splitNCigarReads";
	public static final String JOB_NAME = "SplitNCigarReads";

	public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;
	public static final String OUTPUT_BAM_FILES = VariantAnaylsisVariableBag.OUTPUT_BAM_FILES;

	public GATKSplitNCigarReadsJob()
	{
		super(JOB_ID, JOB_NAME);
		GATKHelper.addToolGroup(jobDesc);

		jobDesc.setDesc(
				"SplitNCigarReads tool splits reads that contain Ns in their cigar string (e.g. spanning splicing events in RNAseq data). "
						+ "Identifies all N cigar elements and creates k+1 new reads (where k is the number of N cigar elements). The first read includes "
						+ "the bases that are to the left of the first N element, while the part of the read that is to the right of the N (including the Ns) "
						+ "is hard clipped and so on for the rest of the new reads. Used for post-processing RNA reads aligned against the full reference. ");
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("SplitNCigarReads", "org_broadinstitute_hellbender_tools_walkers_rnaseq_SplitNCigarReads.php")));
	}

	@Override
	protected void createInputs()
	{
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		jobDesc.addVariable(varReferenceFasta);

		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);
	}

	@Override
	protected void createOutputs()
	{
		VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableDescriptor.VariableType.Files,
				VariableDescriptor.VariableRole.Output);
		bamOutputFile.isRequired = true;
		bamOutputFile.setVariableName("Post processed BAM Files");
		bamOutputFile.setHelpMsg("Post processed BAM Files");
		jobDesc.addVariable(bamOutputFile);
	}

	@Override
	protected void createOptions()
	{
		VariableDescriptor optionalVar = null;

		// Every option here is created with the id "auto" and told apart by its command switch;
		// optionalVar is reassigned for each one, so each descriptor has to be added to jobDesc
		// before the next is created.
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Max number of bases allowed in the overhang");
		optionalVar.setHelpMsg("If there are more than this many bases in the overhang, we won't try to hard-clip them out. " + "Default 40");
		optionalVar.setCommandParamater("--max-bases-in-overhang");
		jobDesc.addVariable(optionalVar);

		// Like the previous option this is an Int, so it takes a numeric count rather than an
		// on/off choice.
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Max number of mismatches allowed in the overhang");
		optionalVar.setHelpMsg(
				"If there are more than this many mismatches within the overhang regions, the whole overhang will get hard-clipped out. It is still possible in "
						+ "some cases that the overhang could get clipped if the number of mismatches do not exceed this value, e.g. if most of the overhang "
						+ "mismatches. Default 1");
		optionalVar.setCommandParamater("--max-mismatches-in-overhang");
		jobDesc.addVariable(optionalVar);

		// This and the following options are of type Checked, i.e. on/off choices rather than
		// numbers.
		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Process secondary alignments");
		optionalVar.setHelpMsg("Have the walker split secondary alignments (will still repair MC tag without it)");
		optionalVar.setCommandParamater("--process-secondary-alignments");
		jobDesc.addVariable(optionalVar);

		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Refactor cigar string");
		optionalVar.setHelpMsg(
				"Refactor cigar string with NDN elements to one element. It intended primarily for use in a RNAseq pipeline since the problem might come up "
						+ "when using RNAseq aligner such as Tophat2 with provided transcriptomes. You should only use this if you know that your reads have that problem.");
		optionalVar.setCommandParamater("--refactor-cigar-string");
		jobDesc.addVariable(optionalVar);

		optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("--skip-mapping-quality-transform");
		optionalVar.setHelpMsg("Skip the 255 -> 60 MQ read transform");
		optionalVar.setCommandParamater("--skip-mapping-quality-transform");
		// Registers the short form -skip-mq-transform as an alternative switch for the same
		// option.
		optionalVar.setCommandParamaterAlt("-skip-mq-transform");
		jobDesc.addVariable(optionalVar);

		// Passes a fixed list of shared GATK switches to the shared setup: intervals and their
		// padding and set rules, BAM and VCF index and MD5 creation, lenient mode, read filter,
		// validation stringency and the arguments file. The shared options this job gets therefore
		// differ from those of the BQSR jobs, which use the one-argument call.
		GATKHelper.createSharedOptions(jobDesc, new String[] { GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE, GATKHelper.GATK_OPTION_SWITCH_INTERVALS,
				GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_INDEX, GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5, GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_INDEX,
				GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5, GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING, GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING,
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE, GATKHelper.GATK_OPTION_SWITCH_LENIENT, GATKHelper.GATK_OPTION_SWITCH_READ_FILTER,
				GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY, GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE });
	}

	@Override
	protected void createRules()
	{
		// Unlike the two BQSR jobs, whose createRules are empty, this job installs the shared GATK
		// rules.
		GATKHelper.addRules(this);
	}

	@Override
	public boolean isValid()
	{
		// Adds no checks beyond the parent's; there is only one list of input files, whose outputs
		// are generated from it.
		return super.isValid();
	}

	@Override
	protected void generateCommand(StringBuilder builder)
	{
		// Here the tool name is passed to getGATKCmdPrefix instead of being appended to the prefix
		// string as in the BQSR jobs.
		String cmdPrefix = GATKHelper.getGATKCmdPrefix("SplitNCigarReads") + GATKHelper.getTmpOption();

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(VariantAnaylsisVariableBag.INPUT_BAM_FILES);
		FilesVariable outBamFilesVar = (FilesVariable) getVariable(VariantAnaylsisVariableBag.OUTPUT_BAM_FILES);
		JobVariable refFileVar = getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);
		GATKHelper.checkPrepareReference(builder, refFileVar);

		// Builds one output path per input from the output folder and the input's base name, e.g.
		// base name s1 gives ${outputFolder}/s1.bam, in input order.
		builder.append(BashHelper.Batcher_noLog(inputBamFilesVar, st(BashHelper.arrayAdd(outBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam"))
				, true));

		// Runs SplitNCigarReads per input under the label SplitNCigarReads; ${_i} ties each input
		// to the output path built for it in the previous loop, and unlike ApplyBQSR no
		// index-creation switch is forced here.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar
				, "" , 
				cmdPrefix
				+ getOptionParamatersStrAs$()
				+ "-I ${_inputFile}" + " " + "  -O " + outBamFilesVar.$("${_i}"),
				"SplitNCigarReads"
				));

	}
}
