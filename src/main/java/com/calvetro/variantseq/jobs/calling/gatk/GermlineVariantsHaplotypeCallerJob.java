/*
 * Builds a germline calling job whose generated bash chooses its path at runtime from the
 * emit-reference-confidence option. In GVCF or BP_RESOLUTION mode, HaplotypeCaller writes a gvcf
 * for each BAM, CombineGVCFs merges them into one file, and GenotypeGVCFs turns that file into
 * jointCalling.vcf. In NONE mode, HaplotypeCaller writes a plain .vcf for each BAM directly.
 * Descriptors registered in createInputs/createOutputs/createOptions are read back in
 * generateCommand by the same key constants. Two Internal file variables carry the intermediate
 * gvcf lists between steps.
 */
package com.calvetro.variantseq.jobs.calling.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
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

public class GermlineVariantsHaplotypeCallerJob extends ISWFJob {

    public static final String JOB_ID = "gvHC";
    public static final String JOB_NAME = "Calling Germline Variants with GATK";
    public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;
    public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";
    public static final String INTER_VARIANTS_GVCF = "INTER_VARIANTS_GVCF";
    /**
     * The constant's name and its key text differ, so lookups go through the constant and the
     * stored key is "INTER_VARIANTS_COMBINED_GVCF".
     */
    public static final String INTER_VARIANTS_MERGED_GVCF = "INTER_VARIANTS_COMBINED_GVCF";

    public static final String OPTION_BAM_OUT = "OPTION_BAM_OUT";
    public static final String OPTION_ALLELE_SPECIFIC_ANNOTATIONS = "ALLELE_SPECIFIC_ANNOTATIONS";
    public static final String OPTION_EMIT_REF_CONFIDENCE = "EMIT_REF_CONFIDENCE";

    /**
     * These strings serve both as the selection list's values and as the literals that
     * generateCommand compares ercMode against in the bash condition.
     */
    public static final String ERC_MODE_NONE = "NONE";
    public static final String ERC_MODE_BP_RESOLUTION = "BP_RESOLUTION";
    public static final String ERC_MODE_GVCF = "GVCF";

    public GermlineVariantsHaplotypeCallerJob() {
        super(JOB_ID, JOB_NAME);
    }

    /**
     * Each tool name is used three ways: as the GATK sub-command, as the manual page label, and as
     * the key that scopes tool-specific options through getOptionParamatersStrAs$(name) and
     * setSubProgName.
     */
    final static String haplotypeCaller = "HaplotypeCaller";
    final static String combineGVCFs = "CombineGVCFs";
    final static String genotypeGVCFs = "GenotypeGVCFs";

    {
        // Runs right after the super(JOB_ID, JOB_NAME) call returns, so it works on the jobDesc
        // left by the superclass constructor.
        GATKHelper.addToolGroup(jobDesc);
        jobDesc.setDesc("Call germline SNPs and indels via local re-assembly of haplotypes using GATK tools (HaplotypeCaller, CombineGVCFs and GenotypeGVCFs  )");
        jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage(haplotypeCaller, "org_broadinstitute_hellbender_tools_walkers_haplotypecaller_HaplotypeCaller.php") + "\n"
                + GATKHelper.getManualPage(combineGVCFs, "org_broadinstitute_hellbender_tools_walkers_CombineGVCFs.php") + "\n"
                + GATKHelper.getManualPage(genotypeGVCFs, "org_broadinstitute_hellbender_tools_walkers_GenotypeGVCFs.php")));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
        jobDesc.addVariable(varReadInputFile);

        VariableDescriptor optionaVar;

        optionaVar = VariableDescriptor.createDescriptorFor(OPTION_BAM_OUT, VariableType.Checked, VariableRole.Input);
        optionaVar.setVariableName("Generate Realignmed reads Bam File");
        optionaVar.setHelpMsg("Output the new realigned reads as the HaplotypeCaller performs a local reassembly and realignment on the orginal.");
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor(OPTION_ALLELE_SPECIFIC_ANNOTATIONS, VariableType.Checked, VariableRole.Input);
        optionaVar.setVariableName("Allele-specific annotations");
        optionaVar.setHelpMsg("Allele-specific annotations");
        jobDesc.addVariable(optionaVar);

        SelectionListVariableDescriptor optionaVarSelectionList;
        // This is the option that generateCommand reads back as ercMode to choose between joint
        // calling and direct per-file calling.
        optionaVarSelectionList = VariableDescriptor.SelectionList(OPTION_EMIT_REF_CONFIDENCE, VariableRole.Input);
        optionaVarSelectionList.setVariableName("Mode for emitting reference confidence scores");
        optionaVarSelectionList.setHelpMsg("The reference confidence mode makes it possible to emit a per-bp or summarized confidence estimate for a site being strictly homozygous-reference.");
        optionaVarSelectionList.addOptionValue(ERC_MODE_NONE, ERC_MODE_NONE, "Regular calling without emitting reference confidence calls.");
        optionaVarSelectionList.addOptionValue(ERC_MODE_BP_RESOLUTION, ERC_MODE_BP_RESOLUTION, "Reference model emitted site by site");
        optionaVarSelectionList.addOptionValue(ERC_MODE_GVCF, ERC_MODE_GVCF, "Reference model emitted with condensed non-variant blocks, i.e. the GVCF format.");
        // Index 2 is the third value added above, GVCF, so by default the script takes the
        // combine-and-genotype branch.
        optionaVarSelectionList.setDefaultIndexValue(2);
        // Both the short and the long switch spelling are recorded for this option.
        optionaVarSelectionList.setCommandParamater("-ERC");
        optionaVarSelectionList.setCommandParamaterAlt("--emit-ref-confidence");
        // This tags the option with the same sub-program name that generateCommand passes when it
        // collects HaplotypeCaller-specific options.
        optionaVarSelectionList.setSubProgName(haplotypeCaller);
        jobDesc.addVariable(optionaVarSelectionList);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor outputFile;

        outputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VARIANTS_VCF, VariableType.Files, VariableRole.Output);
        outputFile.setVariableName("Variants vcf");
        outputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(outputFile);

        // Internal role marks the per-sample gvcf list and the merged list as intermediates
        // between steps, not as results of the job.
        outputFile = VariableDescriptor.createDescriptorFor(INTER_VARIANTS_GVCF, VariableType.Files, VariableRole.Internal);
        outputFile.setVariableName("Variants gvcf");
        outputFile.setHelpMsg("gvcf files");
        jobDesc.addVariable(outputFile);

        outputFile = VariableDescriptor.createDescriptorFor(INTER_VARIANTS_MERGED_GVCF, VariableType.Files, VariableRole.Internal);
        outputFile.setVariableName("merged gvcf");
        outputFile.setHelpMsg("merged gvcf files");
        jobDesc.addVariable(outputFile);
    }

    @Override
    protected void createOptions() {
        // HaplotypeCaller-specific options come from the static helper on GATKHaplotypeCallerJob
        // and are added to this job's descriptor.
        GATKHaplotypeCallerJob.creareOptionHC(jobDesc);
        // The string array limits which shared GATK switches this job offers: MD5 creation, the
        // interval settings, lenient mode and read validation stringency.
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

    @Override
    protected void createRules() {
    }

    /**
     * Appends one bash script in this order: reference preparation, setting sampleName, then an
     * if/else on ercMode. In the if branch, the output and merged paths are queued first.
     * HaplotypeCaller then runs per BAM and fills gvcfFilesVar. CombineGVCFs receives every
     * collected gvcf as a repeated "-V" argument, and GenotypeGVCFs runs on each merged file with
     * its output picked by index ${_i}. Because merging needs all per-sample gvcfs, that order
     * cannot change.
     */
    @Override
    protected void generateCommand(StringBuilder builder) {
        // Each prefix joins the GATK command prefix, the tool name and the temp-directory option,
        // so the three steps differ only in the sub-command.
        String haplotypeCallerPrefix = GATKHelper.getGATKCmdPrefix() + " "+ haplotypeCaller + " "+ GATKHelper.getTmpOption();
        String combineGVCFsPrefix = GATKHelper.getGATKCmdPrefix() + " "+ combineGVCFs + " "+ GATKHelper.getTmpOption();
        String genotypeGVCFsPrefix = GATKHelper.getGATKCmdPrefix() + " "+ genotypeGVCFs + " "+ GATKHelper.getTmpOption();

        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);
        FilesVariable gvcfFilesVar = (FilesVariable) getVariable(INTER_VARIANTS_GVCF);
        FilesVariable mergedGVCFFilesVar = (FilesVariable) getVariable(INTER_VARIANTS_MERGED_GVCF);
        JobVariable refFileVar = getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);
        // The option is read as a variable so that the bash condition compares its value when the
        // script runs, not when the script is generated.
        JobVariable ercMode = getVariable(OPTION_EMIT_REF_CONFIDENCE);

        // Used for per-sample and merged files. With sampleName set to "allSamples", the merged
        // file is ${outputFolder}/allSamples.merged.g.vcf, while the NONE branch writes
        // ${outputFolder}/<base>.vcf instead.
        final String outputExt = ".g.vcf";

        // Reference preparation is appended before both branches, so it precedes every GATK call
        // whichever mode is chosen.
        GATKHelper.checkPrepareReference(builder, refFileVar);

        // Step 1: Define sample (Set)
        // --------------------------------
        builder.append(st(BashHelper.assign("sampleName", "allSamples")));

        // Step 2: Caller +  Merge
        // --------------------------------
        builder.append(BashHelper.If(BashConditions.or(
                BashConditions.Equal(ercMode, ERC_MODE_GVCF),
                BashConditions.Equal(ercMode, ERC_MODE_BP_RESOLUTION)))
                .Then(st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/jointCalling.vcf"))
                        + st(BashHelper.arrayAdd(mergedGVCFFilesVar, "${outputFolder}/${sampleName}" + ".merged" + outputExt))
                        + BashHelper.BatcherParallelSingleton(inputBamFilesVar, st(BashHelper.arrayAdd(gvcfFilesVar, "${outputFolder}/${inputFileBaseName}" + outputExt)),
                                haplotypeCallerPrefix + getOptionParamatersStrAs$() + getOptionParamatersStrAs$(haplotypeCaller) + "-I ${_inputFile}  -O " + gvcfFilesVar.$("${_i}"), haplotypeCaller)
                        + BashHelper.command_withTrack(BashHelper.hlpArrAppend(gvcfFilesVar, ","), combineGVCFsPrefix
                        + getOptionParamatersStrAs$() + getOptionParamatersStrAs$(combineGVCFs)
                        + BashHelper.hlpCmdSwitchAppend(gvcfFilesVar, "-V", " ")
                        + " -O ${outputFolder}/${sampleName}" + ".merged" + outputExt, combineGVCFs)
                        + BashHelper.BatcherParallelSingleton(mergedGVCFFilesVar, "",
                        genotypeGVCFsPrefix + getOptionParamatersStrAs$() + getOptionParamatersStrAs$(genotypeGVCFs)
                                + " -V ${_inputFile}  -O " + outFilesVar.$("${_i}"), genotypeGVCFs))

                .Else(BashHelper.BatcherParallelSingleton(inputBamFilesVar, st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}"+ ".vcf")),
                        haplotypeCallerPrefix + getOptionParamatersStrAs$() + getOptionParamatersStrAs$(haplotypeCaller)
                                + "-I ${_inputFile}  -O " + outFilesVar.$("${_i}"),
                        haplotypeCaller))
        );
    }
}
