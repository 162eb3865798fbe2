/*
 * Declares a germline copy-number calling job. The constructor sets a description and a citation
 * built from an HTML manual link. createInputs registers one required file set of count inputs
 * under "INPUT_FILES", and createOutputs registers a VCF file set under "OUTPUT_VARIANTS_VCF". The
 * option and rule hooks add nothing.
 */
package com.calvetro.variantseq.jobs.calling.gatk;

import com.calvetro.utils.Constants;
import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

public class GATKGermlineCNVCallerJob extends ISWFJob {

    public final static String JOB_ID = "germlineCNVCaller";
    public final static String JOB_NAME = "Call CNVs with Germline CNV Caller";
    
    /**
     * Runs the gatk launcher from the pipeline base path with a fixed 4 GB Java heap. The base
     * path is joined with no separator, and the trailing space lets arguments follow.
     */
    static String cmdPrefix = Constants.PIPELINE_BASE_PATH + "gatk --java-options \"-Xmx4g\" GermlineCNVCaller ";

    public GATKGermlineCNVCallerJob() {
        super(JOB_ID, JOB_NAME);

        jobDesc.setDesc("GermlineCNVCaller : Calls copy-number variants in germline samples");
        // Passes a hand-written anchor string to getCitation instead of building it with
        // GATKHelper.getManualPage as the other GATK jobs do.
        jobDesc.setRef(GATKHelper.getCitation("GermlineCNVCaller : " +
                "<a href=\"https://software.broadinstitute.org/gatk/documentation/tooldocs/current/org_broadinstitute_hellbender_tools_copynumber_GermlineCNVCaller.php\">Manual Page</a>"));
    }

    @Override
    protected void createInputs() {
        // No accepted file format is set, so the descriptor places no format restriction on its
        // inputs.
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                "INPUT_FILES",
                VariableType.Files,
                VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Count Files");
        varReadInputFile.setHelpMsg("Input Count Files.");
        jobDesc.addVariable(varReadInputFile);
    }


    @Override
    protected void createOutputs() {
        // Uses the same output key literal as the other GATK jobs and is not marked required.
        VariableDescriptor variantOutputFile = VariableDescriptor.createDescriptorFor(
                "OUTPUT_VARIANTS_VCF",
                VariableType.Files,
                VariableRole.Output);
        variantOutputFile.setVariableName("Variants vcf");
        variantOutputFile.setHelpMsg("variant calls output vcf files");
        jobDesc.addVariable(variantOutputFile);
    }

    @Override
    protected void createOptions() {

    }


    @Override
    protected void createRules() {

    }

    @Override
    protected void generateCommand(StringBuilder executer) {

    }
}
