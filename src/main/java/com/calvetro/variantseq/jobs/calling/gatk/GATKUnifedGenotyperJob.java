/*
 * Builds a workflow job that runs the GATK HaplotypeCaller tool once per input BAM in GVCF
 * reference-confidence mode and writes one .g.vcf per input. The instance initializer fills in the
 * job's group, description and citation. The create* overrides register input, output and option
 * descriptors on jobDesc, and generateCommand later reads those variables back by the same key
 * constants. generateCommand appends bash to the given builder in a fixed order: reference
 * preparation, then filling the output paths, then the per-file calls that use those paths.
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

public class GATKUnifedGenotyperJob extends ISWFJob {

    public static final String JOB_ID = "unifiedGenotyper";
    public static final String JOB_NAME = "Standard analysis with unified genotyper";
    /**
     * Reuses the shared variable bag's key instead of a job-local name, so
     * getVariable(INPUT_BAM_FILES) looks up the variable under the name the bag defines.
     */
    public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;
    public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";

    public static final String OPTION_BAM_OUT = "OPTION_BAM_OUT";
    public static final String OPTION_ALLELE_SPECIFIC_ANNOTATIONS = "ALLELE_SPECIFIC_ANNOTATIONS";

    public GATKUnifedGenotyperJob() {
        super(JOB_ID, JOB_NAME);
    }

    {
        // Java runs an instance initializer right after super(JOB_ID, JOB_NAME) returns, so
        // jobDesc here is whatever the superclass constructor left in place.
        GATKHelper.addToolGroup(jobDesc);
        jobDesc.setDesc("Call germline SNPs and indels via local re-assembly of haplotypes");
        jobDesc.setRef(GATKHelper.getCitation("HaplotypeCaller : <a href=\"https://software.broadinstitute.org/gatk/documentation/tooldocs/current/org_broadinstitute_hellbender_tools_walkers_haplotypecaller_HaplotypeCaller.php\">Manual Page</a>"));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
        jobDesc.addVariable(varReadInputFile);

        VariableDescriptor optionaVar;

        // A Checked descriptor is a yes/no input, and it is registered under the OPTION_BAM_OUT
        // key.
        optionaVar = VariableDescriptor.createDescriptorFor(OPTION_BAM_OUT, VariableType.Checked, VariableRole.Input);
        optionaVar.setVariableName("Generate Realignmed reads Bam File");
        optionaVar.setHelpMsg("Output the new realigned reads as the HaplotypeCaller performs a local reassembly and realignment on the orginal.");
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor(OPTION_ALLELE_SPECIFIC_ANNOTATIONS, VariableType.Checked, VariableRole.Input);
        optionaVar.setVariableName("Allele-specific annotations");
        optionaVar.setHelpMsg("Allele-specific annotations");
        jobDesc.addVariable(optionaVar);

    }

    @Override
    protected void createOutputs() {
        VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VARIANTS_VCF, VariableType.Files, VariableRole.Output);
        variantOutputFile.setVariableName("Variants vcf");
        variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {
        GATKHelper.createSharedOptions(jobDesc);
    }

    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {

        // The tool name sits between the GATK prefix and the temp-directory option, and per-file
        // arguments are appended after it in generateCommand's second batch call.
        String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " HaplotypeCaller "+ GATKHelper.getTmpOption();

        FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);
        JobVariable refFileVar = getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);

        // The extension fits the "-ERC GVCF" mode passed to the tool below, which writes GVCF
        // output.
        final String outputExt = ".g.vcf";
        GATKHelper.checkPrepareReference(builder, refFileVar);

        // Fills the output array first, with one path per input BAM. For example, an input whose
        // base name is sampleA gives ${outputFolder}/sampleA.g.vcf.
        builder.append(BashHelper.Batcher_noLog(inputBamFilesVar, BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}"+ outputExt), true));
        // Runs one HaplotypeCaller per input, and ${_i} picks the output path at the same index as
        // the current input. The array filled on the line above must therefore be built first, or
        // the -O values would be missing or misaligned.
        builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar, "", cmdPrefix + getOptionParamatersStrAs$() + "-I ${_inputFile} -ERC GVCF -O "+ outFilesVar.$("${_i}"), "HaplotypeCaller"));
    }
}
