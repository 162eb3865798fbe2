/*
 * Recalibrates base quality scores in BAM files with GATK BaseRecalibrator followed by ApplyBQSR,
 * and can first run FixMisencodedBaseQualityReads. The create methods fill the inherited jobDesc
 * with inputs, two required outputs and options tagged by tool. The public static option builders
 * accept any JobDescriptor, so other jobs can reuse them. generateCommand then writes a bash
 * script into the given builder. The script fills both output arrays with one path per input, may
 * replace each input with a fixed copy, and runs one recalibration and one apply step per input,
 * linked by the shared array index ${_i}.
 */
package com.calvetro.variantseq.jobs.postprocessing.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class BaseScoreQualityRecalibrationJob extends ISWFJob{
	public static final String JOB_ID = "BQSR";
	public static final String JOB_NAME = "BQSR";

	/**
	 * Private, unlike the other keys. generateCommand looks up the Files variable that gets one
	 * .table path per input BAM through this key.
	 */
	private static final String OUTPUT_RECALIBRATION_REPORT="OUTPUT_recalibration_report";
	/**
	 * Aliases of the VariantAnaylsisVariableBag keys, so a lookup by either name reaches the same
	 * variable.
	 */
	public static final String OUTPUT_BAM_FILES=VariantAnaylsisVariableBag.OUTPUT_BAM_FILES;
	public static final String INPUT_BAM_FILES=VariantAnaylsisVariableBag.INPUT_BAM_FILES;
	public static final String INPUT_KNOWN_SITES="INPUT_KNOWN_SITES";
	public static final String APPLY_FIX_MISENCODEDBQREADS="APPLY_FIX_MISENCODEDBQREADS";
	/**
	 * generateCommand passes these names to getOptionParamatersStrAs$ when it builds the matching
	 * tool's command line. Options and inputs tagged with one of these names through
	 * setSubProgName are meant for that tool.
	 */
	public static final String BaseRecalibration="BaseRecalibration";
	public static final String ApplyBQSR="ApplyBQSR";



	public BaseScoreQualityRecalibrationJob() {
		super(JOB_ID, JOB_NAME);
		GATKHelper.addToolGroup(jobDesc);
		jobDesc.setDesc("Apply Base quality score recalibration using GATK-BaseRecalibrator and ApplyBQSR");
		// The citation joins the two manual-page entries with a newline, so both tools are
		// credited in one reference.
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("BaseRecalibrator",
				"org_broadinstitute_hellbender_tools_walkers_bqsr_BaseRecalibrator.php")+"\n"+GATKHelper.getManualPage("ApplyBQSR",
				"org_broadinstitute_hellbender_tools_walkers_bqsr_ApplyBQSR.php")));
	}
	
	@Override
	protected void createInputs() {
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		jobDesc.addVariable(varReferenceFasta);

		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);

		VariableDescriptor varKnownSites = GATKHelper.createKnownSitesVar();
		// The tag ties the known-sites input to the BaseRecalibration sub-program, in the same way
		// the recalibration options below are tagged.
		varKnownSites.setSubProgName(BaseRecalibration);
		jobDesc.addVariable(varKnownSites);

		// This checkbox is not evaluated while the command is generated. generateCommand wraps it
		// in BashConditions.True, so the fix step is chosen by a branch in the generated shell
		// script.
		VariableDescriptor applyFixMisencodedBaseQualityReadsVar =VariableDescriptor.createDescriptorFor(APPLY_FIX_MISENCODEDBQREADS,
				VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
		applyFixMisencodedBaseQualityReadsVar.setVariableName("Apply FixMisencodedBaseQualityReads");
		applyFixMisencodedBaseQualityReadsVar.setHelpMsg("Run GATK-FixMisencodedBaseQualityReads to convert quality Phred scores from Phred64 to Phred33. Use this option if the input is in Phred64.");
		jobDesc.addVariable(applyFixMisencodedBaseQualityReadsVar);


	}

	@Override
	protected void createOutputs() {
		VariableDescriptor recalibratioTableOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_RECALIBRATION_REPORT,
				VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
		// Both outputs are required, and generateCommand fills each with exactly one entry per
		// input BAM.
		recalibratioTableOutputFiles.isRequired = true;
		recalibratioTableOutputFiles.setVariableName("recalibration report");
		recalibratioTableOutputFiles.setHelpMsg("recalibration report");
		jobDesc.addVariable(recalibratioTableOutputFiles);


		// Index-aligned with the recalibration report: entry i of this array and entry i of the
		// report array both come from input BAM i.
		VariableDescriptor recalibratioBamOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES,
				VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
		recalibratioBamOutputFiles.isRequired = true;
		recalibratioBamOutputFiles.setVariableName("Recalibrated Bam Files");
		recalibratioBamOutputFiles.setHelpMsg("Recalibrated Bam Files");
		jobDesc.addVariable(recalibratioBamOutputFiles);
	}

	@Override
	protected void createOptions() {
		// Passing true places each tool's options in a display group named after its sub-program.
		// createOptionsShared sets no group of its own.
		createOptionsBaseRecalibration(jobDesc,true);
		createOptionsApplyBQSR(jobDesc,true);
		createOptionsShared(jobDesc);
	}
	/**
	 * Adds options that this method does not tag with any sub-program name: GATK's common set,
	 * four interval options and two quality options. Public and static so other job descriptors
	 * can add the same set.
	 */
	public static void createOptionsShared(JobDescriptor jobDesc) {
		GATKHelper.createSharedOptions(jobDesc);

		//changes that are specific to baseRecalibrator
		jobDesc.getVariableDescByCMDSwitch("-OQ").setDefaultValue("true");
	  VariableDescriptor optionVar;
		//Tweaks
		{
			optionVar = GATKHelper.createOptionInterval();
			jobDesc.addVariable(optionVar);

			optionVar = GATKHelper.createOptionIntervalPadding();
			jobDesc.addVariable(optionVar);
			optionVar = GATKHelper.createOptionIntervalMergingRule();
			jobDesc.addVariable(optionVar);
			// The four interval options are added in the order padding, merging rule, set rule,
			// after the interval itself.
			optionVar = GATKHelper.createOptionIntervalSetRule();

			jobDesc.addVariable(optionVar);
		}
		{
			// An Int option with no sub-program tag, unlike the tool-specific options.
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Preserve Qscores less than");
			optionVar.setShortHelpMsg("Don't recalibrate bases with quality scores less than this threshold");
			optionVar.setHelpMsg("Don't recalibrate bases with quality scores less than this threshold"+
					"This flag tells GATK not to modify quality scores less than this value. Instead they will be written out unmodified in the recalibrated BAM file. "+
					"In general it's unsafe to change qualities scores below < 6, since base callers use these values to indicate random or bad bases. "+
					"For example, Illumina writes Q2 bases when the machine has really gone wrong. This would be fine in and of itself, "+
					"but when you select a subset of these reads based on their ability to align to the reference and their dinucleotide effect, "+
					"your Q2 bin can be elevated to Q8 or Q10, leading to issues downstream.");
			optionVar.setCommandParamater("--preserve-qscores-less-than");
			jobDesc.addVariable(optionVar);

		}
		{
			// Same pattern as the option above: an Int option with no sub-program tag.
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Quantize quality");
			optionVar.setShortHelpMsg("Quantize quality scores to a given number of levels");
			optionVar.setHelpMsg("Quantize quality scores to a given number of levels"+
					"Turns on the base quantization module. It requires a recalibration report. "+
					"A value of 0 here means \"do not quantize\". Any value greater than zero will be used to recalculate the quantization using that many levels. Negative values mean that we should quantize using the recalibration report's quantization level.");
			optionVar.setCommandParamater("--quantize-quals");
			jobDesc.addVariable(optionVar);
		}
	}
	/**
	 * Registers the BaseRecalibrator options. setToolGroup only decides whether each option gets
	 * the BaseRecalibration display group. setSubProgName is applied in every case, so the options
	 * stay tied to the BaseRecalibrator command whether or not they are grouped.
	 */
	public static void createOptionsBaseRecalibration(JobDescriptor jobDesc, boolean setToolGroup) {
		VariableDescriptor optionVar;
		//BaseRecalibration
		{
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Binary Tag Name");
			optionVar.setHelpMsg("The binary tag covariate name if using it");
			optionVar.setCommandParamater("--binary-tag-name");
			if (setToolGroup) {
				optionVar.setVariableGroup(BaseRecalibration);
			}
			optionVar.setSubProgName(BaseRecalibration);
			jobDesc.addVariable(optionVar);
		}

		{
			// Every block in this method follows the same steps: create the option, set its names
			// and help, set its switch, optionally set its group, tag the sub-program, then add it
			// to jobDesc.
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Default Base Qualities");
			optionVar.setShortHelpMsg("Assign a default base quality");
			optionVar.setHelpMsg("If reads are missing some or all base quality scores, this value will be used for all base quality scores. "+
					"By default this is set to -1 to disable default base quality assignment. "
			);
			optionVar.setCommandParamater("--default-base-qualities");
			if (setToolGroup) {
				optionVar.setVariableGroup(BaseRecalibration);
			}
			optionVar.setSubProgName(BaseRecalibration);
			jobDesc.addVariable(optionVar);

		}

		{
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Deletions Default Quality");
			optionVar.setHelpMsg("Default quality for the base deletions covariate");
			optionVar.setHelpMsg("A default base qualities to use as a prior (reported quality) in the mismatch covariate model. This value will replace all base qualities in the read for this default value. Negative value turns it off. Default is 45"
			);
			optionVar.setCommandParamater("--deletions-default-quality");
			if (setToolGroup) {
				optionVar.setVariableGroup(BaseRecalibration);
			}
			optionVar.setSubProgName(BaseRecalibration);
			jobDesc.addVariable(optionVar);

		}

		{
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Indels Context Size");
			optionVar.setHelpMsg("Size of the k-mer context to be used for base insertions and deletion");
			optionVar.setHelpMsg("The context covariate will use a context of this size to calculate its covariate value for base insertions and deletions. "+
					"Must be between 1 and 13 (inclusive). Note that higher values will increase runtime and required java heap size. "
			);
			// -ics is the primary switch and the long form is registered as its alternative. The
			// mismatch and cycle options below use the same pairing.
			optionVar.setCommandParamater("-ics");
			optionVar.setCommandParamaterAlt("--indels-context-size");
			if (setToolGroup) {
				optionVar.setVariableGroup(BaseRecalibration);
			}
			optionVar.setSubProgName(BaseRecalibration);
			jobDesc.addVariable(optionVar);

		}

		{
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Insertions Default Quality");
			optionVar.setHelpMsg("Default quality for the base insertions covariate");
			optionVar.setHelpMsg("A default base qualities to use as a prior (reported quality) in the insertion covariate model. This parameter is used for all reads without insertion quality scores for each base. Default is 45"
			);
			optionVar.setCommandParamater("--insertions-default-quality");
			if (setToolGroup) {
				optionVar.setVariableGroup(BaseRecalibration);
			}
			optionVar.setSubProgName(BaseRecalibration);
			jobDesc.addVariable(optionVar);

		}
		{
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Low Quality Tail");
			optionVar.setHelpMsg("minimum quality for the bases in the tail of the reads to be considered");
			optionVar.setHelpMsg("Reads with low quality bases on either tail (beginning or end) will not be considered in the context. This parameter defines the quality below which (inclusive) a tail is considered low quality. Default is 2"
			);
			optionVar.setCommandParamater("--low-quality-tail");
			if (setToolGroup) {
				optionVar.setVariableGroup(BaseRecalibration);
			}
			optionVar.setSubProgName(BaseRecalibration);
			jobDesc.addVariable(optionVar);

		}
		{
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Maximum Covariate Cycle Value");
			optionVar.setHelpMsg("The maximum cycle value permitted for the Cycle covariate");
			optionVar.setHelpMsg("The cycle covariate will generate an error if it encounters a cycle greater than this value. This argument is ignored if the Cycle covariate is not used. Default is 500"
			);
			optionVar.setCommandParamater("-max-cycle");
			optionVar.setCommandParamaterAlt("--maximum-cycle-value");
			if (setToolGroup) {
				optionVar.setVariableGroup(BaseRecalibration);
			}
			optionVar.setSubProgName(BaseRecalibration);
			jobDesc.addVariable(optionVar);

		}
		{
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Mismatches Context Size");
			optionVar.setHelpMsg("Size of the k-mer context to be used for base mismatches");
			optionVar.setHelpMsg("The context covariate will use a context of this size to calculate its covariate value for base mismatches. "+
					"Must be between 1 and 13 (inclusive). Note that higher values will increase runtime and required java heap size."
					+" Default is 2");
			optionVar.setCommandParamater("-mcs");
			optionVar.setCommandParamaterAlt("--mismatches-context-size");
			if (setToolGroup) {
				optionVar.setVariableGroup(BaseRecalibration);
			}
			optionVar.setSubProgName(BaseRecalibration);
			jobDesc.addVariable(optionVar);

		}

		{
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Mismatches Default Quality");
			optionVar.setHelpMsg("Default quality for the base mismatches covariate");
			optionVar.setHelpMsg("A default base qualities to use as a prior (reported quality) in the mismatch covariate model. "+
					"This value will replace all base qualities in the read for this default value. Negative value turns it off. Default is -1"
			);
			optionVar.setCommandParamater("--mismatches-default-quality");
			if (setToolGroup) {
				optionVar.setVariableGroup(BaseRecalibration);
			}
			optionVar.setSubProgName(BaseRecalibration);
			jobDesc.addVariable(optionVar);

		}




	}
	/**
	 * Registers the ApplyBQSR options with the same rule as createOptionsBaseRecalibration: the
	 * group depends on setToolGroup, and the ApplyBQSR sub-program tag is always set.
	 */
	public static void createOptionsApplyBQSR(JobDescriptor jobDesc, boolean setToolGroup) {
		VariableDescriptor optionVar;
		//ApplyBQSR
		{
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Addtional Argument File");
			optionVar.setHelpMsg("Read one or more arguments from the provied file");


			optionVar.setCommandParamater("--arguments_file");

			if (setToolGroup) {
				optionVar.setVariableGroup(ApplyBQSR);
			}
			optionVar.setSubProgName(ApplyBQSR);
			jobDesc.addVariable(optionVar);

		}

		{
			// A Checked option, so it is a switch that takes no value, unlike the File and Double
			// options around it.
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Emit Original Qualities");
			optionVar.setHelpMsg("Emit original base qualities under the OQ tag");
			optionVar.setCommandParamater("--emit-original-quals");
			if (setToolGroup) {
				optionVar.setVariableGroup(ApplyBQSR);
			}
			optionVar.setSubProgName(ApplyBQSR);

			jobDesc.addVariable(optionVar);

		}

		{
			optionVar= VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
			optionVar.setVariableName("Global Qscore Prior");
			optionVar.setHelpMsg("Global Qscore Bayesian prior to use for BQSR");
			optionVar.setCommandParamater("--global-qscore-prior");
			if (setToolGroup) {
				optionVar.setVariableGroup(ApplyBQSR);
			}
			optionVar.setSubProgName(ApplyBQSR);

			jobDesc.addVariable(optionVar);

		}
	}

	/**
	 * Adds no rules, so this job does not check any combination of options.
	 */
	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {

		// Each prefix is the shared GATK command, the tool name and the temp-directory option. The
		// option strings and the -I text are appended directly after it.
		String cmdPrefixBaseRecalibrator= GATKHelper.getGATKCmdPrefix()+" BaseRecalibrator "+GATKHelper.getTmpOption();
		String cmdPrefixApplyBQSR=GATKHelper.getGATKCmdPrefix()+" ApplyBQSR "+GATKHelper.getTmpOption();
		String cmdPrefixFixMisencodedBaseQualityReads=GATKHelper.getGATKCmdPrefix()+" FixMisencodedBaseQualityReads "+GATKHelper.getTmpOption();
		// These casts assume that the keys were registered as Files variables in createInputs and
		// createOutputs.
		FilesVariable inputBamFilesVar=(FilesVariable) getVariable(INPUT_BAM_FILES);
		FilesVariable outTableFilesVar=(FilesVariable) getVariable(OUTPUT_RECALIBRATION_REPORT);
		FilesVariable outBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

		JobVariable refFileVar=getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);
		// The helpers receive the builder first, so whatever they append comes before the per-file
		// batches below.
		GATKHelper.checkPrepareReference(builder, refFileVar);

		FilesVariable knownSitesVariable=(FilesVariable) getVariable(INPUT_KNOWN_SITES);
		GATKHelper.checkPrepareKnownSitesIndex(builder, knownSitesVariable);

		// For each input this loop appends one report path and one BAM path, both built from the
		// input's base name. For example, input s1.bam with outputFolder /out gives /out/s1.table
		// and /out/s1.bam at index 0. The paths are computed before the optional fix, so the names
		// use s1 and not s1_FixBQ.
		builder.append(BashHelper.Batcher_noLog(inputBamFilesVar, st(BashHelper.arrayAdd(outTableFilesVar,"${outputFolder}/${inputFileBaseName}.table"))+
				st(BashHelper.arrayAdd(outBamFilesVar,"${outputFolder}/${inputFileBaseName}.bam")),true));

		// optionally convert Phred64 input to Phred33 and continue with the fixed BAM files
		builder.append(BashHelper.If(BashConditions.True(getVariable(APPLY_FIX_MISENCODEDBQREADS))).
				Then(BashHelper.BatcherParallelSingleton(inputBamFilesVar,"",
				st(cmdPrefixFixMisencodedBaseQualityReads+"-I ${_inputFile}  -O ${outputFolder}/${inputFileBaseName}_FixBQ.bam"),
				"FixMisencodedBaseQualityReads")+BashHelper.Batcher_noLog(inputBamFilesVar,st(BashHelper.assign(inputBamFilesVar,"${_i}","${outputFolder}/${inputFileBaseName}_FixBQ.bam")),true)));

		// If the fix was checked, the branch above has already converted every input and then
		// replaced entry i of the input array with /out/s1_FixBQ.bam, so recalibration reads the
		// fixed copy. Each BaseRecalibrator run gets the untagged options first, then the
		// BaseRecalibration ones, and writes the report at the same index ${_i}.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar,"",
				cmdPrefixBaseRecalibrator+getOptionParamatersStrAs$()+getOptionParamatersStrAs$(BaseRecalibration)+"-I ${_inputFile}  -O "+
						outTableFilesVar.$("${_i}"),"BaseRecalibrator"));
		// ApplyBQSR reads the report that BaseRecalibrator wrote at the same index ${_i}, which is
		// why this batch is appended after it. It writes the recalibrated BAM to the matching
		// OUTPUT_BAM_FILES entry.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar,"",
				cmdPrefixApplyBQSR+getOptionParamatersStrAs$()+getOptionParamatersStrAs$(ApplyBQSR)+
						"-I ${_inputFile}  -bqsr "+outTableFilesVar.$("${_i}")+" -O "+outBamFilesVar.$("${_i}"),"ApplyBQSR"));
	}


}
