/*
 * Wraps the GATK CombineGVCFs tool as a workflow job. The constructor tags the job with the GATK
 * tool group, a description and a citation. The create* hooks then declare a reference input, a
 * GVCF file-set input, a sample-group string input, a VCF output and a chosen subset of shared
 * GATK switches. generateCommand reads the declared variables back by the same keys and appends
 * bash text to the executer: a reference check, then one tracked CombineGVCFs run that merges
 * every input GVCF into a single file. Changing a key constant affects both declaration and
 * lookup.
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

public class GATKCombineGVCFsJob extends ISWFJob {

    public final static String JOB_ID = "combineGVCFs";
    public final static String JOB_NAME = "GATK - CombineGVCFs";
    /**
     * The constant is named for GVCF input, but the lookup key is "INPUT_VARIANTS_VCF".
     * GATKGenotypeGVCFJob uses the same key string for its input.
     */
    public final static String INPUT_GVCF_FILES = "INPUT_VARIANTS_VCF";
    public final static String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";
    public final static String INPUT_REF_FASTA = VariantAnaylsisVariableBag.INPUT_REF_FASTA;
    private static final String INPUT_SAMPLES_GROUP = "INPUT_SAMPLES_GROUP";

    public GATKCombineGVCFsJob() {
        super(JOB_ID, JOB_NAME);
        GATKHelper.addToolGroup(jobDesc);
        jobDesc.setDesc("Merges HaplotypeCaller GVCF files into a single GVCF with appropriate annotations");
        jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("CombineGVCFs", "org_broadinstitute_hellbender_tools_walkers_CombineGVCFs.php")));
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

        // Strings-typed input that, unlike the GVCF input above, is not marked required.
        VariableDescriptor varInput = VariableDescriptor.createDescriptorFor(
                INPUT_SAMPLES_GROUP,
                VariableType.Strings,
                VariableRole.Input);
        varInput.setVariableName("Samples groups");
        varInput.setHelpMsg("Samples groups.");
        jobDesc.addVariable(varInput);
    }


    @Override
    protected void createOutputs() {
        // Not marked required, so the job descriptor can carry it without a value.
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
        // Chooses by name which shared GATK switches this job exposes. The list leaves out the BAM
        // MD5 switch that GenotypeGVCFs includes.
        GATKHelper.createSharedOptions(jobDesc, new String[]{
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
        // The spaces on both sides of the tool name keep it separate from the prefix and from the
        // tmp option.
        final String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " CombineGVCFs " + GATKHelper.getTmpOption();

        // The cast holds because the key was declared as VariableType.Files. A variable of another
        // class under this key would throw ClassCastException.
        FilesVariable inputGVCFFilesVar = (FilesVariable) getVariable(INPUT_GVCF_FILES);

        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);

        JobVariable refFileVar = getVariable(INPUT_REF_FASTA);

        // Appended first, so the reference check runs in the script before the CombineGVCFs
        // command.
        GATKHelper.checkPrepareReference(executer, refFileVar);

        // With sampleName set to "allSamples", the output path below becomes
        // ${outputFolder}/allSamples.merged.g.vcf.
        executer.append(st(BashHelper.assign("sampleName", "allSamples")));
        // Exactly one path is recorded as output, and it is the same string passed to -O below, so
        // the tracked output matches the file written.
        executer.append(st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${sampleName}.merged.g.vcf")));
        // One command covers all inputs. The first argument joins the input files with commas, the
        // command string adds a -V switch for the input files with space separation, and
        // "CombineGVCFs" labels the tracked step.
        executer.append(BashHelper.command_withTrack(
                BashHelper.hlpArrAppend(inputGVCFFilesVar, ","),
                cmdPrefix + getOptionParamatersStrAs$() +
                        BashHelper.hlpCmdSwitchAppend(inputGVCFFilesVar, "-V", " ") +
                        " -O ${outputFolder}/${sampleName}.merged.g.vcf",
                "CombineGVCFs"
        ));


    }
}
