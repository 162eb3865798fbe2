/*
 * Declares a job that renames the reads of each input FASTQ with fastx_renamer and writes one
 * FASTQ for each input. Its only option is a required selection list whose chosen value follows
 * -n. generateCommand adds the options through getOptionParamatersStrAs$() and passes the per-file
 * command to PreprocessingHelper.forEachFile.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that renames the reads of every input FASTQ file with the FASTX toolkit's fastx_renamer.
 */
public class FastxtoolkitFastxRenamerJob extends ISWFJob {

	public static final String JOB_ID = "fastxRenamer";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Renamer";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastxRenamerJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Renames the reads: each read is named after its sequence, or numbered.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));
	}

	@Override
	protected void createOutputs() {
		jobDesc.addVariable(PreprocessingHelper.createOutputFilesVar("FASTQ"));
	}

	@Override
	protected void createOptions() {
		// The tool needs the rename type.
		SelectionListVariableDescriptor optionVar = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		// The option is required and defaults to index 0 (Counter), so COUNT is used unless
		// Sequence is chosen.
		optionVar.isRequired = true;
		optionVar.setVariableName("Rename Type");
		optionVar.setHelpMsg("Name each read with a running number, or with its nucleotide sequence.");
		// The second argument is the value the command receives: choosing Counter passes COUNT
		// after -n, and choosing Sequence passes SEQ.
		optionVar.addOptionValue("Counter", "COUNT", "A running number as the name");
		optionVar.addOptionValue("Sequence", "SEQ", "The nucleotide sequence as the name");
		optionVar.setDefaultIndexValue(0);
		optionVar.setCommandParamater("-n");
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		// Input and output share the FASTQ format, so base name s1 maps to
		// ${outputFolder}/s1.fastq. -Q33 declares Phred+33 qualities, and the option string
		// follows it directly.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fastq",
				"fastx_renamer -Q33" + getOptionParamatersStrAs$() + " -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "fastx_renamer"));
	}
}
