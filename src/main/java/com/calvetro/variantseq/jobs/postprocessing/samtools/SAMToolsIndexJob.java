/*
 * Describes a samtools index step for the workflow engine and emits its bash. The constructor and
 * the create methods fill the job descriptor with a required input file list, a required output
 * file list and an index-type choice. generateCommand then reads the input and output variables
 * back by their ids. For each input file, the generated script adds an output path in the output
 * folder, symbolically links the input there and runs samtools index on the link, so the index
 * lands next to the link rather than next to the original.
 */
package com.calvetro.variantseq.jobs.postprocessing.samtools;

import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class SAMToolsIndexJob extends ISWFJob {

	public static final String JOB_ID = "samtools_index";

	public static final String JOB_NAME = "Samtools : Index";

	/**
	 * Same id string as the inputs of the sort and merge jobs in this package.
	 */
	public static final String INPUT_BAM_FILES = "INPUT_FILES";

	public static final String OUTPUT_BAM_FILES = "OUTPUT_BAM_FILES";

	public SAMToolsIndexJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("This tool creates a \".bai\" or a \".csi\" Index file from a bam file.");
		jobDesc.addPublication(SharedCatalog.getSamtoolsCitation());
	}

	@Override
	protected void createInputs() {
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
				INPUT_BAM_FILES,
				VariableType.Files,
				VariableRole.Input);
		varReadInputFile.isRequired = true;
		varReadInputFile.setVariableName("Input Aligned Reads Files");
		varReadInputFile.setHelpMsg("Input [Bam|SAM|CRAM] Files to sort.");
		this.jobDesc.addVariable(varReadInputFile);
	}

	@Override
	protected void createOutputs() {
		VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(
				OUTPUT_BAM_FILES,
				VariableType.Files,
				VariableRole.Output);
		bamOutputFile.isRequired = true;
		bamOutputFile.setVariableName("Bam Files");
		bamOutputFile.setHelpMsg("Bam Files");
		this.jobDesc.addVariable(bamOutputFile);
	}

	@Override
	protected void createOptions() {
		SelectionListVariableDescriptor optionVar = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionVar.setVariableName("Index Type");
		optionVar.setHelpMsg("Index Type to create.");
		optionVar.addOptionValue("BAI", "-b", "BAI Index");
		optionVar.addOptionValue("CSI", "-c", "CSI Index");

		// The option values carry the flags themselves (-b or -c), so the command parameter is
		// only a blank.
		optionVar.setCommandParamater(" ");
		this.jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		String cmdPrefix = "samtools index ";

		// Both casts rely on the descriptors above being of type Files; changing either type
		// breaks them when the command is generated.
		final FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
		final FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);

		// The link extension is fixed here rather than taken from an option: input x.bam becomes
		// <outputFolder>/x.bam.
		builder.append(st("_ext=\"bam\""));

		// link each input into the output folder, then index the link
		builder
				.append(BashHelper.BatcherParallelSingleton(
						inputBamFilesVar,
						st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.${_ext}")),
						st("ln -s ${_inputFile} " + outputBamFilesVar.$("${_i}")) + cmdPrefix + getOptionParamatersStrAs$() + outputBamFilesVar.$("${_i}"),
						"samtools index")

		);
	}
}
