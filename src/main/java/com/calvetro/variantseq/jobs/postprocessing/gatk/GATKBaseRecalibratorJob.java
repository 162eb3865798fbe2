/*
 * Defines the workflow job that runs GATK BaseRecalibrator on each input BAM against a reference
 * and known-sites files, writing one recalibration table per BAM. The ApplyBQSR job reads these
 * tables as its INPUT_recalibration_report and matches them to BAMs by position. generateCommand
 * prepares the reference, fills the output table array from the input base names, then runs the
 * tool once per input.
 */
package com.calvetro.variantseq.jobs.postprocessing.gatk;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class GATKBaseRecalibratorJob extends ISWFJob
{
	public static final String JOB_ID = "baseRecalibratorGATK";
	public static final String JOB_NAME = "GATK - BaseRecalibration";

	/**
	 * Key for the output tables; entry i belongs to input BAM i.
	 */
	public static final String OUTPUT_RECALIBRATION_REPORT = "OUTPUT_recalibration_report";

	public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;
	public static final String INPUT_KNOWN_SITES = "INPUT_KNOWN_SITES";

	public GATKBaseRecalibratorJob()
	{
		super(JOB_ID, JOB_NAME);
		GATKHelper.addToolGroup(jobDesc);

		jobDesc.setDesc("Base quality score recalibration using GATK-BaseRecalibrator to Detect systematic errors in base quality scores. ");
		jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("BaseRecalibrator", "org_broadinstitute_hellbender_tools_walkers_bqsr_BaseRecalibrator.php")));
	}

	@Override
	protected void createInputs()
	{
		VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
		jobDesc.addVariable(varReferenceFasta);

		VariableDescriptor varReadInputFile = GATKHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);

		VariableDescriptor varKnownSites = GATKHelper.createKnownSitesVar();
		jobDesc.addVariable(varKnownSites);
	}

	@Override
	protected void createOutputs()
	{
		VariableDescriptor recalibratioTableOutputFiles = VariableDescriptor.createDescriptorFor(OUTPUT_RECALIBRATION_REPORT,
				VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
		recalibratioTableOutputFiles.isRequired = true;
		recalibratioTableOutputFiles.setVariableName("recalibration report");
		recalibratioTableOutputFiles.setHelpMsg("recalibration report");
		jobDesc.addVariable(recalibratioTableOutputFiles);
	}

	@Override
	protected void createOptions()
	{
		GATKHelper.createSharedOptions(jobDesc);
		// Must come after createSharedOptions, because it looks up the already registered option
		// by its -OQ switch and changes that option's default to true.
		jobDesc.getVariableDescByCMDSwitch("-OQ").setDefaultValue("true");
	}

	@Override
	protected void createRules()
	{
	}

	@Override
	protected void generateCommand(StringBuilder builder)
	{
		String cmdPrefix = GATKHelper.getGATKCmdPrefix() + " BaseRecalibrator " + GATKHelper.getTmpOption();

		FilesVariable inputBamFilesVar = (FilesVariable) getVariable(VariantAnaylsisVariableBag.INPUT_BAM_FILES);
		FilesVariable outTableFilesVar = (FilesVariable) getVariable(OUTPUT_RECALIBRATION_REPORT);
		JobVariable refFileVar = getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);
		GATKHelper.checkPrepareReference(builder, refFileVar);
		// Builds one table path per input, e.g. base name reads gives ${outputFolder}/reads.table,
		// keeping outTableFilesVar in the same order as the inputs.
		builder.append(BashHelper.Batcher_noLog(inputBamFilesVar, st((BashHelper.arrayAdd(outTableFilesVar, "${outputFolder}/${inputFileBaseName}.table")))
				, true));

		// Runs BaseRecalibrator per input BAM under the label BaseRecalibrator; ${_i} selects the
		// table path built for that same input.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar
				, "" , 
				cmdPrefix
				+ getOptionParamatersStrAs$()
				+ "-I ${_inputFile}" 
				+ "  -O " + outTableFilesVar.$("${_i}"),
				"BaseRecalibrator"
				));
	}
}
