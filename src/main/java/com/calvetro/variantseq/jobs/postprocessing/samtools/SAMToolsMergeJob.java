/*
 * Describes a samtools merge step that combines a list of alignment files into one BAM named by
 * the user. createInputs declares the file list and a file-name string that defaults to "merged",
 * and createOutputs declares a single output file. createOptions adds five samtools switches.
 * generateCommand builds bash that empties a string accumulator, sets the output to the chosen
 * name plus ".bam", and appends each input path to the accumulator in a loop without logging. It
 * then runs one tracked merge over the whole list, so the accumulator must be filled before that
 * final command.
 */
package com.calvetro.variantseq.jobs.postprocessing.samtools;

import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

public class SAMToolsMergeJob extends ISWFJob {

    public static final String JOB_ID = "samtools_merge";

    public static final String JOB_NAME = "Samtools : Merge";

    public static final String INPUT_BAM_FILES = "INPUT_FILES";
    public static final String INPUT_SAMPLE_NAME = "INPUT_SAMPLE_NAME";


    /**
     * Declared as a single File, unlike the list outputs of the index and sort jobs, since every
     * input ends up in one file.
     */
    public static final String OUTPUT_BAM_FILE = "OUTPUT_BAM_FILE";


    public SAMToolsMergeJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Merge multiple sorted alignment files, producing a single sorted output file that contains"
                + " all the input records and maintains the existing sort order.");
        jobDesc.addPublication(SharedCatalog.getSamtoolsCitation());

    }

    @Override
    protected void createInputs() {

        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                INPUT_BAM_FILES,
                VariableType.Files,
                VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Alignment Files");
        varReadInputFile.setHelpMsg("Input Bam Files to merge.");
        this.jobDesc.addVariable(varReadInputFile);


        VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(
                INPUT_SAMPLE_NAME,
                VariableType.String,
                VariableRole.Input);
        inputVar.setVariableName("Output Merged File Name");
        inputVar.setIsFileName(true);
        inputVar.isRequired = true;
        // The default name "merged" yields the output file merged.bam in generateCommand.
        inputVar.setDefaultValue("merged");

        this.jobDesc.addVariable(inputVar);
  

    }

    @Override
    protected void createOutputs() {

        VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(
                OUTPUT_BAM_FILE,
                VariableType.File,
                VariableRole.Output);
        bamOutputFile.isRequired = true;
        bamOutputFile.setVariableName("Merged Bam File");
        bamOutputFile.setHelpMsg("Merged Bam File");
        this.jobDesc.addVariable(bamOutputFile);


    }

    @Override
    protected void createOptions() {

        // Each option below is a Checked on/off flag except the header one, which takes a File.
        // Their command parameters are samtools merge switches, placed in the command before the
        // output name.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableType.Checked,
                VariableRole.Option);
        optionVar.setVariableName("Use zlib compression level 1 to compress the output.");
        optionVar.setHelpMsg("Use zlib compression level 1 to compress the output.");
        optionVar.setCommandParamater("-1");
        this.jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableType.Checked,
                VariableRole.Option);
        optionVar.setVariableName("Force to overwrite the output file if present.");
        optionVar.setHelpMsg("Force to overwrite the output file if present.");
        optionVar.setCommandParamater("-f");
        this.jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableType.File,
                VariableRole.Option);
        optionVar.setVariableName("Optional Sam file to copy the header from.");
        optionVar.setHelpMsg(" Use the lines of the file as @ headers to be copied to out.bam,"
                + " replacing any header lines that would otherwise be copied from the first input bam file.");
        optionVar.setCommandParamater("-h");
        this.jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableType.Checked,
                VariableRole.Option);
        optionVar.setVariableName("The input alignments are sorted by read names rather than by chromosomal coordinates");
        optionVar.setHelpMsg("The input alignments are sorted by read names rather than by chromosomal coordinates");
        optionVar.setCommandParamater("-n");
        this.jobDesc.addVariable(optionVar);

        optionVar = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableType.Checked,
                VariableRole.Option);
        optionVar.setVariableName("Attach an RG tag to each alignment. The tag value is inferred from file names.");
        optionVar.setHelpMsg("Attach an RG tag to each alignment. The tag value is inferred from file names.");
        optionVar.setCommandParamater("-r");
        this.jobDesc.addVariable(optionVar);

    }

    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        String cmdPrefix = "samtools merge ";

        final FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        // Cast to FileVariable because the output was declared as a single File, not a list.
        final FileVariable outputBamFilesVar = (FileVariable) getVariable(OUTPUT_BAM_FILE);

        builder.append(st("_ext=\"bam\""));

        // Name of the bash variable that accumulates the input paths.
        final String mergeBamsInputStr = "mergeBamIn";

        builder.append(st(BashHelper.assign("sampleName", getVariable(INPUT_SAMPLE_NAME).$())));

        // Emptied before the loop so the list holds only this run's inputs; it must come before
        // the Batcher call that appends to it.
        builder.append(st(BashHelper.assign(mergeBamsInputStr, "")));

        // The output variable gets the bare name plus ".bam", matching the output path written
        // into the merge command below.
        builder.append(st(BashHelper.assign(outputBamFilesVar, getVariable(INPUT_SAMPLE_NAME).$() + ".bam ")));

        // collect all input files into one space separated list
        builder.append(
                BashHelper.Batcher_noLog(
                        inputBamFilesVar,
                        st(BashHelper.strAppend(mergeBamsInputStr, "  ${_inputFile}")), true));

        // One merge runs after the loop, over the whole list. With inputs a.bam and b.bam and the
        // default name, the accumulator holds "  a.bam  b.bam". The command is then samtools
        // merge, any chosen flags, merged.bam, then a.bam and b.bam.
        builder.append(BashHelper.command_withTrack(
                BashHelper.$(mergeBamsInputStr),
                cmdPrefix + getOptionParamatersStrAs$() + getVariable(INPUT_SAMPLE_NAME).$() + ".bam " + $(mergeBamsInputStr),
                "Samtools Merge"));

    }
}
