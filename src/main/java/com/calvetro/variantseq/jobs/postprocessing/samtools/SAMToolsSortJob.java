/*
 * Describes a samtools sort step and emits its bash. The create methods put a required input file
 * list, a required output file list and three options (compression level, name sort, output
 * format) into the job descriptor. generateCommand reads the file variables back by id and derives
 * the output extension from the format option. Then, in the batch loop, it adds an output path for
 * each input and sorts the input into it. The format option is found again by its -O switch, so
 * that switch ties createOptions to generateCommand.
 */
package com.calvetro.variantseq.jobs.postprocessing.samtools;

import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.IntVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class SAMToolsSortJob extends ISWFJob {

    public static final String JOB_ID = "samtools_sort";

    public static final String JOB_NAME = "Samtools : Sort";

    /**
     * Same id string "INPUT_FILES" as the index and merge jobs.
     */
    public static final String INPUT_BAM_FILES = "INPUT_FILES";

    public static final String OUTPUT_BAM_FILES = "OUTPUT_BAM_FILES";

    public SAMToolsSortJob() {
        super(JOB_ID, JOB_NAME);
        jobDesc.setDesc("Samtools Sort tool sort alignments by leftmost coordinates, or by read name.");
        jobDesc.addPublication(SharedCatalog.getSamtoolsCitation());
    }

    @Override
    protected void createInputs() {
        final VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                INPUT_BAM_FILES,
                VariableType.Files,
                VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Aligned Reads Files");
        varReadInputFile.setHelpMsg("Input [Bam|SAM|CRAM] Files to sort.");
        jobDesc.addVariable(varReadInputFile);
    }

    @Override
    protected void createOutputs() {
        final VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(
                OUTPUT_BAM_FILES,
                VariableType.Files,
                VariableRole.Output);
        bamOutputFile.isRequired = true;
        bamOutputFile.setVariableName("Bam Files");
        bamOutputFile.setHelpMsg("Bam Files");
        jobDesc.addVariable(bamOutputFile);
    }

    @Override
    protected void createOptions() {

        // The bounds set below keep the level within 0 to 9, the range given in the help text.
        final IntVariableDescriptor optionVarInt = VariableDescriptor.Int("auto", VariableRole.Option);
        optionVarInt.setVariableName("Compression Level");
        optionVarInt.setHelpMsg("Set the desired compression level for the final output file, ranging from 0 (uncompressed)"
                + " or 1 (fastest but minimal compression) to 9 (best compression but slowest to write), similarly to gzip(1)'s compression level setting.");
        optionVarInt.setMaxValue(9.0);
        optionVarInt.setMinValue(0.0);
        // The "-l" flag is passed to samtools sort with the chosen level.
        optionVarInt.setCommandParamater("-l");

        jobDesc.addVariable(optionVarInt);

        // When checked, -n makes the sort order read names rather than coordinates.
        VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor(
                "auto",
                VariableType.Checked,
                VariableRole.Option);
        optionVar.setVariableName("Sort by Names");
        optionVar.setHelpMsg("Sort by read names (i.e., the QNAME field) rather than by chromosomal coordinates");
        optionVar.setCommandParamater("-n");
        jobDesc.addVariable(optionVar);

        // When nothing is selected, samtools writes BAM, as the ".bam" output path asks. Choosing
        // sam or cram gives the output path that extension (see below).
        SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList(
                "auto",
                VariableRole.Option);
        optionVarSelectionList.setVariableName("Output Format");
        optionVarSelectionList.setHelpMsg("By default will be the same as the input format.");
        // The middle argument is the value passed after -O, and it also becomes the output
        // extension, so choosing "cram" turns input x.bam into x.cram.
        optionVarSelectionList.addOptionValue("Bam", "bam", "Bam file fromat");
        optionVarSelectionList.addOptionValue("Sam", "sam", "Sam file fromat");
        optionVarSelectionList.addOptionValue("Cram", "cram", "Cram file fromat");

        // generateCommand looks this option up by the "-O" switch; changing the switch here breaks
        // that lookup.
        optionVarSelectionList.setCommandParamater("-O");
        jobDesc.addVariable(optionVarSelectionList);
    }

    @Override
    protected void createRules() {
    }

    @Override
    protected void generateCommand(StringBuilder builder) {
        // The trailing space separates the command from the option string that follows it.
        String cmdPrefix = "samtools sort ";

        // Both casts require the descriptors above to stay of type Files.
        final FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
        final FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

        // The extension is the chosen output format, "bam" when none is chosen.
        builder.append(st("_ext=\"${" + getVariableByCMDSwitch("-O").getBashVarName() + ":-bam}\""));

        // Each input registers "<outputFolder>/<baseName>.<ext>" as output index _i and sorts into
        // it; for input "x.sam" and no format chosen that is "<outputFolder>/x.bam". The "-o" is
        // followed directly by the path with no space between them, relying on samtools accepting
        // an attached option value.
        builder
                .append(BashHelper.BatcherParallelSingleton(
                        inputBamFilesVar,
                        st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.${_ext}")),
                        cmdPrefix + getOptionParamatersStrAs$() + " -o" + outputBamFilesVar.$("${_i}") + " "
                                + "${_inputFile}",
                        "samtools sort")

        );
    }
}
