/*
 * Wraps Picard CreateSequenceDictionary to produce a .dict file for one reference fasta.
 * createInputs registers the fasta, and createOutputs registers the dictionary as a required
 * output. generateCommand first assigns the dictionary path from the fasta path in the script and
 * then runs the tracked Picard command that writes it.
 */
package com.calvetro.variantseq.jobs.postprocessing.picard;

import com.calvetro.utils.Constants;
import com.calvetro.variantseq.jobs.PicardHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.JobVariable;

public class PicardCreateSequenceDictionaryJob extends ISWFJob {

	public static final String JOB_ID = "picardCreateSequenceDictionary";
	public static final String JOB_NAME = "Picard - CreateSequenceDictionary";
	
	public static final String INPUT_REF_FASTA="INPUT_REF_FASTA";
	/**
	 * The output variable is registered and read back under the string INPUT_REF_DICT.
	 */
	public static final String OUTPUT_REF_DICT="INPUT_REF_DICT";
	
	public PicardCreateSequenceDictionaryJob() {
		super(JOB_ID,JOB_NAME ,true);
		this.jobDesc.setDesc(PicardHelper.getDesc(
				"This tool of Picard creates a sequence dictionary file (with the extension \".dict\") from a reference fasta file."
				+ " The sequence dictionary is required by several steps and tools of the VariantSeq tool."));
		PicardHelper.getCitation(jobDesc);
		this.jobDesc.addLink(PicardHelper.getManualLink("CreateSequenceDictionary"));
	}

	@Override
	protected void createInputs() {
		// This is a single File: one reference per run, plain or gzip-compressed.
		VariableDescriptor inputVar=VariableDescriptor.createDescriptorFor(INPUT_REF_FASTA,VariableType.File,VariableRole.Input);
			inputVar.setVariableName("Input reference fasta or fasta.gz");
		jobDesc.addVariable(inputVar);
	}

	@Override
	protected void createOutputs() {
		// The user does not choose this value. The script sets it from the fasta path before
		// Picard runs.
		VariableDescriptor outputVar=VariableDescriptor.createDescriptorFor(OUTPUT_REF_DICT,VariableType.File,VariableRole.Output);
			outputVar.setVariableName("Ref Dict");
			outputVar.isRequired=true;
		jobDesc.addVariable(outputVar);
	}

	@Override
	protected void createOptions() {
		
	}

	@Override
	protected void createRules() {
		
	}
	@Override
	protected void generateCommand(StringBuilder builder)
	{
		String cmdPrefix=Constants.PIPELINE_PICARD_EXE+" CreateSequenceDictionary "
				+PicardHelper.getTmpOption();
		JobVariable inputRef=getVariable(INPUT_REF_FASTA);
		JobVariable outputRef=getVariable(OUTPUT_REF_DICT);
		// The dictionary goes beside the reference, with its extension replaced by .dict, where
		// GATKHelper.checkPrepareReference looks for it.
		builder.append(BashHelper.st(BashHelper.assign(outputRef, "${" + inputRef.getBashVarName() + "%.*}.dict")));
		// The step is tracked against the fasta path. Picard reads the fasta through R= and writes
		// the path assigned just above through O=.
		builder.append(BashHelper.command_withTrack(
				inputRef.$()
				,cmdPrefix+
				getOptionParamatersStrAs$()
				+"R="+inputRef.$()
				+" O="+outputRef.$()
				, "CreateSequenceDictionary"));
	}
}
