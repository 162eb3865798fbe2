/*
 * Wraps the GATK GenotypeGVCFs tool as a workflow job. The constructor sets the GATK tool group,
 * description and citation. The create* hooks declare a reference input, a GVCF file-set input, a
 * VCF output and a subset of shared GATK switches. generateCommand looks those variables up by the
 * same keys, appends a reference check, and then appends a batched block. That block runs
 * GenotypeGVCFs once per input file, writing one VCF per input and recording each path in the
 * output array.
 */
package com.calvetro.variantseq.jobs.calling.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKGenotypeGVCFJob extends ISWFJob {

    public final static String JOB_ID = "genotypeGVCFs";
    public final static String JOB_NAME = "GATK - GenotypeGVCFs";
    /**
     * Same key string as GATKCombineGVCFsJob's input, not its "OUTPUT_VARIANTS_VCF" output key.
     */
    public final static String INPUT_GVCF_FILES = "INPUT_VARIANTS_VCF";
    public final static String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";
    public final static String INPUT_REF_FASTA = VariantAnaylsisVariableBag.INPUT_REF_FASTA;

    public GATKGenotypeGVCFJob() {
        super(JOB_ID, JOB_NAME);
        GATKHelper.addToolGroup(jobDesc);
        jobDesc.setDesc("Perform joint genotyping on one or more samples pre-called with HaplotypeCaller");
        jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("GenotypeGVCFs", "org_broadinstitute_hellbender_tools_walkers_GenotypeGVCFs.php")));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                INPUT_GVCF_FILES,
                VariableType.Files,
                VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input GVCF Files");
        varReadInputFile.setHelpMsg("Input GVCF Files.");
        varReadInputFile.addAcceptedFileFormat("GVCF");
        jobDesc.addVariable(varReadInputFile);
    }


    @Override
    protected void createOutputs() {
        // Not marked required, unlike both inputs.
        VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(
                OUTPUT_VARIANTS_VCF,
                VariableType.Files,
                VariableRole.Output);
        variantOutputFile.setVariableName("Variants vcf");
        variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {
        // Same switch list as CombineGVCFs plus the BAM MD5 switch.
        GATKHelper.createSharedOptions(jobDesc, new String[]{
                GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5,
                GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING,
                GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE,
                GATKHelper.GATK_OPTION_SWITCH_LENIENT,
                GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY
        });
    }


    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder executer) {
        // The spaces around the tool name separate it from the GATK prefix and the tmp option.
        final String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " GenotypeGVCFs " + GATKHelper.getTmpOption();

        // The cast relies on the Files declaration in createInputs; any other variable class under
        // this key throws ClassCastException.
        FilesVariable inputGVCFFilesVar = (FilesVariable) getVariable(INPUT_GVCF_FILES);

        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);

        JobVariable refFileVar = getVariable(INPUT_REF_FASTA);

        // Emitted before the per-file block, so the reference is prepared once rather than once
        // per input.
        GATKHelper.checkPrepareReference(executer, refFileVar);

        // For each input, the block adds ${outputFolder}/${inputFileBaseName}.vcf to the output
        // array, and the command writes to the array element at ${_i}. The added path and the -O
        // target must therefore line up by index. For example, an input whose base name is s1
        // gives an output of ${outputFolder}/s1.vcf.
        executer.append(BashHelper.BatcherParallelSingleton(inputGVCFFilesVar,
                st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}.vcf")),
                cmdPrefix + getOptionParamatersStrAs$() +
                        " -V ${_inputFile} " +
                        " -O " + outFilesVar.$("${_i}"),
                "GenotypeGVCFs"
        ));


    }
}
