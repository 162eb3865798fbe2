/*
 * Estimates cross-sample contamination by chaining the GATK tools GetPileupSummaries and
 * CalculateContamination for each tumor BAM. initJobDescriptor and the create* methods declare the
 * tools, inputs, outputs and options. Each option is tagged with the name of the tool it belongs
 * to, and generateCommand uses that name to give each tool only its own options. Unless tumor-only
 * mode is checked, the tumor BAM at each index is paired with the normal BAM at the same index.
 * isValid enforces that pairing by requiring equal file counts. Per tumor sample, the script
 * writes pileup tables first and then the contamination table computed from them.
 */
package com.calvetro.variantseq.jobs.filtering.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.IListVariableDescriptor;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.CheckedVariableDescriptor;
import com.calvetro.workflow.descriptors.DoubleVariableDescriptor;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class CrossSampleContaminationJob extends ISWFJob {

	public static final String JOB_ID = "calculateContamination";
	public static final String JOB_NAME = "GATK - Cross-Sample Contamination";

	public static final String INPUT_NORMAL_BAM_FILES = "NORMAL_BAM";
	public static final String INPUT_TUMOR_BAM_FILES = "TUMOR_BAM";
	public static final String OPTION_TUMOR_ONLY_MODE = "TUMOR_ONLY_MODE";
	public static final String OUTPUT_CONTAMINATION_TABLES = "contaminationTables";

	/**
	 * Each tool name serves as the GATK subcommand, the CLI-tool id, the option group and
	 * sub-program tag, the manual-link key and the progress label, so a change here affects all of
	 * them.
	 */
	static final String GetPileupSummaries = "GetPileupSummaries";
	static final String CalculateContamination = "CalculateContamination";

	public CrossSampleContaminationJob() {
		super(JOB_ID, JOB_NAME);
		GATKHelper.addToolGroup(jobDesc);
	}

	/**
	 * Registers both GATK subtools with their base command "gatk", so the job describes two CLI
	 * tools rather than one.
	 */
	protected void initJobDescriptor() {
		super.initJobDescriptor();
		jobDesc.setDesc("Cross-Sample Contamination : a pipeline based on the GATK commands " +
				"GetPilupSummaries and CalculateContamination to estimate and create contamination table");
		GATKHelper.getCitation(jobDesc);

		jobDesc.addCLITool(new JobDescriptor.CLIToolInfo().setId(GetPileupSummaries).setName(
						GetPileupSummaries).setBaseCLI("gatk").setBaseCLISubtool(GetPileupSummaries));

		jobDesc.addCLITool(new JobDescriptor.CLIToolInfo().setId(CalculateContamination).setName(
						CalculateContamination).setBaseCLI("gatk").setBaseCLISubtool(CalculateContamination));

		jobDesc.addLink(GATKHelper.getManualLink(GetPileupSummaries,"org_broadinstitute_hellbender_tools_walkers_contamination_GetPileupSummaries.php"));
		jobDesc.addLink(GATKHelper.getManualLink(CalculateContamination,"org_broadinstitute_hellbender_tools_walkers_contamination_CalculateContamination.php"));
	}
	@Override
	protected void createInputs() {
		VariableDescriptor varReadInputFile = GATKHelper.createInputTumorBamFilesVar();
		jobDesc.addVariable(varReadInputFile);

		varReadInputFile = GATKHelper.createInputNormalBamFilesVar();
		jobDesc.addVariable(varReadInputFile);

		// The tumor-only flag has the Input role. createRules, isValid and the If in
		// generateCommand all read its value to decide whether normal BAMs are used.
		VariableDescriptor onlyTumor = VariableDescriptor.createDescriptorFor(OPTION_TUMOR_ONLY_MODE,
				VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
		onlyTumor.setVariableName("Tumor only Mode");
		onlyTumor.setHelpMsg("This mode runs on a single sample.");
		jobDesc.addVariable(onlyTumor);

		VariableDescriptor vcfInputVariants = VariableDescriptor.createDescriptorFor("auto",
				VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
		vcfInputVariants.setVariableName("One or more VCF files containing variants");
		vcfInputVariants.setCommandParamater("-V");
		((IListVariableDescriptor) vcfInputVariants).setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
		vcfInputVariants.setHelpMsg("Common germline variant sites VCF, e.g. derived from the gnomAD resource, " +
						"with population allele frequencies (AF) in the INFO field. This resource must contain only biallelic SNPs");
		// Tagging this variable with GetPileupSummaries places it among the options that
		// generateCommand collects for the GetPileupSummaries command.
		vcfInputVariants.setSubProgName(GetPileupSummaries);
		jobDesc.addVariable(vcfInputVariants);
	}

	@Override
	protected void createOutputs() {
		VariableDescriptor outputFiles = VariableDescriptor.createDescriptorFor( OUTPUT_CONTAMINATION_TABLES,
				VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
		outputFiles.isRequired=true;
		outputFiles.setVariableName("contamination tables");
		outputFiles.setHelpMsg("contamination tables");
		jobDesc.addVariable(outputFiles);
	}

	@Override
	protected void createOptions() {
		// Shared GATK options are added first with no tool tag. Every option after them is tagged
		// with either GetPileupSummaries or CalculateContamination.
		GATKHelper.createSharedOptions(jobDesc);

		VariableDescriptor varDesc = GATKHelper.createOptionInterval();
		varDesc.setVariableGroup(GetPileupSummaries);
		varDesc.setSubProgName(GetPileupSummaries);
		jobDesc.addVariable(varDesc);

		varDesc = GATKHelper.createOptionIntervalMergingRule();
		varDesc.setVariableGroup(GetPileupSummaries);
		varDesc.setSubProgName(GetPileupSummaries);
		jobDesc.addVariable(varDesc);

		IntVariableDescriptor intVar = VariableDescriptor.Int("auto",
				VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("Max depth per sample");
		intVar.setHelpMsg("Maximum number of reads to retain per sample per locus. Reads above this threshold" +
				" will be downsampled. Set to 0 to disable. Default 0");
		intVar.setVariableGroup(GetPileupSummaries);
		intVar.setSubProgName(GetPileupSummaries);
		// Registers both the short switch and the long alternative for the same GATK argument.
		intVar.setCommandParamater("-max-depth-per-sample");
		intVar.setCommandParamaterAlt("--max-depth-per-sample");
		jobDesc.addVariable(intVar);

		DoubleVariableDescriptor doubleVar = VariableDescriptor.Double("auto",
				VariableDescriptor.VariableRole.Option);
		doubleVar.setVariableName("Maximum population allele frequency");
		doubleVar.setHelpMsg("Maximum population allele frequency of sites to consider. Default 0.2");
		doubleVar.setVariableGroup(GetPileupSummaries);
		doubleVar.setSubProgName(GetPileupSummaries);
		doubleVar.setCommandParamater("-max-af");
		doubleVar.setCommandParamaterAlt("--maximum-population-allele-frequency");
		jobDesc.addVariable(doubleVar);

		intVar = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
		intVar.setVariableName("Minimum read mapping quality");
		intVar.setHelpMsg("Minimum read mapping quality. Default 50");
		intVar.setVariableGroup(GetPileupSummaries);
		intVar.setSubProgName(GetPileupSummaries);
		intVar.setCommandParamater("-mmq");
		intVar.setCommandParamaterAlt("--min-mapping-quality");
		jobDesc.addVariable(intVar);

		CheckedVariableDescriptor boolVar = VariableDescriptor.Checked("auto", VariableDescriptor.VariableRole.Option);
		boolVar.setVariableName("Sites only vcf");
		boolVar.setHelpMsg("If true, don't emit genotype fields when writing vcf file output. Default false");
		boolVar.setVariableGroup(GetPileupSummaries);
		boolVar.setSubProgName(GetPileupSummaries);
		boolVar.setCommandParamater("-sites-only-vcf-output");
		jobDesc.addVariable(boolVar);

		// --high-coverage-ratio-Threshold
		doubleVar = VariableDescriptor.Double("auto", VariableDescriptor.VariableRole.Option);
		doubleVar.setVariableName("High coverage ratio Threshold");
		doubleVar.setHelpMsg("The maximum coverage relative to the mean. Default 3.0");
		doubleVar.setVariableGroup(CalculateContamination);
		doubleVar.setSubProgName(CalculateContamination);
		doubleVar.setCommandParamater("--high-coverage-ratio-Threshold");
		jobDesc.addVariable(doubleVar);

		// --low-coverage-ratio-threshold
		doubleVar = VariableDescriptor.Double("auto", VariableDescriptor.VariableRole.Option);
		doubleVar.setVariableName("low coverage ratio Threshold");
		doubleVar.setHelpMsg("The minimum coverage relative to the median. Default 0.5");
		doubleVar.setVariableGroup(CalculateContamination);
		doubleVar.setSubProgName(CalculateContamination);
		doubleVar.setCommandParamater("--low-coverage-ratio-threshold");
		jobDesc.addVariable(doubleVar);
	}


	@Override
	protected void createRules() {
		new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE), getVariable(INPUT_TUMOR_BAM_FILES),
				VariablesRule.Condition.True, VariablesRule.Action.Enable);
		new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE), getVariable(INPUT_TUMOR_BAM_FILES),
				VariablesRule.Condition.False, VariablesRule.Action.Enable);

		// The normal BAM input is enabled when tumor-only mode is False, so the normal files are
		// offered only for matched runs.
		new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE), getVariable(INPUT_NORMAL_BAM_FILES),
				VariablesRule.Condition.False, VariablesRule.Action.Enable, true);
	}
	@Override
	public boolean isValid() {
		boolean valid = super.isValid();
		// Outside tumor-only mode, normal file i is paired with tumor file i through ${_i}.
		// Unequal counts therefore make the job invalid; for example, three tumor BAMs with two
		// normal BAMs fail. In tumor-only mode the normal list is not checked.
		if (!getValue(OPTION_TUMOR_ONLY_MODE).equals("true")) {
			valid &= validateEqualNumberOfFiles(INPUT_TUMOR_BAM_FILES, INPUT_NORMAL_BAM_FILES);
		}
		return valid;
	}
	@Override
	protected void generateCommand(final StringBuilder builder) {

		// Each prefix holds the GATK launcher, the subtool name and the temp-directory option. The
		// options are appended after it at each call site.
		final String cmdGetPileupSummariesPrefix = GATKHelper.getGATKCmdPrefix() + " " + GetPileupSummaries + " "+
				GATKHelper.getTmpOption();

		final String cmdCalculateContaminationPrefix = GATKHelper.getGATKCmdPrefix() + " " + CalculateContamination+ " "+
				GATKHelper.getTmpOption();

		final FilesVariable inputTumorFilesVar = (FilesVariable) getVariable(INPUT_TUMOR_BAM_FILES);
		final FilesVariable inputNormalFilesVar = (FilesVariable) getVariable(INPUT_NORMAL_BAM_FILES);
		final FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_CONTAMINATION_TABLES);

		// Passed to BashConditions.False so that the generated script, not this Java code, decides
		// at run time whether to process the normal BAM.
		final JobVariable modeVar = getVariable(OPTION_TUMOR_ONLY_MODE);

		// For each tumor BAM, the sample name comes from getSamRG, and with sample T1 the table
		// path ${outputFolder}/T1.contamination.table is recorded. GetPileupSummaries then writes
		// T1.pileups.table. When not in tumor-only mode, the normal BAM at the same index gets its
		// own pileup table, and normalOptions becomes "-matched" plus that table's path.
		// CalculateContamination runs last, because it reads the tumor table and, through
		// normalOptions, the normal one, and it writes to the output array's entry at ${_i}.
		builder.append(BashHelper.BatcherParallelSingleton(inputTumorFilesVar,
				st(BashHelper.assign("sampleTumorName","$(getSamRG ${_inputFile} )")) +
				BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${sampleTumorName}.contamination." +
				"table"), st(cmdGetPileupSummariesPrefix + getOptionParamatersStrAs$() +
				getOptionParamatersStrAs$(GetPileupSummaries) + "-I ${_inputFile} -O ${outputFolder}/${sampleTumorName}.pileups.table  ") +
				BashHelper.If(BashConditions.False(modeVar))
				.Then(st(BashHelper.assign("sampleNormalName","$(getSamRG "+inputNormalFilesVar.$("${_i}")+" )")) +
													st(BashHelper.assign("normalOptions","-matched ${outputFolder}/${sampleNormalName}" +
													".pileups.table")) +
													st(cmdGetPileupSummariesPrefix+getOptionParamatersStrAs$()+
														getOptionParamatersStrAs$(GetPileupSummaries)+
														"-O ${outputFolder}/${sampleNormalName}.pileups.table   -I "+
														inputNormalFilesVar.$("${_i}"))) +
			st(cmdCalculateContaminationPrefix + getOptionParamatersStrAs$() +
			getOptionParamatersStrAs$(CalculateContamination) +
			"-I ${outputFolder}/${sampleTumorName}.pileups.table" +
			"   ${normalOptions} -O "+outFilesVar.$("${_i}")), (GetPileupSummaries+"/"+CalculateContamination)));

	}
}
