/*
 * Declares a job that clips adapter sequences from each input FASTQ with fastx_clipper and writes
 * one FASTQ for each input. Neither option is required, so the tool's own defaults apply when they
 * are left out. Any option that is set is spliced into the command by getOptionParamatersStrAs$().
 * generateCommand passes the two file variables, the name pattern and the per-file command to
 * PreprocessingHelper.forEachFile.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that clips the adapter from the reads of every input FASTQ file with the FASTX toolkit's
 * fastx_clipper.
 */
public class FastxtoolkitFastxClipperJob extends ISWFJob {

	public static final String JOB_ID = "fastxClipper";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Clipper";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastxClipperJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Removes the adapter sequence (fastx_clipper's default adapter when none is given) from the reads. Reads left shorter than the minimum length (default 5 bases), and reads with unknown (N) nucleotides, are discarded.");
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
		// This is a String option, because the adapter is a nucleotide sequence rather than a
		// number. It is passed after -a.
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
		optionVar.setVariableName("Adapter");
		optionVar.setHelpMsg("Adapter sequence to clip.");
		optionVar.setCommandParamater("-a");
		jobDesc.addVariable(optionVar);

		// This is an Int option passed after -l. With a value of 20, reads shorter than 20 bases
		// after clipping are dropped.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.setVariableName("Minimum Length");
		optionVar.setHelpMsg("Discard reads shorter than this length after clipping (default 5).");
		optionVar.setCommandParamater("-l");
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		// -Q33 declares Phred+33 qualities, and the option string follows it with no separator
		// added here. An input with base name s1 yields ${outputFolder}/s1.fastq, written through
		// the output list's entry for ${_i}.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fastq",
				"fastx_clipper -Q33" + getOptionParamatersStrAs$() + " -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "fastx_clipper"));
	}
}
