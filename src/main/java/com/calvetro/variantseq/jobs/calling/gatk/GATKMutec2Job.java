/*
 * Describes the Mutect2 somatic caller as a workflow job and turns its settings into a bash
 * script. The constructor fills in the job descriptor's group, description and citation.
 * createInputs, createOutputs and createOptions add variable descriptors to that descriptor,
 * createRules ties the tumor-only switch to the BAM inputs, and generateCommand reads the
 * variables back through getVariable using the key constants. The script prepares the reference
 * first, then runs one Mutect2 command per tumor BAM through a parallel batcher. Unless tumor-only
 * mode is checked, each tumor is paired with the normal BAM at the same index.
 */
package com.calvetro.variantseq.jobs.calling.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Job wrapper whose descriptor content comes from the create methods below and whose script comes
 * from generateCommand; the key strings declared here are the only link between the two.
 */
public class GATKMutec2Job extends ISWFJob {

    /**
     * Identifier and display name passed to the base constructor; the display name is separate
     * from the tool name written into the command line.
     */
    public static final String JOB_ID = "mutect2";
    public static final String JOB_NAME = "Mutect2";
    /* Variables */
    public static final String INPUT_NORMAL_BAM_FILES = "NORMAL_BAM";
    /**
     * Lookup keys for the tumor input, normal input and output variables; createRules and
     * generateCommand fetch the variables by these strings.
     */
    public static final String INPUT_TUMOR_BAM_FILES = "TUMOR_BAM";
    public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";
    /* Options */
    public static final String OPTION_BAM_OUT = "OPTION_BAM_OUT";
    public static final String OPTION_ALLELE_SPECIFIC_ANNOTATIONS = "ALLELE_SPECIFIC_ANNOTATIONS";
    /**
     * Key of the tumor-only checkbox: createInputs adds it, createRules uses it to switch the
     * normal input, and generateCommand tests it inside the per-sample script.
     */
    public static final String OPTION_TUMOR_ONLY_MODE = "TUMOR_ONLY_MODE";

    /**
     * Only the static description is set here; variables, options and rules are added by the
     * separate create methods.
     */
    public GATKMutec2Job() {
        super(JOB_ID, JOB_NAME);
        // ------------------------------------------------GATK DESC CREATION ------------------------------------------------------
        GATKHelper.addToolGroup(this.jobDesc);
        this.jobDesc.setDesc("Call somatic SNVs and indels via local assembly of haplotypes");
        // The reference is a citation wrapped around the manual page built from the tool name and
        // the page file name, so both strings must name the same tool.
        this.jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("Mutect2",
                "org_broadinstitute_hellbender_tools_walkers_mutect_Mutect2.php")));

    }

    /**
     * Adds four input descriptors in order: the reference FASTA, the tumor BAM files, the normal
     * BAM files and the tumor-only checkbox; this is the order in which they reach the job
     * descriptor.
     */
    protected void createInputs() {
        // Reference Variable
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        this.jobDesc.addVariable(varReferenceFasta);

        // Tumor and normal descriptors come from GATKHelper, and the local variable is reused for
        // the second one because each descriptor is added before it is overwritten.
        VariableDescriptor varReadInputFile = GATKHelper.createInputTumorBamFilesVar();
        this.jobDesc.addVariable(varReadInputFile);

        varReadInputFile = GATKHelper.createInputNormalBamFilesVar();
        this.jobDesc.addVariable(varReadInputFile);

        // A Checked descriptor with the Input role instead of the Option role, so it sits with the
        // inputs and is tested directly in the script rather than passed as a flag.
        VariableDescriptor onlyTumor = VariableDescriptor.createDescriptorFor(OPTION_TUMOR_ONLY_MODE, VariableDescriptor.VariableType.Checked,
                VariableDescriptor.VariableRole.Input);
        onlyTumor.setVariableName("Tumor only Mode");
        onlyTumor.setHelpMsg("This mode runs on a single sample.");
        this.jobDesc.addVariable(onlyTumor);

    }

    /**
     * Declares a single Files output; generateCommand appends one VCF path per tumor sample to it
     * and passes the entry for the current sample to -O.
     */
    protected void createOutputs() {

        // Reported vcf/gatk file

        VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VARIANTS_VCF, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        variantOutputFile.setVariableName("Variants vcf");
        variantOutputFile.setHelpMsg("variant calls output vcf files");
        this.jobDesc.addVariable(variantOutputFile);
    }

    /**
     * Mutect2-specific options are added first, followed by only the shared GATK switches named in
     * the array; shared switches left out of the array are not offered for this job.
     */
    protected void createOptions() {

        createMutect2Option(this.jobDesc);
        GATKHelper.createSharedOptions(this.jobDesc, new String[]{GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5,
                GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5, GATKHelper.GATK_OPTION_SWITCH_INTERVALS,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING, GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING, GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE, GATKHelper.GATK_OPTION_SWITCH_LENIENT,
                GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY, GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE,
                GATKHelper.GATK_OPTION_SWITCH_GATK_CONFIG_FILE});

    }

    /**
     * Static and given the descriptor explicitly, so the same Mutect2 option set can be added to
     * any job descriptor. Every block follows one pattern: create an Option descriptor with the
     * "auto" identifier and a value type (File, Double, Int or Checked), set its label and help
     * text, set the command flag and, where there is one, the long alias, then add it. The
     * defaults quoted in the help texts are not set on the descriptors here.
     */
    public static void createMutect2Option(JobDescriptor jobDesc){
        // -pon,--panel-of-normals
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("A panel of normals PoNs");
        optionVar.setHelpMsg("PoNs : VCF file of sites observed in normal to help filter out commonly seen sequencing noise that may appear as low allele-fraction somatic variants. Default is null");
        optionVar.setCommandParamater("-pon");
        optionVar.setCommandParamaterAlt("--panel-of-normals");
        jobDesc.addVariable(optionVar);

        //--af-of-alleles-not-in-resource,-default-af

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Default Population allele fraction");
        optionVar.setHelpMsg("Population allele fraction assigned to alleles not found in germline resource. Default is -1.0");
        optionVar.setCommandParamater("-default-af");
        optionVar.setCommandParamaterAlt("--af-of-alleles-not-in-resource");
        jobDesc.addVariable(optionVar);

        // Checked options have no value, only a flag, and this one is given no short alias.
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Annotate with num Discovered Alleles");
        optionVar.setHelpMsg("If provided, we will annotate records with the number of alternate alleles that were discovered (but not necessarily genotyped) at a given siteDepending on the value of the --max_alternate_alleles argument, we may genotype only a fraction of the alleles being sent on for genotyping. Using this argument instructs the genotyper to annotate (in the INFO field) the number of alternate alleles that were originally discovered at the site.");
        optionVar.setCommandParamater("--annotate-with-num-discovered-alleles");
        jobDesc.addVariable(optionVar);

        // The annotation option is built by GATKHelper and added between the local blocks, so it
        // takes that place in the option order.
        optionVar = GATKHelper.createOptionAnnotation();
        jobDesc.addVariable(optionVar);

        //--base-quality-score-threshold
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Base Quality Score Threshold");
        optionVar.setHelpMsg("Bases with a quality below this threshold will reduced to the minimum usable qualiy score (6). Default is 18");
        optionVar.setCommandParamater("--base-quality-score-threshold");
        jobDesc.addVariable(optionVar);

        //--contamination-fraction-to-filter,-contamination
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Contamination Fraction to Filter");
        optionVar.setHelpMsg("Fraction of contamination in sequencing data (for all samples) to aggressively remove. If this fraction is greater is than zero, the caller will aggressively attempt to remove contamination through biased down-sampling of reads. Basically, it will ignore the contamination fraction of reads for each alternate allele. So if the pileup contains N total bases, then we will try to remove (N * contamination fraction) bases for each alternate allele. Default is 0.0");
        optionVar.setCommandParamater("-contamination");
        optionVar.setCommandParamaterAlt("--contamination-fraction-to-filter");
        jobDesc.addVariable(optionVar);

        //--disable-tool-default-annotations
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Disable all tool default annotations");
        optionVar.setHelpMsg("Hook allowing for the user to remove default annotations from the tool");
        optionVar.setCommandParamater("--disable-tool-default-annotations");
        jobDesc.addVariable(optionVar);

        //--downsampling-stride
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Downsampling stride");
        optionVar.setHelpMsg("Downsample a pool of reads starting within a range of one or more bases. Default is 1");
        optionVar.setCommandParamater("--downsampling-stride");
        jobDesc.addVariable(optionVar);

        //--genotype-germline-sites
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Call all apparent germline site even though they will ultimately be filtered.");
        optionVar.setHelpMsg("Call all apparent germline site even though they will ultimately be filtered (EXPERIMENTAL).");
        optionVar.setCommandParamater("--genotype-germline-sites");
        jobDesc.addVariable(optionVar);

        //--genotype-pon-sites

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Call sites in the PoN even though they will ultimately be filtered.");
        optionVar.setHelpMsg("Call sites in the PoN even though they will ultimately be filtered.");
        optionVar.setCommandParamater("--genotype-pon-sites");
        jobDesc.addVariable(optionVar);

        //--germline-resource
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Population vcf of germline sequencing containing allele fractions");
        optionVar.setHelpMsg("A resource, such as gnomAD, containing population allele frequencies of common and rare variants");
        optionVar.setCommandParamater("--germline-resource");
        jobDesc.addVariable(optionVar);

        //--heterozygosity

        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Heterozygosity value used to compute prior likelihoods for any locus");
        optionVar.setHelpMsg("The expected heterozygosity value used to compute prior probability that a locus is non-reference. The default priors are for provided for humans: het = 1e-3 which means that the probability of N samples being hom-ref at a site is: 1 - sum_i_2N (het / i) A hets value of 0.01 implies that two randomly chosen chromosomes from the population of organisms would differ from each other (one being A and the other B) at a rate of 1 in 100 bp. Note that this quantity has nothing to do with the likelihood of any given sample having a heterozygous genotype, which in the GATK is purely determined by the probability of the observed data P(D | AB) under the model that there may be a AB het genotype. The posterior probability of this AB genotype would use the het prior, but the GATK only uses this posterior probability in determining the prob. that a site is polymorphic. So changing the het parameters only increases the chance that a site will be called non-reference across all samples, but doesn't actually change the output genotype likelihoods at all, as these aren't posterior probabilities at all. The quantity that changes whether the GATK considers the possibility of a het genotype at all is the ploidy, which determines how many chromosomes each individual in the species carries. Default is 0.001 ");
        optionVar.setCommandParamater("--heterozygosity");
        jobDesc.addVariable(optionVar);

        //--heterozygosity-stdev
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Standard deviation of eterozygosity for SNP and indel calling");
        optionVar.setHelpMsg("The standard deviation of the distribution of alt allele fractions. The above heterozygosity parameters give the *mean* of this distribution; this parameter gives its spread. Default is 0.01");
        optionVar.setCommandParamater("--heterozygosity-stdev");
        jobDesc.addVariable(optionVar);

        //--indel-heterozygosity
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Heterozygosity for indel calling.");
        optionVar.setHelpMsg("This argument informs the prior probability of having an indel at a site. Default is 1.25E-4");
        optionVar.setCommandParamater("--indel-heterozygosity");
        jobDesc.addVariable(optionVar);

        //--initial-tumor-lod,-init-lod
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("LOD threshold to consider pileup active");
        optionVar.setHelpMsg("Only variants with estimated tumor LODs exceeding this threshold will be considered active. Default is 2.0");
        optionVar.setCommandParamater("-init-lod");
        optionVar.setCommandParamaterAlt("--initial-tumor-lod");
        jobDesc.addVariable(optionVar);

        //--max-population-af,-max-af
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Maximum population allele frequency in tumor-only mode.");
        optionVar.setHelpMsg("In tumor-only mode, we discard variants with population allele frequencies greater than this threshold. Default is 0.01");
        optionVar.setCommandParamater("-max-af");
        optionVar.setCommandParamaterAlt("--max-population-af");
        jobDesc.addVariable(optionVar);

        //--max-reads-per-alignment-start
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Maximum number of reads to retain per alignment start position");
        optionVar.setHelpMsg("Maximum number of reads to retain per alignment start position. Reads above this threshold will be downsampled. Set to 0 to disable. Default is 50");
        optionVar.setCommandParamater("--max-reads-per-alignment-start");
        jobDesc.addVariable(optionVar);

        //--min-base-quality-score,-mbq
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum base quality required to consider a base for calling");
        optionVar.setHelpMsg("Bases with a quality below this threshold will not be used for calling. Default is 10");
        optionVar.setCommandParamater("-mbq");
        optionVar.setCommandParamaterAlt("--min-base-quality-score");
        jobDesc.addVariable(optionVar);

        //--native-pair-hmm-use-double-precision
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Use double precision in the native pairHmm");
        optionVar.setHelpMsg("Use double precision in the native pairHmm. This is slower but matches the java implementation better");
        optionVar.setCommandParamater("--native-pair-hmm-use-double-precision");
        jobDesc.addVariable(optionVar);

        //--normal-lod
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("LOD threshold for calling normal variant non-germline");
        optionVar.setHelpMsg("This is a measure of the minimum evidence to support that a variant observed in the tumor is not also present in the normal. Applies to normal data in a tumor with matched normal analysis. The default has been tuned for diploid somatic analyses. It is unlikely such analyses will require changing the default value. Increasing the parameter may increase the sensitivity of somatic calling, but may also increase calling false positive, i.e. germline, variants. Default is 2.2");
        optionVar.setCommandParamater("--normal-lod");
        jobDesc.addVariable(optionVar);

        //--standard-min-confidence-threshold-for-calling,-stand-call-conf
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("The minimum phred-scaled confidence threshold at which variants should be called");
        optionVar.setHelpMsg("The minimum phred-scaled confidence threshold at which variants should be called. Only variant sites with QUAL equal or greater than this threshold will be called. Note that since version 3.7, we no longer differentiate high confidence from low confidence calls at the calling step. The default call confidence threshold is set low intentionally to achieve high sensitivity, which will allow false positive calls as a side effect. Be sure to perform some kind of filtering after calling to reduce the amount of false positives in your final callset. Note that when HaplotypeCaller is used in GVCF mode (using either -ERC GVCF or -ERC BP_RESOLUTION) the call threshold is automatically set to zero. Call confidence thresholding will then be performed in the subsequent GenotypeGVCFs command. Default is 10.0");
        optionVar.setCommandParamater("-stand-call-conf");
        optionVar.setCommandParamaterAlt("--standard-min-confidence-threshold-for-calling");
        jobDesc.addVariable(optionVar);

        //--tumor-lod-to-emit,-emit-lod
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("LOD threshold to emit tumor variant to VCF");
        optionVar.setHelpMsg("Only variants with tumor LODs exceeding this threshold will be written to the VCF, regardless of filter status. Set to less than or equal to tumor_lod. Increase argument value to reduce false positives in the callset. Default setting of 3 is permissive and will emit some amount of negative training data that  FilterMutectCalls should then filter. Default is 3.0");
        optionVar.setCommandParamater("-emit-lod");
        optionVar.setCommandParamaterAlt("--tumor-lod-to-emit");
        jobDesc.addVariable(optionVar);

        //--use-new-qual-calculator,-new-qual
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Use the new allele frequency / QUAL score model");
        optionVar.setHelpMsg("Use the new allele frequency / QUAL score model instead of the so-called exact model");
        optionVar.setCommandParamater("-new-qual");
        optionVar.setCommandParamaterAlt("--use-new-qual-calculator");
        jobDesc.addVariable(optionVar);
}

    /**
     * Builds three rules driven by the tumor-only checkbox. The first two enable the tumor input
     * for both the True and the False value, so the tumor input is enabled whatever the checkbox
     * holds. The third enables the normal input only when the checkbox is False.
     */
    protected void createRules() {
        new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE), getVariable(
                INPUT_TUMOR_BAM_FILES), VariablesRule.Condition.True, VariablesRule.Action.Enable);
        new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE), getVariable(
                INPUT_TUMOR_BAM_FILES), VariablesRule.Condition.False, VariablesRule.Action.Enable);
        // This rule is the only one that passes the extra true argument, and it is the only one
        // whose target is the normal input.
        new VariablesRule(getVariable(OPTION_TUMOR_ONLY_MODE), getVariable(
                INPUT_NORMAL_BAM_FILES), VariablesRule.Condition.False, VariablesRule.Action.Enable, true);

    }

    /**
     * Appends the whole script: reference preparation first, then one batched block that loops
     * over the tumor BAMs and runs Mutect2 once per tumor file.
     */
    protected void generateCommand(StringBuilder builder) {
        // Shared prefix: the GATK launcher, the tool name and the temporary-directory option;
        // per-sample arguments are added inside the loop body.
        String mutectCmdPrefix = GATKHelper.getGATKCmdPrefix() + " Mutect2 " + GATKHelper.getTmpOption();

        // Casts to FilesVariable, so the variables stored under these keys must be of that class,
        // or a ClassCastException is thrown before anything is appended.
        FilesVariable inputTumorFilesVar = (FilesVariable) getVariable(INPUT_TUMOR_BAM_FILES);
        FilesVariable inputNormalFilesVar = (FilesVariable) getVariable(INPUT_NORMAL_BAM_FILES);
        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);
        JobVariable refFileVar = getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);
        JobVariable modeVar = getVariable(OPTION_TUMOR_ONLY_MODE);

        // Called before the batch so the reference preparation comes earlier in the script than
        // any Mutect2 command that reads the reference.
        GATKHelper.checkPrepareReference(builder, refFileVar);

        // Per-sample file names come from the shell variable ${sampleTumorName}, which is assigned
        // inside the loop, so each tumor writes its own profile files. For example, if getSamRG
        // prints T1, the files are T1_activity_profile and T1_assembly_region.
        String profileOutputOptions = " --activity-profile-out ${sampleTumorName}_activity_profile --assembly-region-out ${sampleTumorName}_assembly_region ";
        // Loop body, in order: set sampleTumorName from getSamRG on ${_inputFile}; append
        // ${outputFolder}/${sampleTumorName}.vcf to the output array; if tumor-only mode is not
        // checked, set sampleNormalName and normalOptions from the normal BAM addressed with the
        // same ${_i} as the tumor; then run Mutect2. For example, with tumor T1 at index 0 paired
        // with normal N1, the command gets -I for the tumor file, -tumor T1, -normal N1 -I with
        // the normal file, and -O with output entry 0. The tumor and normal lists must therefore
        // be in the same order.
        builder.append(BashHelper.BatcherParallelSingleton(inputTumorFilesVar,
                st(BashHelper.assign("sampleTumorName", "$(getSamRG ${_inputFile} )")) +
                BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${sampleTumorName}.vcf") +
                BashHelper.If(BashConditions.False(modeVar)).Then(st(
                        BashHelper.assign("sampleNormalName", "$(getSamRG " + inputNormalFilesVar.$("${_i}") + " )")) +
                                st(BashHelper.assign("normalOptions", "-normal ${sampleNormalName}  -I " + inputNormalFilesVar.$("${_i}")))
                ),
                mutectCmdPrefix + getOptionParamatersStrAs$() + profileOutputOptions
                        + "-I ${_inputFile} -tumor ${sampleTumorName}  ${normalOptions} " + "-O " + outFilesVar.$("${_i}"), "MuTect2"));
    }


}
