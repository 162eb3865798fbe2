/*
 * Builds the bash that runs cutadapt over the input FASTQ files. The create methods register the
 * input files, the paired flag, the output files and three options. createRules ties the read-2
 * adapter to the paired flag. generateCommand passes one paired and one single command line to
 * PreprocessingHelper.forEachFileOrPair. That helper first gives every input file its output name,
 * then runs one command per mate pair or one per file, depending on the paired flag.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that runs cutadapt on every input FASTQ file, or on every mate pair when the reads are
 * paired, so that a read dropped from one mate is dropped from the other too.
 */
public class PreProcessingCUTADAPTJob extends ISWFJob {

	/** The module name the pipeline templates use for this job. */
	public static final String JOB_ID = "CUTADAPT";
	public static final String JOB_NAME = "CUTADAPT";

	/**
	 * These names come from PreprocessingHelper, so getVariable here finds the descriptors that
	 * its create methods registered under the same ids.
	 */
	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;
	public static final String PAIRED = PreprocessingHelper.PAIRED;

	public PreProcessingCUTADAPTJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Cutadapt finds and removes adapter sequences, primers, poly-A tails and other types of unwanted sequence from high-throughput sequencing reads.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));
		jobDesc.addVariable(PreprocessingHelper.createPairedVar());
	}

	@Override
	protected void createOutputs() {
		jobDesc.addVariable(PreprocessingHelper.createOutputFilesVar("FASTQ"));
	}

	@Override
	protected void createOptions() {
		// Each option stores its switch through setCommandParamater, and createRules looks the
		// read-2 adapter up by that same switch with getVariableByCMDSwitch, so "-A" must match in
		// both places.
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Minimum Length");
		optionVar.setHelpMsg("Discard reads shorter than this length after trimming (with paired reads, the pair).");
		optionVar.setCommandParamater("--minimum-length");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
		optionVar.setVariableName("Adapter");
		optionVar.setHelpMsg("Sequence of the adapter ligated to the 3' end of the reads (of read 1 with paired reads).");
		optionVar.setCommandParamater("-a");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
		optionVar.setVariableName("Adapter of Read 2");
		optionVar.setHelpMsg("Sequence of the adapter ligated to the 3' end of read 2 of paired reads.");
		optionVar.setCommandParamater("-A");
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
		// The adapter of read 2 is offered only when the reads are paired.
		new VariablesRule(getVariable(PAIRED), getVariableByCMDSwitch("-A"), VariablesRule.Condition.True, VariablesRule.Action.Enable, true);
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		// The option string follows the tool name directly, so both command lines start with the
		// same switches. In the paired command, -o names the output of read 1 and -p the output of
		// read 2.
		String cmdPrefix = "cutadapt" + getOptionParamatersStrAs$();
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		// For inputs at indices 0 and 1 with the paired flag set, index 0 runs the paired command
		// with -o output 0, -p output 1, and inputs 0 and 1. Index 1 is skipped by
		// SKIP_SECOND_MATE. Without the flag, each index runs the single command with its own
		// output.
		builder.append(PreprocessingHelper.forEachFileOrPair(getVariable(PAIRED), inputFilesVar, outputFilesVar,
				"${outputFolder}/${inputFileBaseName}.fastq",
				cmdPrefix + " -o " + outputFilesVar.$("${_i}") + " -p " + outputFilesVar.$("_i+1") + " ${_inputFile} " + inputFilesVar.$("_i+1"),
				cmdPrefix + " -o " + outputFilesVar.$("${_i}") + " ${_inputFile}", "cutadapt"));
	}
}
