/*
 * Defines the workflow job that runs GATK ApplyBQSR over a list of BAM files, the second stage
 * after the BaseRecalibrator job. The create* overrides register input, output and option
 * descriptors on jobDesc. isValid requires the BAMs and recalibration tables to pair up one to
 * one. generateCommand emits a bash script that fills the output BAM array, then runs ApplyBQSR
 * once per input, pairing each BAM with the table and output at the same index.
 */
package com.calvetro.variantseq.jobs.postprocessing.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKApplyBQSRJob extends ISWFJob
{
	public static final String JOB_ID = "applyBQSR";
	public static final String JOB_NAME = "GATK - ApplyBQSR";

	/**
	 * Variable key for the recalibration tables; the i-th table is applied to the i-th input BAM,
	 * so its order must match INPUT_BAM_FILES.
	 */
	public static final String INPUT_RECALIBRATION_REPORT = "INPUT_recalibration_report";

	public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;
	public static final String OUTPUT_BAM_FILES = VariantAnaylsisVariableBag.OUTPUT_BAM_FILES;
	public static final String APPLY_FIX_MISENCODEDBQREADS = "APPLY_FIX_MISENCODEDBQREADS";

	public GATKApplyBQSRJob()
	{
		super(JOB_ID, JOB_NAME);
		GATKHelper.addToolGroup(jobDesc);

		jobDesc.setDesc(
				"Apply base quality score recalibration\n" + "ApplyBQSR tool performs the second pass in a two-stage process called Base Quality Score "
						+ "Recalibration (BQSR). Specifically, it recalibrates the base qualities of the input reads based on the recalibration table produced "
						+ "by the BaseRecalibrator tool, and outputs a recalibrated BAM or CRAM file.");
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("ApplyBQSR", "org_broadinstitute_hellbender_tools_walkers_bqsr_ApplyBQSR.php")));
	}

	@Override
	protected void createInputs()
	{
		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);

		VariableDescriptor recalibrationTableInputFiles = VariableDescriptor.createDescriptorFor(INPUT_RECALIBRATION_REPORT,
				VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
		recalibrationTableInputFiles.isRequired = true;
		recalibrationTableInputFiles.setVariableName("Recalibration Table report");
		recalibrationTableInputFiles.setHelpMsg("Input recalibration table for BQSR this is the output of BaseRecalibrator tool.");
		jobDesc.addVariable(recalibrationTableInputFiles);

		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		// The reference is optional here, unlike in the recalibration job, though generateCommand
		// still hands its variable to checkPrepareReference.
		varReferenceFasta.isRequired = false;
		jobDesc.addVariable(varReferenceFasta);

		VariableDescriptor applyFixMisencodedBaseQualityReadsVar = VariableDescriptor.createDescriptorFor(APPLY_FIX_MISENCODEDBQREADS,
				VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
		applyFixMisencodedBaseQualityReadsVar.setVariableName("Apply FixMisencodedBaseQualityReads");
		applyFixMisencodedBaseQualityReadsVar.setHelpMsg(
				"Run GATK-FixMisencodedBaseQualityReads to convert quality Phred scores from Phred64 to Phred33. Use this option if the input is in Phred64.");
		jobDesc.addVariable(applyFixMisencodedBaseQualityReadsVar);
	}

	@Override
	protected void createOutputs()
	{
		VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableDescriptor.VariableType.Files,
				VariableDescriptor.VariableRole.Output);
		bamOutputFile.isRequired = true;
		bamOutputFile.setVariableName("Recalibrated Bam Files");
		bamOutputFile.setHelpMsg("Recalibrated Bam Files");
		jobDesc.addVariable(bamOutputFile);
	}

	@Override
	protected void createOptions()
	{
		GATKHelper.createSharedOptions(jobDesc);
	}

	@Override
	protected void createRules()
	{
	}

	@Override
	public boolean isValid()
	{
		boolean valid = super.isValid();
		// Both checks are combined with &= so a failure in either makes the job invalid; equal
		// counts matter because the command picks tables by the BAM loop index ${_i}, e.g. three
		// BAMs with two tables would leave the third BAM without a -bqsr file.
		valid &= validateEqualNumberOfFiles(VariantAnaylsisVariableBag.INPUT_BAM_FILES, INPUT_RECALIBRATION_REPORT);
		return valid;
	}

	@Override
	protected void generateCommand(StringBuilder builder)
	{
		// Prefix shared by every per-file call: the GATK launcher, the tool name and the temp
		// directory option.
		String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " ApplyBQSR " + GATKHelper.getTmpOption();

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(VariantAnaylsisVariableBag.INPUT_BAM_FILES);
		FilesVariable inputTableFilesVar = (FilesVariable) getVariable(INPUT_RECALIBRATION_REPORT);
		FilesVariable outBamFilesVar = (FilesVariable) getVariable(VariantAnaylsisVariableBag.OUTPUT_BAM_FILES);
		JobVariable refFileVar = getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);
		// Reference preparation is appended before the per-file loops, so it comes first in the
		// generated script.
		GATKHelper.checkPrepareReference(builder, refFileVar);

		// First pass: for each input BAM, appends an output path built from the output folder and
		// that input's base name, e.g. base name sample1 gives ${outputFolder}/sample1.bam, so
		// outBamFilesVar gets one entry per input in input order.
		builder.append(BashHelper.Batcher_noLog(inputBamFilesVar, st(BashHelper.arrayAdd(outBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam")), true));

		// Second pass runs ApplyBQSR per input under the label ApplyBQSR; ${_i} selects the table
		// and output path at the same position as the current BAM, and BAM index creation is
		// switched off on the command line.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar, "",
				cmdPrefix + getOptionParamatersStrAs$() + "-I ${_inputFile}" + " --create-output-bam-index false" + " -bqsr " + inputTableFilesVar.$("${_i}")
						+ " -O " + outBamFilesVar.$("${_i}"),
				"ApplyBQSR"));
	}
}
