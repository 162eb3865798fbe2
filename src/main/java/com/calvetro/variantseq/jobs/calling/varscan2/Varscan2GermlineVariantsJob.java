/*
 * Builds a bash script that runs samtools mpileup once over all input BAMs together and then calls
 * variants on that single pileup with VarScan. The framework calls the create* methods to declare
 * the inputs, outputs, options and rules, and then generateCommand to emit the script. The script
 * first collects every BAM path into one shell variable. It then writes one pileup and one VCF,
 * both named allSamples. The mpileup step must come before the VarScan step because VarScan reads
 * the pileup file that mpileup writes.
 */
package com.calvetro.variantseq.jobs.calling.varscan2;

import com.calvetro.variantseq.jobs.SamtoolsHelper;
import com.calvetro.variantseq.jobs.VarScanHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that pools every input BAM into one samtools mpileup run and calls variants on that single
 * pileup with the chosen VarScan command (mpileup2cns, mpileup2snp or mpileup2indel), so it yields
 * one pileup and one VCF for all samples together.
 */
public class Varscan2GermlineVariantsJob extends ISWFJob {
    /**
     * JOB_ID is also the key passed to VarScanHelper.getManualLink in the constructor, so changing
     * it also changes which manual link the job shows.
     */
    public static final String JOB_ID = "mpileup2VarScan";
    public static final String JOB_NAME = "Varscan2 Germline variants";
    /**
     * generateCommand looks up the input, pileup and VCF variables by these ids and casts each one
     * to FilesVariable. The ids must therefore name the variables that the VarScanHelper factories
     * register in createInputs and createOutputs.
     */
    public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;
    public static final String INTER_MPILEUP_FILES = "MPILEUP_FILES";
    public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";

    /**
     * Id of the calling-type selection list. The SUB_* strings are both the option values offered
     * and the values generateCommand compares against when it chooses the VarScan subcommand.
     */
    public static final String SUB_PROGRAM = "subPrgram";
    public static final String SUB_SNP = "SNPs";
    public static final String SUB_INDEL = "Indel";
    public static final String SUB_CONS = "Consensus";

    public Varscan2GermlineVariantsJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("MultiSample Germline variants using Varscan2 and samtools.");
        jobDesc.addPublication(VarScanHelper.getCitation());
        jobDesc.addLink(VarScanHelper.getManualLink(JOB_ID));
    }

    @Override
    protected void createInputs() {
        //Ref Fasta
        VariableDescriptor refVar = VarScanHelper.createReferenceVar();
        jobDesc.addVariable(refVar);

        //Input Bam Files
        VariableDescriptor inputVar = VarScanHelper.createInputBamFilesVar();
        jobDesc.addVariable(inputVar);
    }

    @Override
    protected void createOutputs() {
        //Output Mpileup Files
        VariableDescriptor output = VarScanHelper.createMpileupFilesVar();
        jobDesc.addVariable(output);

        //Output VCF Files
        output = VarScanHelper.createOutputVCFFilesVar();
        jobDesc.addVariable(output);
    }

    @Override
    protected void createOptions() {
        //Sub Program
        SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList(SUB_PROGRAM, VariableDescriptor.VariableRole.Option);

        // The list is required and its default index is 0. SUB_CONS is added first, so consensus
        // calling is preselected.
        optionVarSelectionList.isRequired = true;
        optionVarSelectionList.setVariableName("Calling Type");
        optionVarSelectionList.setHelpMsg("Choose which command to use for calling.");

        optionVarSelectionList.addOptionValue(SUB_CONS,SUB_CONS,"Consensus calls (SNP/Indel/Reference) using mpileup2cns");
        optionVarSelectionList.addOptionValue(SUB_SNP,SUB_SNP,"Calls SNPs using mpileup2snp");
        optionVarSelectionList.addOptionValue(SUB_INDEL,SUB_INDEL,"Calls Indels using mpileup2indel");

        optionVarSelectionList.setDefaultIndexValue(0);
        jobDesc.addVariable(optionVarSelectionList);

        //--min-coverage
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum read depth");
        optionVar.setHelpMsg("Minimum read depth at a position to make a call. Default is 8");
        optionVar.setCommandParamater("--min-coverage");
        jobDesc.addVariable(optionVar);

        //--min-reads2
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum supporting reads");
        optionVar.setHelpMsg("Minimum supporting reads at a position to call variants. Default is 2");
        optionVar.setCommandParamater("--min-reads2");
        jobDesc.addVariable(optionVar);

        //--min-avg-qual
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int,VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum base quality at a position to count a read");
        optionVar.setHelpMsg("Minimum base quality at a position to count a read. Default is 15");
        optionVar.setCommandParamater("--min-avg-qual");
        jobDesc.addVariable(optionVar);

        //--min-var-freq
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double,VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum variant allele frequency threshold");
        optionVar.setHelpMsg("Minimum variant allele frequency threshold. Default is 0.01 ");
        optionVar.setCommandParamater("--min-var-freq");
        jobDesc.addVariable(optionVar);

        //--min-freq-for-hom
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double,VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Minimum frequency to call homozygote");
        optionVar.setHelpMsg("Minimum frequency to call homozygote. Default is 0.75");
        optionVar.setCommandParamater("--min-freq-for-hom");
        jobDesc.addVariable(optionVar);

        //--p-value
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double,VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Default p-value threshold for calling variants");
        optionVar.setHelpMsg("Default p-value threshold for calling variants. Default is 0.99 ");
        optionVar.setCommandParamater("--p-value");
        jobDesc.addVariable(optionVar);

        //--strand-filter
        IntVariableDescriptor optionVarInt = VariableDescriptor.Int("auto",VariableDescriptor.VariableRole.Option);
        optionVarInt.setVariableName("Ignore variants with >90% support on one strand");
        optionVarInt.setHelpMsg("Ignore variants with >90% support on one strand");
        optionVarInt.setCommandParamater("--strand-filter");
        optionVarInt.setMinValue(0.0);
        optionVarInt.setMaxValue(1.0);
        jobDesc.addVariable(optionVarInt);

        //--variants
        optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked,VariableDescriptor.VariableRole.Option);
        optionVar.setVariableName("Report only variant (SNP/indel) positions");
        optionVar.setCommandParamater("--variants");
        jobDesc.addVariable(optionVar);

        //Mpileup parameter
        SamtoolsHelper.createMpileupOptions(jobDesc);
    }

    @Override
    protected void createRules() {
        //Disable Variants options if subPrgram<>Consensus
        new VariablesRule(getVariable(SUB_PROGRAM), getVariableByCMDSwitch("--variants"),
                VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, SUB_CONS,true);
    }

    @Override
    protected void generateCommand(final StringBuilder builder) {
        final String mpileup = SamtoolsHelper.getSamtoolsCmdPrefix() + " mpileup ";
        // The VarScan subcommand follows the SUB_PROGRAM selection, consensus calling by default.
        final String subProgram = getValue(SUB_PROGRAM);
        final String varscan = VarScanHelper.getVarscanCmdPrefix()
                + (SUB_SNP.equals(subProgram) ? " mpileup2snp " : SUB_INDEL.equals(subProgram) ? " mpileup2indel " : " mpileup2cns ");

        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FilesVariable outMpileupFilesVar = (FilesVariable) getVariable(INTER_MPILEUP_FILES);
        final FilesVariable outVCFFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);

        final String mergeBamsInputStr = "mergeBamIn";

        // sampleName is the fixed string allSamples rather than a per-file name, so every run
        // writes allSamples.pileup and allSamples.vcf.
        builder.append(st(BashHelper.assign("sampleName", "allSamples")));
        builder.append(st(BashHelper.assign(mergeBamsInputStr, "")));

        // For each input BAM, the loop appends a space and the file's path to mergeBamIn. For
        // example, a.bam then b.bam gives " a.bam b.bam". That string becomes the file list given
        // to mpileup.
        builder.append(BashHelper.Batcher_noLog(inputBamFilesVar,
                st(BashHelper.strAppend(mergeBamsInputStr, " ${_inputFile}")), true));

        // These calls sit outside the per-file loop, so each output array gets exactly one path no
        // matter how many BAMs are given.
        builder.append(st(BashHelper.arrayAdd(outMpileupFilesVar, "${outputFolder}/${sampleName}.pileup"))
                + st(BashHelper.arrayAdd(outVCFFilesVar, "${outputFolder}/${sampleName}.vcf")));

        // mpileup reads every BAM in mergeBamIn at once and takes only the options in the
        // "Mpileup" group. The VarScan command appended after it reads the resulting pileup with
        // all remaining options, then writes the VCF, so the two appends must stay in this order.
        builder.append(BashHelper.command_withTrack(BashHelper.$(mergeBamsInputStr),
                        mpileup + getOptionParamatersStrAs$("Mpileup") + BashHelper.$(mergeBamsInputStr) +
                                " -B  > ${outputFolder}/${sampleName}.pileup ", "Samtools mpileup"
                ));

        // --output-vcf 1 is always added literally, on top of whatever the user options produce
        // (--variants among them), so the output is VCF.
        builder.append(BashHelper.command_withTrack(BashHelper.$(mergeBamsInputStr),
                varscan + " ${outputFolder}/${sampleName}.pileup " + getOptionParamatersStrAs$()+
								" --output-vcf 1    > ${outputFolder}/${sampleName}.vcf "
						, "Varscan mpileup2cns"));
    }
}
