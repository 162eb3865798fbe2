/*
 * Builds a workflow job that runs two GATK 3 tools on each input BAM: RealignerTargetCreator
 * writes a target-intervals file, then IndelRealigner uses that file to realign the same BAM. The
 * create* methods fill the job descriptor with a reference, input BAMs, optional known sites, two
 * Files outputs and per-tool options. Each option is tagged with the name of the tool it belongs
 * to. generateCommand then emits a bash script in a fixed order: reference preparation, a batch
 * that registers one intervals path and one BAM path per input, a loop running the target creator,
 * and a loop running the realigner. Both tool loops read the output arrays by the input index
 * ${_i}, so the arrays must be filled first.
 */
package com.calvetro.variantseq.jobs.postprocessing.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Reads its configuration only from the descriptor built by the create* overrides, and turns it
 * into script text in generateCommand.
 */
public class IndelLocalRealignmentJob extends ISWFJob {
    public static final String JOB_ID = "realignGATK";
    public static final String JOB_NAME = "Indel Local Realignment";

    /**
     * Key of the intervals output; the FilesVariable looked up under it carries each per-input
     * intervals path from the target-creator step into the realigner's -targetIntervals argument.
     */
    private static final String OUTPUT_TARGET_INTERVALS = "OUTPUT_TARGET_INTERVALS";

    /**
     * Reuses the bag's key names rather than defining job-specific ones, so lookups in
     * generateCommand use the same keys the shared helpers declare.
     */
    public static final String OUTPUT_BAM_FILES = VariantAnaylsisVariableBag.OUTPUT_BAM_FILES;
    public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;

    /**
     * Serves both as the sub-program tag on this tool's options and as the name passed to
     * getOptionParamatersStrAs$ and to the batch helper when its command is built.
     */
    private static final String RealignerTargetCreator = "RealignerTargetCreator";
    private static final String IndelRealigner = "IndelRealigner";

    public IndelLocalRealignmentJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc(
                "Perform Indel realignment using RealignerTargetCreator and IndelRealigner tools.  " +
                        "indel realignment is no longer necessary for variant discovery if you plan to use a variant " +
                        "caller that performs a haplotype assembly step, such as HaplotypeCaller or MuTect2. However " +
                        "it is still required when using legacy callers such as UnifiedGenotyper or the original MuTect.");

        // Both tools are GATK 3 tools, so their pages are in the GATK 3 manual.
        jobDesc.setRef(
                GATKHelper.getCitation(
                        GATKHelper.getManualPage("RealignerTargetCreator","org_broadinstitute_gatk_tools_walkers_indels_RealignerTargetCreator.php", 3) + "\n" +
                                GATKHelper.getManualPage("IndelRealigner","org_broadinstitute_gatk_tools_walkers_indels_IndelRealigner.php", 3)));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
        jobDesc.addVariable(varReadInputFile);

        VariableDescriptor varKnownSites = GATKHelper.createKnownSitesVar();
        // Cleared after the helper creates it, so the job can be configured without a known-sites
        // file.
        varKnownSites.isRequired = false;
        jobDesc.addVariable(varKnownSites);
    }

    @Override
    protected void createOutputs() {
        // Declared under OUTPUT_TARGET_INTERVALS because generateCommand fetches and casts the
        // variable by that key; a different key would leave the lookup without this Files
        // variable.
        VariableDescriptor tatgetIntervalsOutputFiles = VariableDescriptor.createDescriptorFor( OUTPUT_TARGET_INTERVALS, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        tatgetIntervalsOutputFiles.isRequired = true;
        tatgetIntervalsOutputFiles.setVariableName("targetIntervals");
        tatgetIntervalsOutputFiles.setHelpMsg("targetIntervals");
        jobDesc.addVariable(tatgetIntervalsOutputFiles);

        // Declared under the shared OUTPUT_BAM_FILES key, which generateCommand casts to
        // FilesVariable and fills with one realigned BAM path per input.
        VariableDescriptor reAlginedBamOutputFiles = VariableDescriptor.createDescriptorFor( OUTPUT_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        reAlginedBamOutputFiles.isRequired = true;
        reAlginedBamOutputFiles.setVariableName("Realgined Bam Files");
        reAlginedBamOutputFiles.setHelpMsg("Realgined Bam Files");
        jobDesc.addVariable(reAlginedBamOutputFiles);
    }

    @Override
    protected void createOptions() {
        // Passing true adds a variable group named after each tool to every option; the static
        // helpers take the flag so a caller can add the same options without that grouping.
        createOptionsRealignerTargetCreator(jobDesc, true);
        createOptionsIndelRealigner(jobDesc, true);
    }

    protected static void createOptionsIndelRealigner(JobDescriptor jobDesc, boolean setToolGroup) {
        // Each added value pairs a display label with the literal passed after -model, for example
        // "Use Reads" emits USE_READS.
        SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionVarSelectionList.setVariableName("Consensus Determination Model");
        optionVarSelectionList.setShortHelpMsg("Determines how to compute the possible alternate consenses");

        optionVarSelectionList.setHelpMsg("GATK recommend that users run with USE_READS when trying to realign high quality longer read data mapped with "
                + "a gapped aligner; Smith-Waterman is really only necessary when using an ungapped aligner (e.g. MAQ in the case of single-end read data). "
                + "Default is USE_READS ");
        optionVarSelectionList.addOptionValue("Known Only", "KNOWNS_ONLY", "Uses only indels from a provided ROD of known indels.");
        optionVarSelectionList.addOptionValue("Use Reads", "USE_READS", "Additionally uses indels already present in the original alignments of the reads.");
        optionVarSelectionList.addOptionValue("Use SW", "USE_SW", "Additionally uses 'Smith-Waterman' to generate alternate consenses.");
        optionVarSelectionList.setCommandParamater("-model");
        optionVarSelectionList.setCommandParamaterAlt("--consensusDeterminationModel");
        if (setToolGroup) { optionVarSelectionList.setVariableGroup("IndelRealigner"); }
        // Set outside the setToolGroup check, so the option is tied to IndelRealigner even when no
        // display group is assigned.
        optionVarSelectionList.setSubProgName("IndelRealigner");
        jobDesc.addVariable(optionVarSelectionList);


        // Typed as Double so fractional thresholds such as 2.5 can be entered for the LOD option.
        VariableDescriptor  optionVar = VariableDescriptor.createDescriptorFor("auto" ,VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
        optionVar.setVariableName("LOD threshold");
        optionVar.setShortHelpMsg("LOD threshold above which the cleaner will clean");
        optionVar.setHelpMsg("LOD threshold above which the cleaner will cleanThis term is equivalent to \"significance\" "
                + "- i.e. is the improvement significant enough to merit realignment?For low coverage and/or when looking for indels"
                + " with low allele frequency, this number should be smaller.Note that this number should be adjusted based on your particular"
                + " data set. Default is 5.0 ");
        optionVar.setCommandParamater("-LOD");
        optionVar.setCommandParamaterAlt("--LODThresholdForCleaning");
        if (setToolGroup) { optionVar.setVariableGroup("IndelRealigner"); }
        optionVar.setSubProgName("IndelRealigner");
        jobDesc.addVariable(optionVar);
    }

    protected static void createOptionsRealignerTargetCreator(JobDescriptor jobDesc, boolean setToolGroup) {
        // The four RealignerTargetCreator options all follow one pattern: name, help, short and
        // long flag, an optional group, then the tool tag.
        VariableDescriptor  optionVar = VariableDescriptor.createDescriptorFor("auto" ,VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option );
        optionVar.setVariableName("Maximum interval size");
        optionVar.setShortHelpMsg("Maximum interval size; any intervals larger than this value will be dropped");
        optionVar.setHelpMsg("Maximum interval size; any intervals larger than this value will be dropped\n"
                + "Because the realignment algorithm is N^2, allowing too large an interval might take too long to completely realign. Default is 500");
        optionVar.setCommandParamater("-maxInterval");
        optionVar.setCommandParamaterAlt("--maxIntervalSize");
        if (setToolGroup) { optionVar.setVariableGroup("RealignerTargetCreator"); }
        optionVar.setSubProgName("RealignerTargetCreator");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto" ,VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option );
        optionVar.setVariableName("Minimum reads at a locus");
        optionVar.setShortHelpMsg("Minimum reads at a locus to enable using the entropy calculation");
        optionVar.setHelpMsg("Minimum reads at a locus to enable using the entropy calculation. Default is 4");
        optionVar.setCommandParamater("-minReads");
        optionVar.setCommandParamaterAlt("--minReadsAtLocus");
        if (setToolGroup) { optionVar.setVariableGroup("RealignerTargetCreator"); }
        optionVar.setSubProgName("RealignerTargetCreator");
        jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor("auto" ,VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
        optionVar.setVariableName("Fraction of base qualities needing to mismatch");
        optionVar.setShortHelpMsg("Fraction of base qualities needing to mismatch for a position to have high entropy");
        optionVar.setHelpMsg("Fraction of base qualities needing to mismatch for a position to have high entropy\n"
                + "To disable this behavior, set this value to <= 0 or > 1. This feature is really only necessary when using an ungapped aligner (e.g. MAQ in the "
                + "case of single-end read data) and should be used in conjunction with '--model USE_SW' in the IndelRealigner. Default is 0.0 ");
        optionVar.setCommandParamater("-mismatch");
        optionVar.setCommandParamaterAlt("--mismatchFraction");
        if (setToolGroup) { optionVar.setVariableGroup("RealignerTargetCreator"); }
        optionVar.setSubProgName("RealignerTargetCreator");
        jobDesc.addVariable(optionVar);

        // Built through the typed Int factory because that type exposes setMinValue, which the
        // generic descriptors above are not given.
        IntVariableDescriptor optionVarInt = VariableDescriptor.Int("auto", VariableDescriptor.VariableRole.Option);
        optionVarInt.setVariableName("Window size for calculating entropy or SNP clusters");
        optionVarInt.setShortHelpMsg("Window size for calculating entropy or SNP clusters");
        optionVarInt.setHelpMsg("window size for calculating entropy or SNP clusters\n"
                + "Any two SNP calls and/or high entropy positions are considered clustered when they occur no more than this many basepairs apart. Must be > 1. Default is 10");
        optionVarInt.setCommandParamater("-window");
        optionVarInt.setCommandParamaterAlt("--windowSize");
        // A lower bound of 2 matches the help text's "> 1" for whole numbers: 1 falls below the
        // bound, 2 meets it.
        optionVarInt.setMinValue(2d);
        if (setToolGroup) { optionVarInt.setVariableGroup("RealignerTargetCreator"); }
        optionVarInt.setSubProgName("RealignerTargetCreator");
        jobDesc.addVariable(optionVarInt);
    }

    /**
     * No rules are defined, so no option depends on another, for example -mismatch on -model
     * USE_SW.
     */
    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {

        // Passing 3 selects the GATK 3 form of the launcher, where the tool is named with -T
        // rather than as a positional word.
        String cmdPrefixRealignerTargetCreator =  GATKHelper.getGATKCmdPrefix( 3 ) + " -T RealignerTargetCreator " ;
        String cmdPrefixIndelRealigner =  GATKHelper.getGATKCmdPrefix( 3 ) + " -T IndelRealigner " ;

        // The casts assume both variables are Files variables; createInputs and createOutputs
        // declare them with the matching keys.
        FilesVariable  inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FilesVariable  outTargetsFilesVar = (FilesVariable)   getVariable(OUTPUT_TARGET_INTERVALS);
        FilesVariable  outBamFilesVar = (FilesVariable)   getVariable(OUTPUT_BAM_FILES);

        // The reference is fetched by the bag key instead of a local constant, since createInputs
        // adds it through a shared helper.
        JobVariable refFileVar =  getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);

        // Emitted before any tool command so both GATK steps run after the reference preparation
        // in the script.
        GATKHelper.checkPrepareReference(builder, refFileVar);

        // Register the per-input output paths for the intervals and realigned BAM files
        builder.append(
                BashHelper.Batcher_noLog(inputBamFilesVar,
                        st(BashHelper.arrayAdd(outTargetsFilesVar, "${outputFolder}/${inputFileBaseName}.intervals"))+
                                st(BashHelper.arrayAdd(outBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam")),
                        true));

        // First create the target intervals, then realign each BAM against them
        builder.append(
                BashHelper.BatcherParallelSingleton(inputBamFilesVar, "",
                        cmdPrefixRealignerTargetCreator +
                                getOptionParamatersStrAs$() +
                                getOptionParamatersStrAs$(RealignerTargetCreator) +
                                "-I ${_inputFile}  -o "+ outTargetsFilesVar.$("${_i}")
                        , RealignerTargetCreator));

        // Placed after the target-creator loop. Input ${_i} reads its intervals from the same
        // index, so input 3's BAM is realigned only against the intervals made from input 3 and
        // written to BAM entry 3. The no-argument getOptionParamatersStrAs$ is appended to both
        // tools, while the named call adds only IndelRealigner's options.
        builder.append(
                BashHelper.BatcherParallelSingleton(inputBamFilesVar, "",
                        cmdPrefixIndelRealigner + getOptionParamatersStrAs$()+
                                getOptionParamatersStrAs$(IndelRealigner)+
                                "-I ${_inputFile}  -targetIntervals "+ outTargetsFilesVar.$("${_i}")+" -o "+ outBamFilesVar.$("${_i}")
                        , IndelRealigner));
    }
}
