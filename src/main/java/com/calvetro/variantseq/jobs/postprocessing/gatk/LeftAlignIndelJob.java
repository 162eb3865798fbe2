/*
 * Builds a workflow job that left-aligns indels in each input BAM with GATK LeftAlignIndels. The
 * create* methods declare a reference, the input BAMs, one Files output, an interval, an
 * interval-merging rule and two shared switches. generateCommand prepares the reference, fills the
 * output array with one path per input, then runs the tool once per input. Each run writes to the
 * output entry at the same index ${_i}.
 */
package com.calvetro.variantseq.jobs.postprocessing.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class LeftAlignIndelJob extends ISWFJob {

    public static final String JOB_ID = "leftAlignIndels";
    public static final String JOB_NAME = "LeftAlignIndels";

    private static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;
    private static final String OUTPUT_BAM_FILES = VariantAnaylsisVariableBag.OUTPUT_BAM_FILES;

    public LeftAlignIndelJob() {
        super(JOB_ID, JOB_NAME);
        // Adds the tool group to the descriptor in the constructor, before the create* methods add
        // any variables.
        GATKHelper.addToolGroup( jobDesc);

        jobDesc.setDesc("Left-aligns indels from reads in a SAM/BAM/CRAM file");
        jobDesc.setRef( GATKHelper.getCitation(GATKHelper.getManualPage("LeftAlignIndels", "org_broadinstitute_hellbender_tools_LeftAlignIndels.php")));
    }

    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        jobDesc.addVariable(varReferenceFasta);

        VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
        jobDesc.addVariable(varReadInputFile);
    }

    @Override
    protected void createOutputs() {
        VariableDescriptor bamOutputFiles = VariableDescriptor.createDescriptorFor( OUTPUT_BAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        bamOutputFiles.isRequired = true;
        bamOutputFiles.setVariableName("Left algined Bam Files");
        bamOutputFiles.setHelpMsg("Left algined Bam Files");
        jobDesc.addVariable(bamOutputFiles);
    }

    @Override
    protected void createOptions() {
            VariableDescriptor optionalVar = GATKHelper.createOptionInterval();
            jobDesc.addVariable(optionalVar);

            optionalVar = GATKHelper.createOptionIntervalMergingRule();
            jobDesc.addVariable(optionalVar);

            // Only the BAM-index and BAM-MD5 switches are requested from the shared set; other
            // shared options are left out of this job.
            GATKHelper.createSharedOptions(jobDesc, new String[] {GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_INDEX, GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5}
            );
    }

    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {

        // No version is passed here, unlike the realignment job's GATK 3 prefix; the tool is a
        // positional word, and the temp-directory option is added once in the prefix, not per
        // input.
        String cmdPrefix =  GATKHelper.getGATKCmdPrefix( ) + " LeftAlignIndels " + GATKHelper.getTmpOption();

        // Both keys come from the variable bag, so the casts rely on the helper and createOutputs
        // declaring Files variables under them.
        FilesVariable  inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        FilesVariable  outBamFilesVar = (FilesVariable)   getVariable(OUTPUT_BAM_FILES);

        JobVariable refFileVar =  getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);
        // Emitted before the path registration and tool loop, so each LeftAlignIndels run in the
        // script follows the reference preparation.
        GATKHelper.checkPrepareReference(builder, refFileVar);

        // Register the per-input output BAM paths
        builder.append(BashHelper.Batcher_noLog(inputBamFilesVar,
                st(BashHelper.arrayAdd(outBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam"))
            , true));

        // --OUTPUT takes the path registered at the same ${_i} in the batch above, so input 2
        // writes to output entry 2; the array must be filled before this loop.
        builder.append(
                BashHelper.BatcherParallelSingleton(inputBamFilesVar, "",
                        cmdPrefix+getOptionParamatersStrAs$()+"-I ${_inputFile}  --OUTPUT "+ outBamFilesVar.$("${_i}")

                        , "GATK LeftAlignIndels"));
    }
}
