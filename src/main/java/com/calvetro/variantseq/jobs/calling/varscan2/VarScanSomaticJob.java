/*
 * Builds the Bash script that calls somatic SNVs and indels from matched normal and tumor BAM
 * files, piping samtools mpileup into VarScan2 somatic. The constructor and the create* hooks
 * register on jobDesc the reference, the two BAM list inputs, two VCF list outputs, an internal
 * sample list and the tool options. generateCommand then reads those variables back by the same
 * ids. It appends three stages to one builder: reference preparation, a sequential loop that fills
 * the output name arrays, and a parallel loop that reads those names and runs one pipe per pair.
 */
package com.calvetro.variantseq.jobs.calling.varscan2;

import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.jobs.SamtoolsHelper;
import com.calvetro.variantseq.jobs.VarScanHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

public class VarScanSomaticJob extends ISWFJob {

	/**
	 * Job id; it is also passed to VarScanHelper.getManualLink, so changing it changes which
	 * manual link is attached.
	 */
	public static final String JOB_ID = "somaticVarScan";
	public final static String JOB_NAME = "VarScan2 somatic variants";

	/**
	 * generateCommand indexes both lists with the same ${_i}, so the Nth normal is paired with the
	 * Nth tumor. Both lists are expected to hold the same number of entries, in matching order.
	 */
	public static final String INPUT_NORMAL_BAM_FILES = "NORMAL_BAM";
	public static final String INPUT_TUMOR_BAM_FILES = "TUMOR_BAM";

	/**
	 * Package-private id of an Internal files variable. The naming loop appends one comma-joined
	 * "normal,tumor" entry to it for each pair.
	 */
	static final String INTER_SAMPLE_FILES = "SAMPLE_FILES";

	/**
	 * generateCommand fetches the variables registered in createOutputs by these ids, so they have
	 * to agree with the ids of the VarScanHelper output descriptors.
	 */
	public static final String OUTPUT_VARIANTS_SNP_VCF = "OUTPUT_SNP_VCF";
	public static final String OUTPUT_VARIANTS_INDEL_VCF = "OUTPUT_INDEL_VCF";
	public VarScanSomaticJob() {
		super(JOB_ID, JOB_NAME);
		// Attaches the VarScan citation and a manual link keyed by JOB_ID to jobDesc.
		jobDesc.addPublication(VarScanHelper.getCitation());
		jobDesc.addLink(VarScanHelper.getManualLink(JOB_ID));
	}
	@Override
	protected void createInputs() {
		// Registers the reference first, then the normal and tumor BAM lists. generateCommand
		// reads the reference back under VariantAnaylsisVariableBag.INPUT_REF_FASTA, not under a
		// constant of this class.
		VariableDescriptor refVar   = VarScanHelper.createReferenceVar();
		jobDesc.addVariable(refVar);
		
		VariableDescriptor inputVar = VarScanHelper.createInputNormalBamFilesVar();
		jobDesc.addVariable(inputVar);

		inputVar                    = VarScanHelper.createInputTumorBamFilesVar();
		jobDesc.addVariable(inputVar);
	}
	@Override
	protected void createOutputs() {
		VariableDescriptor output = VarScanHelper.createOutputSNPVCFFilesVar();
		jobDesc.addVariable(output);
		
		output = VarScanHelper.createOutputIndelVCFFilesVar();
		jobDesc.addVariable(output);
		
		
		// Internal-role Files variable declared alongside the outputs; the first generated loop
		// appends to it through INTER_SAMPLE_FILES.
		VariableDescriptor internalNames = VariableDescriptor.createDescriptorFor(INTER_SAMPLE_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal );
		jobDesc.addVariable(internalNames);
	}
	@Override
	protected void createOptions() {
		// Each VarScan option reuses optionVar. It is a typed descriptor created with the id
		// "auto", given a display name, help text and the VarScan flag it maps to, and added to
		// jobDesc before the variable is replaced.
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Minimum read depth");
		optionVar.setHelpMsg("Minimum coverage in normal and tumor to call variant. Default is 8");
			optionVar.setCommandParamater("--min-coverage");
			jobDesc.addVariable(optionVar);
			
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Minimum coverage Normal");
		optionVar.setHelpMsg("Minimum coverage in normal to call somatic. Default is 8");
			optionVar.setCommandParamater("--min-coverage-normal");
			jobDesc.addVariable(optionVar);
			
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Minimum coverage tumor");
		optionVar.setHelpMsg("Minimum coverage in tumor to call somatic. Default is 6");
			optionVar.setCommandParamater("--min-coverage-tumor");
			jobDesc.addVariable(optionVar);

		// From here on the options are Double-typed, matching fractional values such as the 0.10
		// frequency named in the help text.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Minimum variant frequency to call a heterozygote");
			optionVar.setHelpMsg("Minimum variant frequency to call a heterozygote. Default is 0.10");
			optionVar.setCommandParamater("--min-var-freq");
			jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Minimum frequency to call homozygote");
			optionVar.setHelpMsg("Minimum frequency to call homozygote. Default is 0.75");
			optionVar.setCommandParamater("--min-freq-for-hom");
			jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Estimated purity (non-tumor content) of normal sample");
			optionVar.setHelpMsg("Estimated purity (non-tumor content) of normal sample. Default is 1.00");
			optionVar.setCommandParamater("--normal-purity");
			jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Estimated purity (tumor content) of tumor sample");
			optionVar.setHelpMsg("Estimated purity (tumor content) of tumor sample. Default is 1.00");
			optionVar.setCommandParamater("--tumor-purity");
			jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("P-value threshold to call a heterozygote");
			optionVar.setHelpMsg("P-value threshold to call a heterozygote. Default is 0.99");
			optionVar.setCommandParamater("--p-value");
			jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("P-value threshold to call a somatic site");
			optionVar.setHelpMsg("P-value threshold to call a somatic site. Default is 0.05");
			optionVar.setCommandParamater("--somatic-p-value");
			jobDesc.addVariable(optionVar);
		
		// Adds the samtools mpileup options. generateCommand passes
		// getOptionParamatersStrAs$("Mpileup") to the mpileup call and the no-argument form to
		// VarScan.
		SamtoolsHelper.createMpileupOptions(jobDesc);
		
		
	}
	@Override
	protected void createRules() {
		
	}
	@Override
	protected void generateCommand(StringBuilder builder) {
		// Each prefix ends with its subcommand and a space, so flags can be concatenated directly
		// after it.
		String mpileup  = SamtoolsHelper.getSamtoolsCmdPrefix() + " mpileup ";
		String varscan = VarScanHelper.getVarscanCmdPrefix() + " somatic ";
		// create Variables ...
		// Step 1 : Create variables ... 
				FilesVariable inputNormalBamFilesVar  = (FilesVariable) getVariable(INPUT_NORMAL_BAM_FILES);
				// These casts assume the ids were registered as Files variables; a variable of
				// another type would throw ClassCastException here.
				FilesVariable inputTumorBamFilesVar  = (FilesVariable) getVariable(INPUT_TUMOR_BAM_FILES);
				
				FilesVariable outSnpFilesVar  = (FilesVariable) getVariable(OUTPUT_VARIANTS_SNP_VCF);
				FilesVariable outIndelFilesVar  = (FilesVariable) getVariable(OUTPUT_VARIANTS_INDEL_VCF);
				// The reference is prepared by GATKHelper before either loop is appended, so that
				// step comes first in the generated script.
				JobVariable refFileVar= getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);
				// The naming loop walks the normal list by ${_i}. It records "normal,tumor" here,
				// takes both base names and asks hlp_lncName for a common name. If that prints an
				// empty string, the names join both bases: normal s1_N and tumor s1_T give
				// ${outputFolder}/s1_N_s1_T.snp.vcf and s1_N_s1_T.indel.vcf. Otherwise the files
				// are ${tempName}.snp.vcf and ${tempName}.indel.vcf.
				FilesVariable internalSamplesNames = (FilesVariable) getVariable(INTER_SAMPLE_FILES);
				
		// Step2: prepare reference   ...
				GATKHelper.checkPrepareReference(builder, refFileVar);
				
		// Step 3: output names from the common name of each pair, or both base names if there is none
				builder.append(BashHelper.Batcher_noLog(
						inputNormalBamFilesVar,
						st(BashHelper.arrayAdd(internalSamplesNames, inputNormalBamFilesVar.$("${_i}")+","+inputTumorBamFilesVar.$("${_i}"))
						)
						+ st(BashHelper.assign("normalBaseName", BashHelper.getBaseName(inputNormalBamFilesVar, "${_i}"))) 
						+ st(BashHelper.assign("tumarBaseName", BashHelper.getBaseName(inputTumorBamFilesVar, "${_i}")))
						+ st(BashHelper.assign("tempName", "$(hlp_lncName $normalBaseName $tumarBaseName )"))
						+ BashHelper.If(BashConditions.emptyStr("$tempName"))
				.Then(
						st(BashHelper.arrayAdd(outSnpFilesVar,"${outputFolder}/${normalBaseName}_${tumarBaseName}.snp.vcf"))+
						st(BashHelper.arrayAdd(outIndelFilesVar,"${outputFolder}/${normalBaseName}_${tumarBaseName}.indel.vcf"))
						)
				.Else(st(BashHelper.arrayAdd(outSnpFilesVar,"${outputFolder}/${tempName}.snp.vcf"))+
						st(BashHelper.arrayAdd(outIndelFilesVar,"${outputFolder}/${tempName}.indel.vcf"))
						)
				
						, true));

				// Must follow the naming loop, because each task rebuilds outputPrefix from the
				// base name of its SNP path minus ".snp.vcf". Each task pipes one mpileup of the
				// normal, then the tumor BAM into VarScan somatic. In that mpileup, -q 1 skips
				// reads with mapping quality 0 and -B disables BAQ. --mpileup 1 tells VarScan that
				// both samples arrive in one pileup, so keep the normal-before-tumor order. SNP
				// and indel outputs share the one prefix.
				builder.append(BashHelper.BatcherParallelSingleton(inputNormalBamFilesVar, "", 
						             st(BashHelper.assign("outputPrefix", BashHelper.getBaseName(outSnpFilesVar.getBashVarName("${_i}"), ".snp.vcf")))
						             +  mpileup+  getOptionParamatersStrAs$("Mpileup")+ 
								     " -q 1" +
									" -B " + inputNormalBamFilesVar.$("${_i}")+ 
									" " + inputTumorBamFilesVar.$("${_i}")  + 
									" | " +
									varscan+ 
							 		 " --output-snp ${outputFolder}/${outputPrefix}.snp --output-indel ${outputFolder}/${outputPrefix}.indel "+
							 		" --mpileup 1 "+ getOptionParamatersStrAs$()+
							 		"   --output-vcf 1  "
									,"Varscan"));

		
		
	}

}
