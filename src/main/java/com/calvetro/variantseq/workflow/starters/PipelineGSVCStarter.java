package com.calvetro.variantseq.workflow.starters;

import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

import java.util.List;

/**
 * First task of the GATK calling pipelines on BAM files: the BAM files, passed on as
 * OUTPUT_FILES, the reference FASTA, the known sites and the read group sample names, libraries and platform
 * unit, which the tasks declaring the same keys take from here.
 */
public class PipelineGSVCStarter extends ISWFJob {

	public static final String JOB_ID = "PipelineGSVCStarter";
	public static final String JOB_NAME = "Pipeline Configuration";
	/**
	 * fillSampleNames reads the BAM files under the INPUT_FILES key as seen from
	 * PipelineVariantStarter, so this value must stay equal to that one.
	 */
	public static final String INPUT_FILES = "INPUT_FILES";
	public static final String OUTPUT_FILES = "OUTPUT_FILES";

	public PipelineGSVCStarter() {
		this(false);
	}

	/**
	 * The flag is not used: BAM files are not paired.
	 */
	public PipelineGSVCStarter(boolean paired) {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("The BAM files of the pipeline and the settings its tasks share.");
	}

	@Override
	protected void createInputs() {
		VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_FILES, VariableType.Files, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("BAM Files");
		inputVar.setHelpMsg("Input BAM files, one per sample.");
		inputVar.addAcceptedFileFormat("BAM");
		jobDesc.addVariable(inputVar);

		inputVar = VariableDescriptor.createDescriptorFor(VariantAnaylsisVariableBag.INPUT_REF_FASTA, VariableType.File, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Reference fasta file");
		inputVar.setHelpMsg("Reference genome fasta file.");
		jobDesc.addVariable(inputVar);

		PipelineVariantStarter.createVariantInputs(jobDesc);
	}

	@Override
	protected void createOutputs() {
		VariableDescriptor outputVar = VariableDescriptor.createDescriptorFor(OUTPUT_FILES, VariableType.Files, VariableRole.Output);
		outputVar.setVariableName("BAM Files");
		outputVar.setHelpMsg("The input BAM files, passed on to the first task.");
		jobDesc.addVariable(outputVar);
	}

	@Override
	protected void createOptions() {
	}

	@Override
	protected void createRules() {
	}

	/** The names last filled in from the files (no initializer: the constructor's hooks run first). */
	private List<String> filledNames;

	@Override
	public boolean notifyVarValueChanged(String varKey, String value) {
		// The base call runs first so the new file list is stored before the sample names are
		// derived from it.
		boolean baseReturn = super.notifyVarValueChanged(varKey, value);
		if (varKey.equals(INPUT_FILES))
			filledNames = PipelineVariantStarter.fillSampleNames(this, false, filledNames);
		return baseReturn;
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		// Emits a bash copy of the input array, for example OUT=("${IN[@]}") for bash names OUT
		// and IN. The quotes keep a file name with spaces as one element.
		builder.append(st(getVariable(OUTPUT_FILES).getBashVarName() + "=(\"${" + getVariable(INPUT_FILES).getBashVarName() + "[@]}\")"));
	}
}
