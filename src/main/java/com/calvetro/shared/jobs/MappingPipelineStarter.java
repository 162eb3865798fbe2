package com.calvetro.shared.jobs;

import com.calvetro.workflow.VariableBag;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * First task of a mapping pipeline: the FASTQ files, whether they are mate pairs, and the
 * reference FASTA that the tasks declaring INPUT_REF_FASTA take from here.
 */
public class MappingPipelineStarter extends PreprocessingPipelineStarter {

	/**
	 * Differs from the preprocessing starter's id, so both starters can sit in one catalog.
	 */
	public static final String JOB_ID = "MappingPipelineStarter";

	public MappingPipelineStarter() {
		this(false);
	}

	public MappingPipelineStarter(boolean paired) {
		// JOB_NAME is inherited, so both starters carry the same name.
		this(JOB_ID, JOB_NAME, paired);
	}

	protected MappingPipelineStarter(String jobId, String jobName, boolean paired) {
		super(jobId, jobName, paired);
	}

	@Override
	protected void createInputs() {
		// Super comes first, so the files and the paired flag are listed before the reference.
		super.createInputs();
		// addTaskMetaInfo passes this value only to task inputs declared under the same key.
		VariableDescriptor refVar = VariableDescriptor.createDescriptorFor(VariableBag.INPUT_REF_FASTA, VariableType.File, VariableRole.Input);
		refVar.isRequired = true;
		refVar.setVariableName("Reference fasta file");
		refVar.setHelpMsg("Reference genome fasta file.");
		jobDesc.addVariable(refVar);
	}
}
