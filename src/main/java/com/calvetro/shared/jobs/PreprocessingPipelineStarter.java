/*
 * Defines the first task of a preprocessing pipeline. It declares the FASTQ input list and the
 * paired-end checkbox, and gives the same files back as its output, which its bash step fills by
 * copying one array into the other. The public constructors chain to the protected one, which sets
 * the paired default. MappingPipelineStarter extends this class, reusing these inputs and adding a
 * reference.
 */
package com.calvetro.shared.jobs;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * First task of a preprocessing pipeline: the FASTQ files and whether they are mate pairs. It
 * passes the files on as OUTPUT_FILES; the tasks that declare PAIRED take it from here.
 */
public class PreprocessingPipelineStarter extends ISWFJob {

	/**
	 * Catalog and template key of this starter; MappingPipelineStarter declares its own JOB_ID but
	 * reuses JOB_NAME.
	 */
	public static final String JOB_ID = "PreprocessingPipelineStarter";
	public static final String JOB_NAME = "Pipeline Configuration";
	public static final String INPUT_FILES = "INPUT_FILES";
	public static final String OUTPUT_FILES = "OUTPUT_FILES";
	public static final String PAIRED = "PAIRED";

	public PreprocessingPipelineStarter() {
		this(false);
	}

	public PreprocessingPipelineStarter(boolean paired) {
		this(JOB_ID, JOB_NAME, paired);
	}

	protected PreprocessingPipelineStarter(String jobId, String jobName, boolean paired) {
		super(jobId, jobName);
		jobDesc.setDesc("The input files of the pipeline and the settings its tasks share.");
		// Stores the flag as the text "true" or "false", the starting value of the PAIRED input.
		setValue(PAIRED, Boolean.toString(paired));
	}

	@Override
	protected void createInputs() {
		VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_FILES, VariableType.Files, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName(getInputFormat() + " Files");
		inputVar.setHelpMsg("Input " + getInputFormat() + " files; mate pairs in order: read 1 and read 2 of the first sample, then those of the next.");
		jobDesc.addVariable(inputVar);

		VariableDescriptor pairedVar = VariableDescriptor.createDescriptorFor(PAIRED, VariableType.Checked, VariableRole.Input);
		pairedVar.setVariableName("Paired-end reads");
		pairedVar.setHelpMsg("The input files are mate pairs, in order: read 1 and read 2 of the first sample, then those of the next.");
		jobDesc.addVariable(pairedVar);
	}

	/**
	 * Names the file format in the input and output labels and help texts; a subclass returning
	 * another format changes all of them.
	 */
	protected String getInputFormat() {
		return "FASTQ";
	}

	@Override
	protected void createOutputs() {
		VariableDescriptor outputVar = VariableDescriptor.createDescriptorFor(OUTPUT_FILES, VariableType.Files, VariableRole.Output);
		outputVar.setVariableName(getInputFormat() + " Files");
		outputVar.setHelpMsg("The input files, passed on to the first task.");
		jobDesc.addVariable(outputVar);
	}

	@Override
	protected void createOptions() {
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		// Emits a bash array copy: with bash names OUT and IN it yields OUT=("${IN[@]}"), so each
		// input file, names with spaces included, becomes one output element in the same order.
		builder.append(st(getVariable(OUTPUT_FILES).getBashVarName() + "=(\"${" + getVariable(INPUT_FILES).getBashVarName() + "[@]}\")"));
	}
}
