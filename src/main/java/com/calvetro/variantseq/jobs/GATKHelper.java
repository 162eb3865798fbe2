/*
 * Generates the command-line text and the option descriptors that GATK-based jobs share. The
 * command-prefix helpers pick between the version 3 jar launch and the version 4 launcher script.
 * The preparation helpers write Bash that creates missing reference and VCF indexes before a tool
 * runs. Option descriptors are looked up by command switch in one static map, filled by the static
 * blocks in the order they appear. A job first adds options through createSharedOptions and later
 * calls addRules, which attaches rules only for switches the job actually carries.
 */
package com.calvetro.variantseq.jobs;

import com.calvetro.utils.Constants;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.IListVariableDescriptor;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.VariablesRule.Action;
import com.calvetro.workflow.VariablesRule.Condition;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.FilesVariableDescriptor;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.MultiSelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

import java.util.HashMap;
import java.util.List;

/**
 * Holds static helpers and static state only; the option map below is shared by every caller in
 * the JVM.
 */
public class GATKHelper {

	/**
	 * Default variable group for the common options; every createOption factory below sets it, and
	 * createSharedOptions then replaces it with the caller's group.
	 */
	public static final String GATK_COMMON_OPTIONAL = "Common Optional";
	public static final String GATK_OPTION_SWITCH_OQ = "-OQ";

	/**
	 * Defaults to version 4, so the result is the launcher-script form followed by the sub-tool
	 * name and a trailing space.
	 */
	public static String getGATKCmdPrefix(String subTool) {

		return getGATKCmdPrefix(4, subTool);
	}
	
	/**
	 * Only version 3 selects the jar launch; any other number, such as 2 or 5, falls to the
	 * version 4 launcher. Both forms end with a space, so callers can append switches directly:
	 * "HaplotypeCaller" gives the base path + "gatk  --java-options \"-Xmx4g\"  HaplotypeCaller ".
	 */
	public static String getGATKCmdPrefix(int version, String subTool) {
		
		if (version == 3) {
			return "java -jar -Xmx4g " + Constants.PIPELINE_BASE_PATH + "GenomeAnalysisTK.3.8.1.0.jar  "+subTool+" ";

		}
		else 
		{	
			return Constants.PIPELINE_BASE_PATH + "gatk  --java-options \"-Xmx4g\"  "+subTool+" ";

		}	 
	}

	/**
	 * Refers to the Bash variable $tmpFolder, so the generated script must define it before this
	 * option runs; the padding spaces allow plain concatenation on either side.
	 */
	public static String getTmpOption()
	{
		return " --tmp-dir $tmpFolder ";
	}

	
	/**
	 * Same launcher as the sub-tool overloads but without a tool name, for callers that append the
	 * tool themselves.
	 */
	public static String getGATKCmdPrefix() {
		
		return getGATKCmdPrefix(4);
	}
	
	/**
	 * Same version rule as the sub-tool overload: 3 gives the jar form and every other value gives
	 * the launcher script, each ending with one trailing space.
	 */
	public static String getGATKCmdPrefix(int version) {
		if (version == 3) {
			return "java -jar -Xmx4g " + Constants.PIPELINE_BASE_PATH + "GenomeAnalysisTK.3.8.1.0.jar ";

		}
		else 
		{	
			return Constants.PIPELINE_BASE_PATH + "gatk  --java-options \"-Xmx4g\" ";
		}

	}

	/**
	 * getManualPage and getManualLink choose between these two strings as the version segment of
	 * the manual URL; they are mutable public statics, so any change affects every later link.
	 */
	public static String GATK_V4_Latest = "4.1.2.0";
	public static String GATK_V3_Latest = "3.8-0";
	
	/**
	 * Returns both references as one display string with embedded HTML anchors, separated by a
	 * blank line.
	 */
	public static String getCitation() {

		return 	"* The Genome Analysis Toolkit: a MapReduce framework for analyzing next-generation DNA sequencing data "
				+ "McKenna A, Hanna M, Banks E, Sivachenko A, Cibulskis K, Kernytsky A, Garimella K, Altshuler D, Gabriel S, Daly M, "
				+ "DePristo MA, 2010 GENOME RESEARCH 20:1297-303. <a href=\"http://dx.doi.org/10.1101/gr.107524.110\">DOI: 10.1101/gr.107524.110</a>\n"
				+ "\n"
				+ "* A framework for variation discovery and genotyping using next-generation DNA sequencing data "
				+ "DePristo M, Banks E, Poplin R, Garimella K, Maguire J, Hartl C, Philippakis A, del Angel G, Rivas MA, Hanna M, "
				+ "McKenna A, Fennell T, Kernytsky A, Sivachenko A, Cibulskis K, Gabriel S, Altshuler D, Daly M, 2011 NATURE GENETICS "
				+ "43:491-498. <a href=\"http://dx.doi.org/10.1038/ng.806\">DOI: 10.1038/ng.806</a>";
	}

	/**
	 * Adds two structured publications to the given descriptor and returns nothing; each call adds
	 * them again, so calling it twice on one descriptor adds four entries.
	 */
	public static void getCitation(JobDescriptor jobDesc) {

		

		jobDesc.addPublication(new Publication()
		.setAuthers("McKenna, A., Hanna, M., Banks, E., Sivachenko, A., Cibulskis, K., Kernytsky, A., "
				+ "Garimella, K., Altshuler, D., Gabriel, S., Daly, M. and DePristo, M.A.")
		.setTitle("The Genome Analysis Toolkit: a MapReduce framework for analyzing next-generation DNA sequencing data")
		.setJournal("Genome research").setVolume(20).setIssue(9).setYear(2010).setPages("1297-1303").setDOI("10.1101/gr.107524.110")
		.setPubmed("20644199"));
		

		jobDesc.addPublication(new Publication()
		.setAuthers("DePristo, M.A., Banks, E., Poplin, R., Garimella, K.V., Maguire, J.R., Hartl, C., "
				+ "Philippakis, A.A., Del Angel, G., Rivas, M.A., Hanna, M. and McKenna, A.")
		.setTitle("A framework for variation discovery and genotyping using next-generation DNA sequencing data")
		.setJournal("Nature genetics").setVolume(43).setIssue(5).setYear(2011).setPages("491-498").setDOI("10.1038/ng.806")
		.setPubmed("21478889"));
	}

	/**
	 * Builds a new Publication on every call and does not attach it; the caller decides which
	 * descriptor receives it.
	 */
	public static Publication getCitationNBT2514() {
		return new Publication()
				.setAuthers("Cibulskis, K., Lawrence, M.S., Carter, S.L., Sivachenko, A., Jaffe, D., "
						+ "Sougnez, C., Gabriel, S., Meyerson, M., Lander, E.S. and Getz, G.")
				.setTitle("Sensitive detection of somatic point mutations in impure and heterogeneous cancer samples")
				.setJournal("Nature biotechnology").setVolume(31).setIssue(3).setYear(2013).setPages("213-219")
				.setDOI("10.1038/nbt.2514").setPubmed("23396013");
	}

	/**
	 * Places the caller's text after the shared references, separated by one blank line.
	 */
	public static String getCitation(String extCite) {
		return getCitation() + "\n\n" + extCite;
	}
	
	public static String getManualPage(String toolName, String page)
	{
		return getManualPage(toolName, page, 4);
	}

	/**
	 * Version 3 selects GATK_V3_Latest as the path segment and any other value selects
	 * GATK_V4_Latest; for example, version 3 with page "x.php" yields the tooldocs path with
	 * GATK_V3_Latest followed by "/x.php". The anchor text is the tool name.
	 */
	public static String getManualPage(String toolName, String page, int gatkVersion)
	{
		String vStr = GATK_V4_Latest;
		if (gatkVersion == 3)
			vStr = GATK_V3_Latest;
		
		return "Manual : <a href=\"https://software.broadinstitute.org/gatk/documentation/tooldocs/"+vStr+"/"
				+page+"\">"+toolName+"</a>";
	}
	
	public static JobLink getManualLink(String toolName, String page)
	{
		return getManualLink(toolName,  page, 4);
	}
	
	/**
	 * Uses the same version rule as getManualPage, but returns a JobLink of type Manual instead of
	 * an HTML string.
	 */
	public static JobLink getManualLink(String toolName, String page, int gatkVersion)
	{
		
		String vStr = GATK_V4_Latest;
		if (gatkVersion == 3)
			vStr = GATK_V3_Latest;
		
		return new JobLink().setTitle(toolName).setUrl("https://software.broadinstitute.org/gatk/documentation/tooldocs/"+vStr+"/"
				+page).setType(JobLink.LinkType.Manual);
	}

	/**
	 * Sets the descriptor's tool group to "gatk".
	 */
	public static void addToolGroup(JobDescriptor jobDesc) {
		jobDesc.setToolGroup("gatk");

	}

	/**
	 * Appends Bash that does nothing when the reference variable is empty. Otherwise it creates
	 * "<fasta>.fai" with samtools faidx when it is missing. It then derives the dictionary name
	 * with ${var%.*}, which removes the last extension: "/data/hg38.fa" gives "/data/hg38.dict"
	 * and "ref.fa.gz" gives "ref.fa.dict". If that file is missing, Picard
	 * CreateSequenceDictionary builds it. Each creation step first logs a warning and runs tracked
	 * against the fasta path.
	 */
	public static void checkPrepareReference(StringBuilder builder, JobVariable refFileVar) {
		builder.append(BashHelper.If(BashConditions.notEmptyStr(refFileVar)).Then(new StringBuilder()
				.append(BashHelper.If(BashConditions.fileNotExist(refFileVar.$() + ".fai")).Then(new StringBuilder()
						.append(Tracking.trackLogWarning("Index file " + refFileVar.$() + ".fai"
								+ " for the reference fasta file does not exit. Will create one"))
						.append("\n")
						.append(BashHelper.command_withTrack(refFileVar.$(),
								Constants.PIPELINE_BASE_PATH + "samtools faidx " + refFileVar.$(),
								"Building fasta index"))
						.toString()))
				// the sequence dictionary sits next to the fasta, with its extension replaced by .dict
				.append(BashHelper.assign("refDictFileName",
						"${" + refFileVar.getBashVarName() + "%.*}.dict"))
				.append(BashHelper.If(BashConditions.fileNotExist("${refDictFileName}")).Then(new StringBuilder()
						.append(Tracking
								.trackLogWarning(
										"Sequence Dictionary file ${refDictFileName} for the reference fasta file does not exit. Will create one"))
						.append("\n")
						.append(BashHelper.command_withTrack(refFileVar.$(),
								Constants.PIPELINE_PICARD_EXE + "  CreateSequenceDictionary R=" + refFileVar.$(),
								"Picard  CreateSequenceDictionary"))
						.toString()))
				.toString()));

	}

	public static void checkPrepareKnownSitesIndex(StringBuilder builder, FilesVariable knownSitesVar) {
		
		builder.append(BashHelper.Batcher_noLog(knownSitesVar,
				new StringBuilder()
						// plain VCFs are indexed as .idx, bgzipped ones as .tbi
						.append("vcfIndexFile=\"${_inputFile}.idx\"\n")
						.append("[ \"${_inputFile: -3}\" == \".gz\" ] &&  vcfIndexFile=\"${_inputFile}.tbi\"\n")
						.append(BashHelper.If(BashConditions.fileNotExist("${vcfIndexFile}")).Then(new StringBuilder()
								.append(Tracking.trackLogWarning(
										"Index file for the VCF file ${_inputFile}.tbi, does not exit. Will create one"))
								.append("\n")
								.append(BashHelper.command_withTrack("${_inputFile}",
										getGATKCmdPrefix("IndexFeatureFile")+getTmpOption()+" -F ${_inputFile}",
										"gatk IndexFeatureFile"))
								.toString()))
						.toString(),
				true));
	}

	
	/**
	 * The reference descriptor is required and maps to "-R"; checkPrepareReference expects the
	 * same fasta variable.
	 */
	public static VariableDescriptor createReferenceVar() {
		VariableDescriptor varReferenceFasta = VariableDescriptor.createDescriptorFor(
				VariantAnaylsisVariableBag.INPUT_REF_FASTA, VariableType.File, VariableRole.Input);
		varReferenceFasta.isRequired = true;

		varReferenceFasta.setVariableName("Input Reference fasta file");
		varReferenceFasta.setShortHelpMsg("Drag an Reference fasta file");
		varReferenceFasta.setHelpMsg("Reference fasta file.");
		varReferenceFasta.setCommandParamater("-R");
		return varReferenceFasta;
	}

	/**
	 * The only restriction on accepted input files is the BAM format; no command switch is set
	 * here.
	 */
	public static VariableDescriptor createInputBamFilesVar() {

		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
				VariantAnaylsisVariableBag.INPUT_BAM_FILES, VariableType.Files, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input Bam Files");
		varReadInputFile.setHelpMsg("Input Bam Files.");

		varReadInputFile.addAcceptedFileFormat("BAM");

		return varReadInputFile;
	}
	
	/**
	 * Uses the literal name "TUMOR_BAM" rather than a key from the variable bag and is marked
	 * required.
	 */
	public static VariableDescriptor createInputTumorBamFilesVar() {

		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
				"TUMOR_BAM", VariableType.Files, VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input Tumor Bam Files");
		varReadInputFile.setHelpMsg("Input Tumor Bam Files.");

		varReadInputFile.addAcceptedFileFormat("BAM");

		return varReadInputFile;
	}
	
	/**
	 * Unlike the tumor variant, this descriptor does not set isRequired.
	 */
	public static VariableDescriptor createInputNormalBamFilesVar() {

		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
				"NORMAL_BAM", VariableType.Files, VariableRole.Input);
		
		varReadInputFile.setVariableName("Input Normal Bam Files");
		varReadInputFile.setHelpMsg("Input Normal Bam Files.");

		varReadInputFile.addAcceptedFileFormat("BAM");

		return varReadInputFile;
	}

	/**
	 * Accepts both plain and gzipped VCF, matching the two index cases handled by
	 * checkPrepareKnownSitesIndex. The Repeat merge strategy is set for the list passed to
	 * --known-sites.
	 */
	public static VariableDescriptor createKnownSitesVar() {

		FilesVariableDescriptor varKnownSites = VariableDescriptor.Files("INPUT_KNOWN_SITES",
				VariableRole.Input);
		varKnownSites.isRequired = true;

		varKnownSites.setVariableName("Known sites files");
		varKnownSites.setHelpMsg("An optional known sites vcf files");
		varKnownSites.setCommandParamater("--known-sites");
		varKnownSites.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);

		varKnownSites.addAcceptedFileFormat("VCF");
		varKnownSites.addAcceptedFileFormat("VCF.GZ");

		return varKnownSites;
	}
	
	
	/**
	 * Adds the OQ switch directly rather than through optionToAction, so addRules never attaches
	 * rules to it and it always lands in GATK_COMMON_OPTIONAL.
	 */
	public static void createSharedOptions(JobDescriptor jobDesc) {

		// Parameters related to Shared Options
		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked,
				VariableRole.Option);
		optionalVar.setVariableName("Use the base quality scores from the OQ tag");
		optionalVar.setHelpMsg("Use the base quality scores from the OQ tag");
		optionalVar.setCommandParamater("-OQ");
		optionalVar.setCommandParamaterAlt("--use-original-qualities");
		
		
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);

		jobDesc.addVariable(optionalVar);

	}
	
	
	/**
	 * Wraps the single key in an array and keeps the caller's group.
	 */
	public static void createSharedOptions(JobDescriptor jobDesc, String key, String sharedVarGroup) {
		createSharedOptions(jobDesc, new String[] {key}, sharedVarGroup);
	}
	
	/**
	 * Single-key form placed in the default common group.
	 */
	public static void createSharedOptions(JobDescriptor jobDesc, String key) {
		createSharedOptions(jobDesc,new String[]{key}, GATK_COMMON_OPTIONAL);
	}

	/**
	 * Array form placed in the default common group.
	 */
	public static void createSharedOptions(JobDescriptor jobDesc, String [] keys) {	
		createSharedOptions(jobDesc, keys, GATK_COMMON_OPTIONAL);
	}
	
	/**
	 * Keys are processed in array order. A key with no entry in optionToAction is skipped without
	 * error, and a duplicate key adds a second descriptor each time it appears. A new descriptor
	 * is built on every call, so descriptors are never shared between jobs. The read-filter key
	 * also adds the two ambiguous-base parameters to the same group, which the read-filter rules
	 * later look up by switch.
	 */
	public static void createSharedOptions(JobDescriptor jobDesc, String [] keys, String sharedVarGroup) {
				
		
		VariableDescriptor optionalVar = null;
		for (String key: keys) {
			// Resetting the variable on each pass keeps a skipped key from adding the previous
			// key's descriptor again.
			optionalVar = null;
			if (optionToAction.containsKey(key)) {
				optionalVar = optionToAction.get(key).createOption();
				optionalVar.setVariableGroup(sharedVarGroup);
			}
			if (optionalVar != null) {
				jobDesc.addVariable(optionalVar);
				if (key.equals(GATKHelper.GATK_OPTION_SWITCH_READ_FILTER))
				{
					addAllReadFilterParameters(jobDesc, sharedVarGroup);
				}
			}
		}
		
	}


	
	/**
	 * Visits every registered switch in HashMap order, which is unspecified, and adds rules only
	 * for switches the job already has as variables. For this reason it belongs after the job's
	 * variables exist, meaning after createSharedOptions has added them to the descriptor.
	 */
	public static void addRules(WorkflowJob job) {
		// handle rules for the options
				for (String key : optionToAction.keySet()) {
					if (job.getVariableByCMDSwitch(key) != null) {
						optionToAction.get(key).addRules(job);
					}
				}
		
	}
	
	/**
	 * Pairs the creation of an option descriptor with the rules that option needs once it is
	 * present in a job.
	 */
	interface CreateOptionCallBack {
		public VariableDescriptor createOption();
		public void addRules(WorkflowJob job);
	}
	
	/**
	 * Supplies an empty addRules, so options without dependencies only have to implement
	 * createOption.
	 */
	abstract static class NoRulesCreateOptionCallBack implements CreateOptionCallBack {
		@Override
		public void addRules(WorkflowJob job) {
			
		}

	}
	// command switch -> factory of the matching option descriptor and its rules
	private static HashMap<String , CreateOptionCallBack> optionToAction = new HashMap<String, CreateOptionCallBack>();
	
	/**
	 * Static initialisers run in textual order, so the map declared above must come before the
	 * first block. Each switch field must also come before the block that uses it; these fields
	 * are not final constants, so they would still be null when the block runs.
	 */
	public static String GATK_OPTION_SWITCH_CREATE_BAM_INDEX = "-OBI";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_CREATE_BAM_INDEX, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionCreateBamIndex();
			}
			});
	}
	
	public static String GATK_OPTION_SWITCH_CREATE_BAM_MD5 = "-OBM";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_CREATE_BAM_MD5, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionCreateBAMMD5();
			}
			});
	}
	
	public static String GATK_OPTION_SWITCH_CREATE_VCF_INDEX = "-OVI";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_CREATE_VCF_INDEX, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionCreateVCFIndex();
			}
		});
	}
	
	
	public static String GATK_OPTION_SWITCH_CREATE_VCF_MD5 = "-OVM";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_CREATE_VCF_MD5, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionCreateVCFMD5();
			}
			});
	}
	
	public static String GATK_OPTION_SWITCH_INTERVALS = "-L";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_INTERVALS, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionInterval();
			}
		});
	}
	
	public static String GATK_OPTION_SWITCH_INTERVALS_PADDING = "-ip";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_INTERVALS_PADDING, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionIntervalPadding();
			}
			});
	}
	
	public static String GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE = "-imr";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionIntervalMergingRule();
			}
			});
	}
	
	public static String GATK_OPTION_SWITCH_INTERVALS_SET_RULE = "-isr";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_INTERVALS_SET_RULE, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionIntervalSetRule();
			}
			});
	}
	
	public static String GATK_OPTION_SWITCH_EXCLUDE_INTERVALS = "-XL";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_EXCLUDE_INTERVALS, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionExcludeIntervals();
			}
			});
	}
	
	
	public static String GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING = "-ixp";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionIntervalExclusionPadding();
			}	
			});
	}
	
	public static String GATK_OPTION_SWITCH_LENIENT = "-LE";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_LENIENT, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionLenient();
			}		
			});
	}
	
	public static String GATK_OPTION_SWITCH_DISABLE_TOOL_DEFAULT_READ_FILTERS = "--disable-tool-default-read-filters";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_DISABLE_TOOL_DEFAULT_READ_FILTERS, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionDisableToolDefaultReadFilters();
			}		
			});
	}
	
	public static String GATK_OPTION_SWITCH_GATK_CONFIG_FILE = "--gatk-config-file";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_GATK_CONFIG_FILE, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionGatkConfigFile();
			}		
			});
	}
	
	public static String GATK_OPTION_SWITCH_ARGUMENTS_FILE = "--arguments_file";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_ARGUMENTS_FILE, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionArgumentsFile();
			}		
			});
	}
	
	
	/**
	 * The read-filter entry is the only one with its own addRules; its createSharedOptions path
	 * also adds the ambiguous-base parameters.
	 */
	public static String GATK_OPTION_SWITCH_READ_FILTER = "-RF";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_READ_FILTER, new CreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionReadFilters();
			}	
			
			// Looks up each involved variable by command switch on the job, so the switches here
			// must match those set in addAllReadFilterParameters and createOptionReadFilters.
			@Override
			public void addRules(WorkflowJob job) {

				// This value must match the read-filter option value written in the
				// readFiltersList resource for the EqualTo conditions to match.
				String READ_FILTER_AmbiguousBaseReadFilter = "AmbiguousBaseReadFilter";

				// the ambiguous-base parameters are only enabled with their filter and exclude each other
				new VariablesRule(job.getVariableByCMDSwitch(GATK_OPTION_SWITCH_READ_FILTER),
						 job.getVariableByCMDSwitch("--ambig-filter-bases"), Condition.EqualTo,
						  Action.Enable, READ_FILTER_AmbiguousBaseReadFilter,true);
				new VariablesRule(job.getVariableByCMDSwitch(GATK_OPTION_SWITCH_READ_FILTER),
						 job.getVariableByCMDSwitch("--ambig-filter-frac"), Condition.EqualTo,
						  Action.Enable, READ_FILTER_AmbiguousBaseReadFilter, true);
				
				// Each ambiguous-base parameter is the source of a NotEqualTo rule with an empty
				// value and a Reset action aimed at the other parameter, pairing them in both
				// directions.
				new VariablesRule(job.getVariableByCMDSwitch("--ambig-filter-bases"),
						 job.getVariableByCMDSwitch("--ambig-filter-frac"), Condition.NotEqualTo,
						  Action.Reset, "");
				new VariablesRule(job.getVariableByCMDSwitch("--ambig-filter-frac"),
						 job.getVariableByCMDSwitch("--ambig-filter-bases"), Condition.NotEqualTo,
						  Action.Reset, "");
				
			
			}	
			});
	}
	
	public static String GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY = "-VS";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionReadValidationStringency();
			}		
			});
	}
	
	public static String GATK_OPTION_SWITCH_ANNOTATION = "-A";
	static {
		optionToAction.put(GATK_OPTION_SWITCH_ANNOTATION, new NoRulesCreateOptionCallBack() {
			@Override
			public VariableDescriptor createOption() {
				return createOptionAnnotation();
			}		
			});
	}
	
	/**
	 * A Checked option with both short and long switches. The flag-style options below follow the
	 * same shape and differ only in text and switch.
	 */
	public static VariableDescriptor createOptionCreateBamIndex() {
		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Create a BAM/CRAM index when writing a coordinate-sorted BAM/CRAM file");
		optionalVar.setHelpMsg("Create a BAM/CRAM index when writing a coordinate-sorted BAM/CRAM file");
		optionalVar.setCommandParamater(GATK_OPTION_SWITCH_CREATE_BAM_INDEX);
		optionalVar.setCommandParamaterAlt("--create-output-bam-index");
		
		
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);
		return optionalVar;
	}
	
	
	/**
	 * Checked option that requests an MD5 digest for each BAM/SAM/CRAM output; it has both a short
	 * and a long switch.
	 */
	public static VariableDescriptor createOptionCreateBAMMD5() {
		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Create a MD5 digest for any BAM/SAM/CRAM file created");
		optionalVar.setHelpMsg("Create a MD5 digest for any BAM/SAM/CRAM file created");
		optionalVar.setCommandParamater(GATK_OPTION_SWITCH_CREATE_BAM_MD5);
		optionalVar.setCommandParamaterAlt("--create-output-bam-md5");
		
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);
		return optionalVar;
	}
	
	/**
	 * Checked option that requests an index for each coordinate-sorted VCF output; it has both a
	 * short and a long switch.
	 */
	public static VariableDescriptor createOptionCreateVCFIndex() {
		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("If true, create a VCF index when writing a coordinate-sorted VCF file");
		optionalVar.setHelpMsg("If true, create a VCF index when writing a coordinate-sorted VCF file");
		optionalVar.setCommandParamater(GATK_OPTION_SWITCH_CREATE_VCF_INDEX);
		optionalVar.setCommandParamaterAlt("--create-output-variant-index");
		
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);
		return optionalVar;
	}
	
	
	/**
	 * Checked option that requests an MD5 digest for each VCF output; it has both a short and a
	 * long switch.
	 */
	public static VariableDescriptor createOptionCreateVCFMD5() {
		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("If true, create a a MD5 digest any VCF file created");
		optionalVar.setHelpMsg("If true, create a a MD5 digest any VCF file created");
		optionalVar.setCommandParamater(GATK_OPTION_SWITCH_CREATE_VCF_MD5);
		optionalVar.setCommandParamaterAlt("--create-output-variant-md5");
		
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);
		return optionalVar;
	}
	
	
	/**
	 * The cast relies on the Files descriptor implementing IListVariableDescriptor; any other type
	 * would throw ClassCastException here. Repeat is set so a list of several intervals is handled
	 * under that merge mode.
	 */
	public static VariableDescriptor createOptionInterval() {
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Files,
				VariableDescriptor.VariableRole.Option);

		optionVar.setVariableName("Intervals");
		optionVar.setHelpMsg("One or more genomic intervals over which to operate");
		optionVar.setCommandParamater(GATK_OPTION_SWITCH_INTERVALS);
		optionVar.setCommandParamaterAlt("--intervals");
		((IListVariableDescriptor)optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
		optionVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);		
		
		return optionVar;
	}
	
	

	/**
	 * An Int option with no range check here; the help text shows the effect, for example 20 turns
	 * "1:100" into "1:80-120".
	 */
	public static VariableDescriptor createOptionIntervalPadding() {
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
				VariableDescriptor.VariableRole.Option);

		optionVar.setVariableName("Interval Padding");
		optionVar.setHelpMsg(
				"Amount of padding (in bp) to add to each interval you are including" + "" +
						"Use this to add padding to the intervals specified using -L. For example, " + 
						"'-L 1:100' with a padding value of 20 would turn into '-L 1:80-120'. This is typically " + 
						"used to add padding around targets when analyzing exomes.");
		optionVar.setCommandParamater(GATK_OPTION_SWITCH_INTERVALS_PADDING);
		optionVar.setCommandParamaterAlt("--interval-padding");
		optionVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);		
		
		return optionVar;
	}
	
	/**
	 * A selection list limited to the two values ALL and OVERLAPPING_ONLY.
	 */
	public static VariableDescriptor createOptionIntervalMergingRule() {
		SelectionListVariableDescriptor optionVar = VariableDescriptor.SelectionList("auto", 
				VariableDescriptor.VariableRole.Option);

		optionVar.setVariableName("Interval Merging Rule");
		optionVar.setShortHelpMsg("Interval merging rule for abutting intervals");
		optionVar.setHelpMsg(
				"Interval merging rule for abutting intervals" + "" +
						"By default, the program merges abutting intervals (i.e. intervals that are " +
						"directly side-by-side but do not actually overlap) into a single continuous interval. " +
						"However you can change this behavior if you want them to be treated as separate intervals " +
						"instead. ");
		optionVar.addOptionValue("ALL"); 
		optionVar.addOptionValue("OVERLAPPING_ONLY");
		optionVar.setCommandParamater(GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE);
		optionVar.setCommandParamaterAlt("--interval-merging-rule");
		optionVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);		
		
		
		return optionVar;
	} 
	
	/**
	 * A selection list with UNION and INTERSECTION; the help text notes that the rule applies to
	 * -L only.
	 */
	public static VariableDescriptor createOptionIntervalSetRule(){
		SelectionListVariableDescriptor optionVar = VariableDescriptor.SelectionList("auto", 
				VariableDescriptor.VariableRole.Option);

		optionVar.setVariableName("Interval Set Rule");
		optionVar.setShortHelpMsg("Set merging approach to use for combining interval inputs");
		optionVar.setHelpMsg(
				"Set merging approach to use for combining interval inputs" + " " +
						"By default, the program will take the UNION of all intervals specified using " +
						"-L and/or -XL. However, you can change this setting for -L, for example if you want " +
						"to take the INTERSECTION of the sets instead. E.g. to perform the analysis only on " +
						"chromosome 1 exomes, you could specify -L exomes.intervals -L 1 --interval-set-rule " +
						"INTERSECTION. However, it is not possible to modify the merging approach for intervals " + 
						"passed using -XL (they will always be merged using UNION). Note that if you specify both " +
						"-L and -XL, the -XL interval set will be subtracted from the -L interval set.");
		optionVar.addOptionValue("UNION"); 
		optionVar.addOptionValue("INTERSECTION");
		optionVar.setCommandParamater(GATK_OPTION_SWITCH_INTERVALS_SET_RULE);
		optionVar.setCommandParamaterAlt("--interval-set-rule");
		optionVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);		
		
		
		return optionVar;
	}
	
	/**
	 * Built like createOptionInterval, including the list cast and the Repeat strategy, but with
	 * the exclusion switches.
	 */
	public static VariableDescriptor createOptionExcludeIntervals(){
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Files,
				VariableDescriptor.VariableRole.Option);

		optionVar.setVariableName("Exclude Intervals");
		optionVar.setHelpMsg(
				"One or more genomic intervals to exclude from processing" + "" +
						"" +
						"");
		optionVar.setCommandParamater(GATK_OPTION_SWITCH_EXCLUDE_INTERVALS);
		optionVar.setCommandParamaterAlt("--exclude-intervals");
		((IListVariableDescriptor)optionVar).setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
		optionVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);		
		
		
		return optionVar;
	}
	
	/**
	 * An Int option with the exclusion-padding switches; unlike the inclusion padding, its help
	 * text has no example.
	 */
	public static VariableDescriptor createOptionIntervalExclusionPadding(){
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,
				VariableDescriptor.VariableRole.Option);

		optionVar.setVariableName("Interval Exclusion Padding");
		optionVar.setHelpMsg(
				"Amount of padding (in bp) to add to each interval you are excluding." + "" +
						"" +
						"");
		optionVar.setCommandParamater(GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING);
		optionVar.setCommandParamaterAlt("--interval-exclusion-padding");		
		optionVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);		
		
		
		return optionVar;
	}
	/**
	 * Checked option for lenient VCF processing, with both a short and a long switch.
	 */
	public static VariableDescriptor createOptionLenient() {
		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Lenient processing of VCF files");
		optionalVar.setHelpMsg("Lenient processing of VCF files");
		optionalVar.setCommandParamater(GATK_OPTION_SWITCH_LENIENT);
		optionalVar.setCommandParamaterAlt("--lenient");
		
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);
		return optionalVar;
	}
	/**
	 * Sets only the long switch, because no alternative form is set for this flag.
	 */
	public static VariableDescriptor createOptionDisableToolDefaultReadFilters() {
		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Disable all tool default read filters");
		optionalVar.setHelpMsg("Disable all tool default read filters (WARNING: many tools will not function correctly without their default read filters on)");
		optionalVar.setCommandParamater(GATK_OPTION_SWITCH_DISABLE_TOOL_DEFAULT_READ_FILTERS);
				
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);
		return optionalVar;
	}
	
	/**
	 * A single-file option whose primary and alternative switches are the same string.
	 */
	public static VariableDescriptor createOptionGatkConfigFile() {
		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("A configuration file to use with the GATK");
		optionalVar.setHelpMsg("A configuration file to use with the GATK");		
		optionalVar.setCommandParamater(GATK_OPTION_SWITCH_GATK_CONFIG_FILE);
		optionalVar.setCommandParamaterAlt("--gatk-config-file");
				
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);
		return optionalVar;
	}
	
	/**
	 * A single-file option, again with identical primary and alternative switches.
	 */
	public static VariableDescriptor createOptionArgumentsFile() {
		VariableDescriptor optionalVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File,
				VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Arguments file to add to the command line");
		optionalVar.setHelpMsg("Arguments file to add to the command line");		
		optionalVar.setCommandParamater(GATK_OPTION_SWITCH_ARGUMENTS_FILE);
		optionalVar.setCommandParamaterAlt("--arguments_file");
				
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);
		return optionalVar;
	}
	
	
	/**
	 * Option values come from the gatk "readFiltersList" job resource, which is loaded through
	 * this class's class loader each time the method runs.
	 */
	public static VariableDescriptor createOptionReadFilters() {
		MultiSelectionListVariableDescriptor optionalVar = VariableDescriptor
				.MultiSelectionList("auto", VariableRole.Option);

		optionalVar.setVariableName("Read filters to be applied before analysis");
		optionalVar.setHelpMsg("Read filters to be applied before analysis");

		// each resource line is either "value\tlabel\tdescription" or a bare value
		List<String> lines = WorkflowJob.loadJobResource("gatk", "readFiltersList",
				GATKHelper.class.getClassLoader());

		for (String line : lines) {
			if (line.isEmpty())
				continue;
			// A line with three or more tab fields gives value, label and description, and extra
			// fields are ignored. With fewer fields, the whole trimmed line becomes the value, so
			// "MappingQualityReadFilter" is added as a bare value.
			String[] tokens = line.split("\t");
			if (tokens.length >= 3)
				optionalVar.addOptionValue(tokens[0], tokens[1], tokens[2]);
			else
				optionalVar.addOptionValue(line.trim());
		}
		// Repeat is set for the list of selected filters passed to the read-filter switch.
		optionalVar.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
		
		optionalVar.setCommandParamater(GATK_OPTION_SWITCH_READ_FILTER);
		optionalVar.setCommandParamaterAlt("--read-filter");
		
		
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);
		return optionalVar;
	}
	
	/**
	 * Package-private and called only from createSharedOptions when the read-filter key is
	 * requested. It adds an Int and a Double option with no alternative switches. Their switch
	 * strings are the ones the read-filter addRules looks up, so renaming one here without
	 * changing the other makes those lookups fail.
	 */
	static void addAllReadFilterParameters(JobDescriptor jobDesc, String sharedVarsGroup) {
		VariableDescriptor varOptions = null;
		
		varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		varOptions.setVariableName("Threshold number of ambiguous bases [AmbiguousBaseReadFilter parameter]");
		varOptions.setHelpMsg(
				"Threshold number of ambiguous bases [AmbiguousBaseReadFilter parameter]. "
						+ "If null, uses threshold fraction; otherwise, overrides threshold fraction. "
						+ "This argument cannot be used at the same time as ambig-filter-frac. " + "Default null");
		varOptions.setVariableGroup(sharedVarsGroup);
		varOptions.setCommandParamater("--ambig-filter-bases");
		jobDesc.addVariable(varOptions);
			
		varOptions = VariableDescriptor.createDescriptorFor("auto", VariableType.Double, VariableRole.Option);
		varOptions.setVariableName("Threshold fraction of ambiguous bases [AmbiguousBaseReadFilter]");
		varOptions.setHelpMsg(
				"Threshold fraction of ambiguous bases [AmbiguousBaseReadFilter parameter]. "
						+ "This argument cannot be used at the same time as ambig-filter-bases. " + "Default 0.05");
		varOptions.setVariableGroup(sharedVarsGroup);
		varOptions.setCommandParamater("--ambig-filter-frac");
		jobDesc.addVariable(varOptions);
	}
	
	/**
	 * A selection list of STRICT, LENIENT and SILENT with no default set here.
	 */
	public static VariableDescriptor createOptionReadValidationStringency() {
		SelectionListVariableDescriptor optionalVar = VariableDescriptor.SelectionList("auto",VariableRole.Option);
		optionalVar.setVariableName("Validation stringency for all SAM/BAM/CRAM/SRA files");
		optionalVar.setHelpMsg("Validation stringency for all SAM/BAM/CRAM/SRA files read by this program. "
				+ "The default stringency value SILENT can improve performance when processing a BAM file in which "
				+ "variable-length data (read, qualities, tags) do not otherwise need to be decoded.");		
		optionalVar.addOptionValue("STRICT");
		optionalVar.addOptionValue("LENIENT");
		optionalVar.addOptionValue("SILENT");
		
		optionalVar.setCommandParamater(GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY);
		optionalVar.setCommandParamaterAlt("--read-validation-stringency");
				
		
		
		
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);
		return optionalVar;
	}
	
	/**
	 * Same construction as the read-filter list, but reads the "annotationList" resource and uses
	 * the annotation switches.
	 */
	public static VariableDescriptor createOptionAnnotation() {
		MultiSelectionListVariableDescriptor optionalVar = VariableDescriptor
				.MultiSelectionList("auto", VariableRole.Option);

		optionalVar.setVariableName("One or more specific annotations to add to variant calls");
		optionalVar.setHelpMsg("Which annotations to include in variant calls in the output. These supplement " +
				"annotations provided by annotation groups");

		List<String> lines = WorkflowJob.loadJobResource("gatk", "annotationList",
				GATKHelper.class.getClassLoader());

		// Same resource format as the read-filter list: three tab-separated fields, or a bare
		// value. Blank lines are skipped.
		for (String line : lines) {
			if (line.isEmpty())
				continue;
			String[] tokens = line.split("\t");
			if (tokens.length >= 3)
				optionalVar.addOptionValue(tokens[0], tokens[1], tokens[2]);
			else
				optionalVar.addOptionValue(line.trim());
		}

		
		optionalVar.setCommandParamater(GATK_OPTION_SWITCH_ANNOTATION);
		optionalVar.setCommandParamaterAlt("--annotation");
				
		
		
		
		// Repeat is set for the selected annotations, like the read filters.
		optionalVar.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);
		
		optionalVar.setVariableGroup(GATKHelper.GATK_COMMON_OPTIONAL);
		return optionalVar;
	}
	
}
