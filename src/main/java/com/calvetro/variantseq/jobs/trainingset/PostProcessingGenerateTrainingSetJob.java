/*
 * Builds a workflow job that turns a set of BAM files for one sample into a VCF of variant calls.
 * The create* methods describe the job's inputs (reference FASTA, BAM files, sample name), its
 * single VCF output and its options, sorting each option into one of three groups named by the
 * private constants. generateCommand then writes a bash script that joins the BAM paths into
 * Picard arguments and runs five steps in fixed order: MergeSamFiles, AddOrReplaceReadGroups,
 * MarkDuplicates, samtools mpileup and VarScan mpileup2cns. Each step reads the file the previous
 * one wrote under ${outputFolder}, named from ${sampleName}, so renaming one intermediate file
 * means changing both the step that writes it and the step that reads it.
 */
package com.calvetro.variantseq.jobs.trainingset;

import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.utils.Constants;
import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.jobs.PicardHelper;
import com.calvetro.variantseq.jobs.VarScanHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.MultiSelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job whose option groups are keyed by the same constants that generateCommand passes to
 * getOptionParamatersStrAs$, so each option's text is added to the command of the step whose group
 * it carries.
 */
public class PostProcessingGenerateTrainingSetJob extends ISWFJob {
    public static final String JOB_ID = "generateTrainingSet";
    public static final String JOB_NAME = "Generate Training Set";
    /**
     * Group key for the read-group options; used both as sub-program name and as variable group,
     * and again in generateCommand.
     */
    private static final String AddOrReplaceReadGroupsOptions = "AddOrReplaceReadGroups";

    private static final String MpileupOptions = "Mpileup";
    private static final String Mpileup2cnsOptions = "Mpileup2cns";
    public static final String INPUT_SAMPLE_NAME = "INPUT_SAMPLE_NAME";
    public static final String OUTPUT_VCF_FILE = "OUTPUT_VCF_FILE";


    /**
     * Same value as the bag's constant, which generateCommand reads directly, so both names refer
     * to one variable.
     */
    public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;

    /**
     * Sets the description text and adds citations for GATK, samtools and Picard; it declares no
     * variables, since those are added by the create* methods.
     */
    public PostProcessingGenerateTrainingSetJob() {
        super(JOB_ID, JOB_NAME);
        this.jobDesc.setDesc("Create a training set running a pipeline based on Picard, GATK and Samtools.");
        GATKHelper.getCitation(this.jobDesc);
        this.jobDesc.addPublication(GATKHelper.getCitationNBT2514());
        this.jobDesc.addPublication(SharedCatalog.getSamtoolsCitation());
        this.jobDesc.addPublication((new Publication()).setAuthers("Wysoker A, Tibbetts K, Fennell T. 2011").setTitle("PicardTools 1.5.3").setYear(2011).setUrl("http://sourceforge.net/projects/picard/files/picard-tools/"));
    }

    /**
     * Declares the three inputs that generateCommand reads by id: the reference FASTA, the BAM
     * file list and the sample name.
     */
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        // Ties the reference to samtools mpileup, the only step in generateCommand that passes it,
        // as the -f argument.
        varReferenceFasta.setSubProgName("samtools_mpileup");
        this.jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
        this.jobDesc.addVariable(varReadInputFile);

        // The sample name becomes the bash variable sampleName, which names every intermediate
        // file and the final VCF, so it must be a usable file-name fragment.
        VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor("INPUT_SAMPLE_NAME", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Input);
        inputVar.setVariableName("Sample Name");
        this.jobDesc.addVariable(inputVar);
    }

    protected void createOutputs() {
        // Its value is assigned in generateCommand to ${outputFolder}/${sampleName}.vcf, the same
        // path the last step redirects into.
        VariableDescriptor outputVar = VariableDescriptor.createDescriptorFor("OUTPUT_VCF_FILE", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Output);
        outputVar.setVariableName("Variant VCF File");
        this.jobDesc.addVariable(outputVar);
    }

    /**
     * Registers the user-tunable options in three groups, read-group, mpileup and mpileup2cns; the
     * order of addVariable calls within a group is the order the options are registered.
     */
    protected void createOptions() {
        // AddOrReplaceReadGroups
        VariableDescriptor readGroupVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        // PL and PU are marked required and have defaults; DS below is optional with an empty
        // default.
        readGroupVar.isRequired = true;
        readGroupVar.setVariableName("Read Group platform");
        readGroupVar.setHelpMsg("Read Group platform (e.g. illumina, solid)");
        readGroupVar.setDefaultValue("Illumina");
        readGroupVar.setCommandParamater("PL");
        // With the "=" separator the option takes Picard's KEY=VALUE form, for example PL=Illumina
        // with the default.
        readGroupVar.setCommandParamaterSep("=");
        readGroupVar.setSubProgName(AddOrReplaceReadGroupsOptions);
        readGroupVar.setVariableGroup(AddOrReplaceReadGroupsOptions);
        this.jobDesc.addVariable(readGroupVar);

        readGroupVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        readGroupVar.isRequired = true;
        readGroupVar.setVariableName("Read Group platform unit");
        readGroupVar.setHelpMsg("Read Group platform unit (eg. run barcode)");
        readGroupVar.setDefaultValue("metas");
        readGroupVar.setCommandParamater("PU");
        readGroupVar.setCommandParamaterSep("=");
        readGroupVar.setSubProgName(AddOrReplaceReadGroupsOptions);
        readGroupVar.setVariableGroup(AddOrReplaceReadGroupsOptions);
        this.jobDesc.addVariable(readGroupVar);

        readGroupVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        readGroupVar.setVariableName("Read Group description");
        readGroupVar.setHelpMsg("Read Group description");
        readGroupVar.setDefaultValue("");
        readGroupVar.setCommandParamater("DS");
        readGroupVar.setCommandParamaterSep("=");
        readGroupVar.setSubProgName(AddOrReplaceReadGroupsOptions);
        readGroupVar.setVariableGroup(AddOrReplaceReadGroupsOptions);
        this.jobDesc.addVariable(readGroupVar);

        // Mpileup
        VariableDescriptor mpileupVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        mpileupVar.setVariableName("Do not skip anomalous read pairs in variant calling");
        mpileupVar.setHelpMsg("Do not skip anomalous read pairs in variant calling");
        mpileupVar.setDefaultValue("true");
        mpileupVar.setCommandParamater("-A");
        mpileupVar.setCommandParamaterAlt("--count-orphans");
        mpileupVar.setSubProgName(MpileupOptions);
        mpileupVar.setVariableGroup(MpileupOptions);
        this.jobDesc.addVariable(mpileupVar);

        // Multi-selection of output tags; each addOptionValue call takes a label, the tag value
        // passed to samtools, and a longer description.
        MultiSelectionListVariableDescriptor optionalVarMultiSelectionList = VariableDescriptor.MultiSelectionList("auto", VariableDescriptor.VariableRole.Option);

        optionalVarMultiSelectionList.setVariableName("Comma-separated list of FORMAT and INFO tags to output");
        optionalVarMultiSelectionList.setHelpMsg("Comma-separated list of FORMAT and INFO tags to output (case-insensitive). Default Null");

        optionalVarMultiSelectionList.addOptionValue("AD Allelic depth", "AD", "AD (Allelic depth, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("INFO/AD Total allelic depth", "INFO/AD", "INFO/AD (Total allelic depth, INFO)");
        optionalVarMultiSelectionList.addOptionValue("ADF Forward Allelic depths ", "ADF", "ADF (Allelic depths on the forward strand, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("INFO/ADF Froward Total allelic depths", "INFO/ADF", "INFO/ADF (Total allelic depths on the forward strand, INFO)");
        optionalVarMultiSelectionList.addOptionValue("ADR", "ADR", "ADR (Allelic depths on the reverse strand, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("INFO/ADR", "INFO/ADR", "INFO/ADR (Total allelic depths on the reverse strand, INFO)");
        optionalVarMultiSelectionList.addOptionValue("DP Number of high-quality bases", "DP", "DP (Number of high-quality bases, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("DV (Deprecated)", "DV", "DV (Deprecated in favor of AD; Number of high-quality non-reference bases, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("DPR (Deprecated)", "DPR", "DPR (Deprecated in favor of AD; Number of high-quality bases for each observed allele, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("INFO/DPR", "INFO/DPR", "INFO/DPR (Number of high-quality bases for each observed allele, INFO)");
        optionalVarMultiSelectionList.addOptionValue("DP4 (Deprecated)", "DP4", "DP4 (Deprecated in favor of ADF and ADR; Number of high-quality ref-forward, ref-reverse, alt-forward and alt-reverse bases, FORMAT)");
        optionalVarMultiSelectionList.addOptionValue("SP", "SP", "SP (Phred-scaled strand bias P-value, FORMAT)");

        optionalVarMultiSelectionList.setCommandParamater("-t");
        optionalVarMultiSelectionList.setCommandParamaterAlt("--output-tags");
        optionalVarMultiSelectionList.setSubProgName(MpileupOptions);
        optionalVarMultiSelectionList.setVariableGroup(MpileupOptions);
        // Once with a "," separator merges the selected values into a single flag, for example AD
        // and DP give -t AD,DP rather than two -t flags.
        optionalVarMultiSelectionList.setCmdListMergeStrategy(CmdListMergeStrategy.Once);
        optionalVarMultiSelectionList.setCmdListMergerSep(",");

        this.jobDesc.addVariable(optionalVarMultiSelectionList);

        mpileupVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        mpileupVar.setVariableName("Apply (min Indel reads) and (min fraction of gapped ) thresholds per sample");
        mpileupVar.setHelpMsg("Apply (min Indel reads -m ) and (min fraction of gapped -F ) thresholds per sample to increase sensitivity of calling. By default both options are applied to reads pooled from all samples.");
        mpileupVar.setDefaultValue("true");
        mpileupVar.setCommandParamater("-p");
        mpileupVar.setCommandParamaterAlt("--per-sample-mF");
        mpileupVar.setSubProgName(MpileupOptions);
        mpileupVar.setVariableGroup(MpileupOptions);
        this.jobDesc.addVariable(mpileupVar);

        // No default value is set here, unlike the other mpileup numeric options.
        mpileupVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        mpileupVar.setVariableName("Minimum number gapped reads for indel candidates");
        mpileupVar.setHelpMsg("Minimum number gapped reads for indel candidates. Default 1");
        mpileupVar.setCommandParamater("-m");
        mpileupVar.setCommandParamaterAlt("--min-ireads");
        mpileupVar.setSubProgName(MpileupOptions);
        mpileupVar.setVariableGroup(MpileupOptions);
        this.jobDesc.addVariable(mpileupVar);

        // Fraction threshold for gapped reads; default and recommended value are both 0.001.
        mpileupVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        mpileupVar.setVariableName("Minimum fraction of gapped reads");
        mpileupVar.setHelpMsg("Minimum fraction of gapped reads. Default 0.002");
        mpileupVar.setDefaultValue("0.001");
        mpileupVar.setRecommendedValue("0.001");
        mpileupVar.setCommandParamater("-F");
        mpileupVar.setCommandParamaterAlt("--gap-frac");
        mpileupVar.setSubProgName(MpileupOptions);
        mpileupVar.setVariableGroup(MpileupOptions);
        this.jobDesc.addVariable(mpileupVar);

        // Per-file depth cap; as the help text notes, the value samtools actually applies can be
        // higher than the one given.
        mpileupVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        mpileupVar.setVariableName("Max read depth");
        mpileupVar.setHelpMsg("At a position, read maximally INT reads per input file. Note that samtools has a minimum value of 8000/n where n is the number of input files given to mpileup. This means the default is highly likely to be increased. Once above the cross-sample minimum of 8000 the -d parameter will have an effect.");
        mpileupVar.setDefaultValue("1000");
        mpileupVar.setCommandParamater("-d");
        mpileupVar.setCommandParamaterAlt("--max-depth");
        mpileupVar.setSubProgName(MpileupOptions);
        mpileupVar.setVariableGroup(MpileupOptions);
        this.jobDesc.addVariable(mpileupVar);


        // Mpileup2cns
        VariableDescriptor mpileup2cnsVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        mpileup2cnsVar.setVariableName("Minimum read depth at a position to make a call");
        mpileup2cnsVar.setHelpMsg("Minimum read depth at a position to make a call. Default 8.");
        mpileup2cnsVar.setDefaultValue("3");
        mpileup2cnsVar.setCommandParamater("--min-coverage");
        mpileup2cnsVar.setSubProgName(Mpileup2cnsOptions);
        mpileup2cnsVar.setVariableGroup(Mpileup2cnsOptions);
        this.jobDesc.addVariable(mpileup2cnsVar);

        mpileup2cnsVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        mpileup2cnsVar.setVariableName("Minimum variant allele frequency threshold");
        mpileup2cnsVar.setHelpMsg("Minimum variant allele frequency threshold. Default 0.01");
        mpileup2cnsVar.setDefaultValue("0.001");
        mpileup2cnsVar.setCommandParamater("--min-var-freq");
        mpileup2cnsVar.setSubProgName(Mpileup2cnsOptions);
        mpileup2cnsVar.setVariableGroup(Mpileup2cnsOptions);
        this.jobDesc.addVariable(mpileup2cnsVar);

        mpileup2cnsVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        mpileup2cnsVar.setVariableName("Minimum frequency to call homozygote");
        mpileup2cnsVar.setHelpMsg("Minimum frequency to call homozygote. Default 0.75");
        mpileup2cnsVar.setDefaultValue("0.85");
        mpileup2cnsVar.setCommandParamater("--min-freq-for-hom");
        mpileup2cnsVar.setSubProgName(Mpileup2cnsOptions);
        mpileup2cnsVar.setVariableGroup(Mpileup2cnsOptions);
        this.jobDesc.addVariable(mpileup2cnsVar);

        mpileup2cnsVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        mpileup2cnsVar.setVariableName("Default p-value threshold for calling variants");
        mpileup2cnsVar.setHelpMsg("Default p-value threshold for calling variants. Default 0.99");
        mpileup2cnsVar.setDefaultValue("0.99");
        mpileup2cnsVar.setCommandParamater("--p-value");
        mpileup2cnsVar.setSubProgName(Mpileup2cnsOptions);
        mpileup2cnsVar.setVariableGroup(Mpileup2cnsOptions);
        this.jobDesc.addVariable(mpileup2cnsVar);

        // Integer flag rather than a checkbox; the default 0 is passed as --strand-filter 0.
        mpileup2cnsVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option);
        mpileup2cnsVar.setVariableName("Ignore variants with >90% support on one strand");
        mpileup2cnsVar.setHelpMsg("Ignore variants with >90% support on one strand. Default 1");
        mpileup2cnsVar.setDefaultValue("0");
        mpileup2cnsVar.setCommandParamater("--strand-filter");
        mpileup2cnsVar.setSubProgName(Mpileup2cnsOptions);
        mpileup2cnsVar.setVariableGroup(Mpileup2cnsOptions);
        this.jobDesc.addVariable(mpileup2cnsVar);

    }

    /**
     * Declares no cross-variable rules, so options are checked only by their own settings.
     */
    protected void createRules() {
    }

    /**
     * Emits the whole bash script into builder; statements are appended in run order, and each
     * step's tracked first argument is the file it reads.
     */
    protected void generateCommand(StringBuilder builder) {

        // Concatenated directly to PIPELINE_BASE_PATH, so that path must end with a separator.
        String samtools = Constants.PIPELINE_BASE_PATH + "samtools";
        String varscan = VarScanHelper.getVarscanCmdPrefix();
        String picard = PicardHelper.getPicardCmdPrefix();
        FilesVariable inputBamFilesVar = (FilesVariable) this.getVariable(VariantAnaylsisVariableBag.INPUT_BAM_FILES);
        FileVariable outputVcfFile = (FileVariable) this.getVariable(OUTPUT_VCF_FILE);
        // Name of a bash variable, not a value; it is used both when filling the variable and when
        // expanding it in MergeSamFiles.
        String mergeBamsInputStr="mergeBamIn";
        // Must come first, since every later path expands ${sampleName}.
        builder.append(st(BashHelper.assign("sampleName", this.getVariable(INPUT_SAMPLE_NAME).$())));
        // Starts mergeBamIn empty so the appends below build the list from nothing instead of from
        // a previous value.
        builder.append(st(BashHelper.assign(mergeBamsInputStr,"")));
        // Appends " I=${_inputFile}" once per batched input, so two files a.bam and b.bam leave
        // mergeBamIn as " I=a.bam I=b.bam", the repeated input form MergeSamFiles takes.
        builder.append(BashHelper.Batcher_noLog(inputBamFilesVar,st(BashHelper.strAppend(mergeBamsInputStr," I=${_inputFile}")),true));

        // Assigns the output variable the same path the VarScan step writes, so the declared
        // output and the real file match.
        builder.append(st(BashHelper.assign(outputVcfFile,"${outputFolder}/${sampleName}.vcf")));
        // Collects each group's option text once; the strings are appended at the end of the
        // matching step's command line.
        String addReadGroupOption          =getOptionParamatersStrAs$(AddOrReplaceReadGroupsOptions);
        String mpileupOption               =getOptionParamatersStrAs$(MpileupOptions);
        String mpileup2cnsOption           =getOptionParamatersStrAs$(Mpileup2cnsOptions);
        // Merges all input BAMs into one merged.bam with lenient validation; $(mergeBamsInputStr)
        // expands to the I= list built above.
        builder.append(BashHelper.command_withTrack(BashHelper.$(mergeBamsInputStr),
                picard+" MergeSamFiles "+
                        " VALIDATION_STRINGENCY=LENIENT "+
                        $(mergeBamsInputStr)+
                        " O="+"${outputFolder}/${sampleName}.merged.bam",
                "Picard MergeSamFiles"));

        // Sets ID, LB and SM all to the sample name, sorts by coordinate and writes an index
        // alongside RG.bam; the user's PL, PU and DS options follow.
        builder.append(BashHelper.command_withTrack("${outputFolder}/${sampleName}.merged.bam",
                picard+" AddOrReplaceReadGroups "+
                        "VALIDATION_STRINGENCY=LENIENT "+
                        " I="+"${outputFolder}/${sampleName}.merged.bam "+
                        " SO=coordinate"+
                        " CREATE_INDEX=true"+
                        " ID=${sampleName}"+
                        " LB=${sampleName}"+
                        "   "+
                        "SM=${sampleName}"+
                        "  "+
                        "O=${outputFolder}/${sampleName}.RG.bam"+
                        addReadGroupOption, "Picard AddOrReplaceReadGroups"));

        // Marks duplicate reads and writes a metrics file; noDup.bam, not RG.bam, is what mpileup
        // reads next.
        builder.append(BashHelper.command_withTrack("${outputFolder}/${sampleName}.RG.bam",
                picard+" MarkDuplicates" +
                        " VALIDATION_STRINGENCY=LENIENT "+
                        " I=${outputFolder}/${sampleName}.RG.bam" +
                        " O=${outputFolder}/${sampleName}.noDup.bam" +
                        " M=${outputFolder}/${sampleName}.metrics.txt", "picard MarkDuplicates"));

        // Runs mpileup on the deduplicated BAM against the reference and sends stdout to the
        // .pileup file, which is the only input VarScan gets.
        builder.append(BashHelper.command_withTrack("${outputFolder}/${sampleName}.noDup.bam",
                samtools+" mpileup  "+" ${outputFolder}/${sampleName}.noDup.bam "+" -f "+this.getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA).$()+
                        mpileupOption +"  > ${outputFolder}/${sampleName}.pileup ", "Samtools mpileup"));

        // Calls variants from the pileup with --output-vcf and redirects stdout to
        // ${sampleName}.vcf, the path assigned to the output variable earlier.
        builder.append(BashHelper.command_withTrack("${outputFolder}/${sampleName}.pileup",
                varscan + " mpileup2cns    " +" ${outputFolder}/${sampleName}.pileup  "+
                        mpileup2cnsOption+" --output-vcf > ${outputFolder}/${sampleName}.vcf ",
                "VarScan2 mpileup2cns"));
    }

}
