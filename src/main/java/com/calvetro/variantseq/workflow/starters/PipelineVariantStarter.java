package com.calvetro.variantseq.workflow.starters;

import com.calvetro.shared.jobs.MappingPipelineStarter;
import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

import java.util.ArrayList;
import java.util.List;

/**
 * First task of a variant calling pipeline on FASTQ files: the mapping starter's inputs plus the
 * known sites and the read group sample names, libraries and platform unit, which the tasks declaring the
 * same keys take from here.
 */
public class PipelineVariantStarter extends MappingPipelineStarter {

	public static final String JOB_ID = "PipelineVariantStarter";
	public static final String INPUT_KNOWN_SITES = "INPUT_KNOWN_SITES";
	public static final String INPUT_RG_SM = "INPUT_RG_SM";
	public static final String INPUT_RG_LB = "INPUT_RG_LB";
	public static final String INPUT_RG_PU = "INPUT_RG_PU";

	public PipelineVariantStarter() {
		this(false);
	}

	public PipelineVariantStarter(boolean paired) {
		super(JOB_ID, JOB_NAME, paired);
	}

	@Override
	protected void createInputs() {
		super.createInputs();
		createVariantInputs(jobDesc);
	}

	/**
	 * Shared with PipelineGSVCStarter, so both starters declare the same four keys. Only the
	 * platform unit is required.
	 */
	static void createVariantInputs(JobDescriptor jobDesc) {
		VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_KNOWN_SITES, VariableType.Files, VariableRole.Input);
		inputVar.setVariableName("Known sites files");
		inputVar.setHelpMsg("Known sites vcf files, for base quality score recalibration.");
		inputVar.addAcceptedFileFormat("VCF");
		inputVar.addAcceptedFileFormat("VCF.GZ");
		jobDesc.addVariable(inputVar);

		inputVar = VariableDescriptor.createDescriptorFor(INPUT_RG_SM, VariableType.Strings, VariableRole.Input);
		inputVar.setVariableName("Sample names");
		inputVar.setHelpMsg("Read group sample name of each sample (a mate pair is one sample). Left empty, the input files' names are taken.");
		jobDesc.addVariable(inputVar);

		inputVar = VariableDescriptor.createDescriptorFor(INPUT_RG_LB, VariableType.Strings, VariableRole.Input);
		inputVar.setVariableName("Libraries");
		inputVar.setHelpMsg("Read group library of each sample. Left empty, the input files' names are taken.");
		jobDesc.addVariable(inputVar);

		// A single String, not Strings: one platform unit serves every sample.
		inputVar = VariableDescriptor.createDescriptorFor(INPUT_RG_PU, VariableType.String, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Read group platform unit RGPU");
		inputVar.setHelpMsg("Read group platform unit (e.g. run barcode)");
		jobDesc.addVariable(inputVar);
	}

	/** The names last filled in from the files (no initializer: the constructor's hooks run first). */
	private List<String> filledNames;

	@Override
	public boolean notifyVarValueChanged(String varKey, String value) {
		boolean baseReturn = super.notifyVarValueChanged(varKey, value);
		if (varKey.equals(INPUT_FILES))
			filledNames = fillSampleNames(this, getValue(PAIRED).equals("true"), filledNames);
		return baseReturn;
	}

	/**
	 * Fills the sample names and libraries with the names of the samples' files where they are
	 * empty or still the names filled in before (filled), so that they follow the files until the
	 * user edits them. Returns the names filled in now.
	 */
	static List<String> fillSampleNames(WorkflowJob starter, boolean paired, List<String> filled) {
		List<String> names = sampleNames(starter.getVariable(INPUT_FILES).getValues(), paired);
		for (String key : new String[] { INPUT_RG_SM, INPUT_RG_LB }) {
			List<String> current = starter.getVariable(key).getValues();
			// On the first call filled is null and equals(null) is false, so only empty lists are
			// filled. A list the user edited no longer equals filled and is kept.
			if (current.isEmpty() || current.equals(filled))
				starter.getVariable(key).setValues(names);
		}
		// The names are returned even for a list left alone, so the next call compares against the
		// newest file-derived names.
		return names;
	}

	/**
	 * The base name of each sample's (first) file; with paired, every two files are one sample.
	 */
	private static List<String> sampleNames(List<String> files, boolean paired) {
		List<String> names = new ArrayList<String>();
		// Paired with an odd file count, the last file forms a sample on its own: 5 files give
		// indexes 0, 2 and 4, so 3 names. No files give no names.
		for (int i = 0; i < files.size(); i += paired ? 2 : 1)
			names.add(FilenameUtils.getBasename(files.get(i)));
		return names;
	}
}
