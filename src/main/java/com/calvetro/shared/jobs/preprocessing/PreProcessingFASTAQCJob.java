/*
 * Builds the bash that runs FastQC on each input FASTQ file in one batcher loop. For each file,
 * the loop adds the input path itself to the output list and the expected HTML report path to the
 * report list, then runs fastqc into the output folder. No options or rules are registered, so
 * fastqc gets only -o and the file.
 */
package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that runs FastQC on every input FASTQ file. The reads themselves pass through unchanged as
 * OUTPUT_FILES, so the next preprocessing step takes them from here.
 */
public class PreProcessingFASTAQCJob extends ISWFJob {

	public static final String JOB_ID = "fastqc";
	public static final String JOB_NAME = "FASTQC";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;
	/**
	 * This id belongs to this job, not PreprocessingHelper, and generateCommand looks the report
	 * variable up by this same string.
	 */
	public static final String OUTPUT_REPORT_FILES = "OUTPUT_REPORT_FILES";

	public PreProcessingFASTAQCJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("FastQC does some quality control checks on raw sequence data, and writes an HTML report for each input file.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));
	}

	@Override
	protected void createOutputs() {
		VariableDescriptor outputVar = PreprocessingHelper.createOutputFilesVar("FASTQ");
		outputVar.setHelpMsg("The input FASTQ files, unchanged.");
		jobDesc.addVariable(outputVar);

		VariableDescriptor reportVar = VariableDescriptor.createDescriptorFor(OUTPUT_REPORT_FILES, VariableType.Files, VariableRole.Output);
		reportVar.setVariableName("FastQC Reports");
		reportVar.setHelpMsg("One HTML report per input file.");
		jobDesc.addVariable(reportVar);
	}

	@Override
	protected void createOptions() {
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		FilesVariable reportFilesVar = (FilesVariable) getVariable(OUTPUT_REPORT_FILES);
		// Both arrays get one entry per file in the loop's setup part, so the report list lines up
		// index by index with the output list. The report path is the base name plus _fastqc.html
		// in the output folder, where fastqc is expected to write.
		builder.append(BashHelper.BatcherParallelSingleton(inputFilesVar,
				st(BashHelper.arrayAdd(outputFilesVar, "${_inputFile}"))
						+ st(BashHelper.arrayAdd(reportFilesVar, "${outputFolder}/${inputFileBaseName}_fastqc.html")),
				"fastqc -o ${outputFolder} ${_inputFile}", "FastQC"));
	}
}
