/*
 * Builds the bash that runs fasta_nucleotide_changer on each input FASTA file, one output FASTA
 * per input. Its only option is a required selection list whose chosen value is the direction
 * switch, and getOptionParamatersStrAs$ places it right after the tool name.
 * PreprocessingHelper.forEachFile records each output path before the command runs.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that converts every input FASTA file between DNA and RNA with the FASTX toolkit's
 * fasta_nucleotide_changer.
 */
public class FastxtoolkitFastaNucleotidesChangerJob extends ISWFJob {

	public static final String JOB_ID = "fastxFastaNucleotidesChanger";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTA Nucleotides Changer";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastaNucleotidesChangerJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Convert FASTA sequences from/to RNA/DNA: T becomes U, or U becomes T.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTA"));
	}

	@Override
	protected void createOutputs() {
		jobDesc.addVariable(PreprocessingHelper.createOutputFilesVar("FASTA"));
	}

	@Override
	protected void createOptions() {
		// The tool needs one of the two directions; the chosen value is the switch itself.
		SelectionListVariableDescriptor optionVar = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionVar.isRequired = true;
		optionVar.setVariableName("Conversion");
		optionVar.setHelpMsg("DNA to RNA (T to U) or RNA to DNA (U to T).");
		// Each entry pairs a shown label with the value written to the command, so choosing "RNA
		// to DNA" puts -d on the command line.
		optionVar.addOptionValue("DNA to RNA", "-r", "T to U");
		optionVar.addOptionValue("RNA to DNA", "-d", "U to T");
		// Index 0 selects DNA to RNA, and so -r, when the user picks nothing else.
		optionVar.setDefaultIndexValue(0);
		// A blank parameter puts no separate switch before the value, so only -r or -d reaches the
		// command line, as with the Trimmomatic steps option.
		optionVar.setCommandParamater(" ");
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fasta",
				"fasta_nucleotide_changer" + getOptionParamatersStrAs$() + " -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "fasta_nucleotide_changer"));
	}
}
