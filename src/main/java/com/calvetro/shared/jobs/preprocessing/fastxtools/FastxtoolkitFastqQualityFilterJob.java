/*
 * Declares a job that runs fastq_quality_filter once for each input FASTQ file and records one
 * filtered FASTQ for each input. The constructor sets the ID, name and description. The create
 * methods declare one FASTQ input list, one FASTQ output list and two required integer options.
 * generateCommand then reads both file variables back by name and hands them, with a name pattern
 * and the per-file command, to PreprocessingHelper.forEachFile. The options reach the command only
 * through getOptionParamatersStrAs$(), so the tool sees their -q and -p switches.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that filters the reads of every input FASTQ file by quality with the FASTX toolkit's
 * fastq_quality_filter.
 */
public class FastxtoolkitFastqQualityFilterJob extends ISWFJob {

	public static final String JOB_ID = "fastxFastqQualityFilter";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTQ Quality Filter";

	/**
	 * These reuse the helper's variable names, and generateCommand looks the file variables up by
	 * these names.
	 */
	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastqQualityFilterJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Filters reads based on quality: keeps a read when at least the given percent of its bases have at least the given quality.");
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
		// The tool refuses to run without both values.
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.isRequired = true;
		optionVar.setVariableName("Minimum Quality");
		optionVar.setHelpMsg("Minimum quality score to keep.");
		optionVar.setCommandParamater("-q");
		jobDesc.addVariable(optionVar);

		// The same local is reused for the second descriptor. The first was already added, so
		// reassigning the local leaves it in place.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
		optionVar.isRequired = true;
		optionVar.setVariableName("Minimum Percent");
		optionVar.setHelpMsg("Minimum percent of bases that must have the minimum quality.");
		optionVar.setCommandParamater("-p");
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		// -Q33 tells the tool that qualities use the Phred+33 offset. The option string is
		// appended right after it, with no separator added here. The -o target is the output
		// list's entry for index ${_i}. The name pattern keeps the input's base name, so a base
		// name s1 gives ${outputFolder}/s1.fastq.
		builder.append(PreprocessingHelper.forEachFile(inputFilesVar, outputFilesVar, "${outputFolder}/${inputFileBaseName}.fastq",
				"fastq_quality_filter -Q33" + getOptionParamatersStrAs$() + " -i ${_inputFile} -o " + outputFilesVar.$("${_i}"), "fastq_quality_filter"));
	}
}
