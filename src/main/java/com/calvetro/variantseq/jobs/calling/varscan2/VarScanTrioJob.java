/*
 * Builds the Bash script for family trio variant calling, piping one samtools mpileup over father,
 * mother and child BAMs into VarScan2 trio. The constructor sets the description, citation and
 * manual link, and the create* hooks register the reference, three BAM list inputs, SNP and indel
 * VCF list outputs, an internal family list and the options. generateCommand fetches these by id
 * and appends reference preparation, a sequential loop that names each trio's outputs and records
 * the trio, and a parallel loop over the recorded trios that runs the pipe. The later loop depends
 * on names filled by the earlier one.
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

public class VarScanTrioJob extends ISWFJob {

	/**
	 * Job id; it also selects the manual link passed to VarScanHelper.getManualLink.
	 */
	public static final String JOB_ID = "trioVarScan";
	public final static String JOB_NAME = "VarScan2 trio calling";

	/**
	 * The three lists are read with the same ${_i}, so the Nth father, mother and child form one
	 * trio. All three are expected to have matching length and order.
	 */
	public static final String INPUT_FATHER_BAM_FILES = "FATHER_BAM";
	public static final String INPUT_MOTHER_BAM_FILES = "MOTHER_BAM";
	public static final String INPUT_CHILD_BAM_FILES =  "CHILD_BAM";

	/**
	 * Package-private id of an Internal files variable. It receives one "father,mother,child"
	 * entry per trio, and the parallel loop iterates over it.
	 */
	static final String INTER_FAM_FILES = "FAM_FILES";

	/**
	 * Both ids must match the descriptors registered in createOutputs, because generateCommand
	 * fetches the output variables by these constants.
	 */
	public static final String OUTPUT_VARIANTS_SNP_VCF = "OUTPUT_SNP_VCF";
	public static final String OUTPUT_VARIANTS_INDEL_VCF = "OUTPUT_INDEL_VCF";

	public VarScanTrioJob() {
		super(JOB_ID, JOB_NAME);
		// Unlike the somatic job, this job sets an explicit description text in addition to the
		// citation and link.
		this.jobDesc.setDesc("Trio calling with VarScan2 and samtools");
		jobDesc.addPublication(VarScanHelper.getCitation());
		jobDesc.addLink(VarScanHelper.getManualLink(JOB_ID));
	}
	@Override
	protected void createInputs() {
		// Registers the reference, then the father, mother and child BAM lists, in the same order
		// used for the mpileup arguments later.
		VariableDescriptor refVar   = VarScanHelper.createReferenceVar();
		jobDesc.addVariable(refVar);
		
		VariableDescriptor inputVar = VarScanHelper.createFatherBamFilesVar();
		jobDesc.addVariable(inputVar);

		inputVar                    = VarScanHelper.createMotherBamFilesVar();
		jobDesc.addVariable(inputVar);
		
		inputVar                    = VarScanHelper.createChildBamFilesVar();
		jobDesc.addVariable(inputVar);
	}
	@Override
	protected void createOutputs() {
		VariableDescriptor output = VarScanHelper.createOutputSNPVCFFilesVar();
		jobDesc.addVariable(output);
		
		output = VarScanHelper.createOutputIndelVCFFilesVar();
		jobDesc.addVariable(output);
		
		// Declared as an Internal Files variable, so the naming loop has an array to append each
		// trio record to.
		VariableDescriptor internalFam = VariableDescriptor.createDescriptorFor(INTER_FAM_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal );
		jobDesc.addVariable(internalFam);
	}
	@Override
	protected void createOptions() {
		// Each option reuses optionVar as a typed descriptor with the id "auto", a display name,
		// help text and its VarScan flag, added to jobDesc before optionVar is replaced.
		VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Minimum read depth");
		optionVar.setHelpMsg("Minimum read depth at a position to make a call. Default is 20");
		optionVar.setCommandParamater("--min-coverage");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Minimum supporting reads");
		optionVar.setHelpMsg("Minimum supporting reads at a position to call variants. Default is 2");
		optionVar.setCommandParamater("--min-reads2");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Int, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Minimum base quality at a position to count a read");
		optionVar.setHelpMsg("Minimum base quality at a position to count a read. Default is 15");
		optionVar.setCommandParamater("--min-avg-qual");
		jobDesc.addVariable(optionVar);

		// The frequency and p-value options are Double-typed, matching fractional values such as
		// the 0.02 and 0.05 named in their help text.
		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Minimum variant allele frequency threshold");
		optionVar.setHelpMsg("Minimum variant allele frequency threshold. Default is 0.02 ");
		optionVar.setCommandParamater("--min-var-freq");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Minimum frequency to call homozygote");
		optionVar.setHelpMsg("Minimum frequency to call homozygote. Default is 0.75");
		optionVar.setCommandParamater("--min-freq-for-hom");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Default p-value threshold for calling variants");
		optionVar.setHelpMsg("Default p-value threshold for calling variants. Default is 0.05 ");
		optionVar.setCommandParamater("--p-value");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Adjusted minimum VAF when recalling at variant site");
		optionVar.setHelpMsg("Adjusted minimum VAF when recalling at variant site. Default is 0.05 ");
		optionVar.setCommandParamater("--adj-var-freq");
		jobDesc.addVariable(optionVar);

		optionVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option );
		optionVar.setVariableName("Adjusted p-value when recalling at variant site");
		optionVar.setHelpMsg("Adjusted p-value when recalling at variant site. Default is 0.10 ");
		optionVar.setCommandParamater("--adj-p-value");
		jobDesc.addVariable(optionVar);
		
		// Adds the samtools mpileup options. generateCommand passes
		// getOptionParamatersStrAs$("Mpileup") to the mpileup call and the no-argument form to
		// VarScan trio.
		SamtoolsHelper.createMpileupOptions(jobDesc);
		
		
	}
	@Override
	protected void createRules() {
		
	}
	@Override
	protected void generateCommand(StringBuilder builder) {
		// Each prefix ends with its subcommand and a space, so the flags that follow can be
		// concatenated directly.
		String mpileup  = SamtoolsHelper.getSamtoolsCmdPrefix() + " mpileup ";
		String varscan = VarScanHelper.getVarscanCmdPrefix() + " trio ";
		// create Variables ...
		// Step 1 : Create variables ... 
				FilesVariable inputFatherBamFilesVar  = (FilesVariable) getVariable(INPUT_FATHER_BAM_FILES);
				// These casts require the ids to have been registered as Files variables; any
				// other variable type throws ClassCastException here.
				FilesVariable inputMotherBamFilesVar  = (FilesVariable) getVariable(INPUT_MOTHER_BAM_FILES);
				FilesVariable inputChildBamFilesVar  = (FilesVariable) getVariable(INPUT_CHILD_BAM_FILES);
				FilesVariable outSnpFilesVar  = (FilesVariable) getVariable(OUTPUT_VARIANTS_SNP_VCF);
				FilesVariable outIndelFilesVar  = (FilesVariable) getVariable(OUTPUT_VARIANTS_INDEL_VCF);
				
				// The naming loop over the father list appends "father,mother,child" here. It puts
				// the three base names into a Bash array, and hlp_lncNamesArr derives a common
				// name from it. If that is an empty string, the three bases are joined: f1, m1 and
				// c1 give ${outputFolder}/f1_m1_c1.snp.vcf and f1_m1_c1.indel.vcf.
				FilesVariable internalFamNames = (FilesVariable) getVariable(INTER_FAM_FILES);
				
				// The reference comes from the shared bag id and is prepared before the loops, so
				// that step runs first in the script.
				JobVariable refFileVar= getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);
				
		// Step2: prepare reference   ...
				GATKHelper.checkPrepareReference(builder, refFileVar);
				
		// Step 3: output names from the common name of each trio, or all three base names if there is none
				builder.append(BashHelper.Batcher_noLog(inputFatherBamFilesVar,
						 						 st(BashHelper.arrayAdd(internalFamNames,
		 										     inputFatherBamFilesVar.$("${_i}")+","+
						 						 	 inputMotherBamFilesVar.$("${_i}")+","+
		 										     inputChildBamFilesVar.$("${_i}"))
		 										   )
						+ st(BashHelper.assign("fatherBaseName", BashHelper.getBaseName(inputFatherBamFilesVar, "${_i}"))) 
						+ st(BashHelper.assign("motherBaseName", BashHelper.getBaseName(inputMotherBamFilesVar, "${_i}")))
						+ st(BashHelper.assign("childBaseName", BashHelper.getBaseName(inputChildBamFilesVar, "${_i}")))
						+ st(BashHelper.assign("tempNames", "( $fatherBaseName $motherBaseName $childBaseName )", true ))
						+ st(BashHelper.assign("tempName", "$(hlp_lncNamesArr tempNames[@])"))
						+ BashHelper.If(BashConditions.emptyStr("$tempName"))
				.Then(
						st(BashHelper.arrayAdd(outSnpFilesVar,"${outputFolder}/${fatherBaseName}_${motherBaseName}_${childBaseName}.snp.vcf"))+
						st(BashHelper.arrayAdd(outIndelFilesVar,"${outputFolder}/${fatherBaseName}_${motherBaseName}_${childBaseName}.indel.vcf"))
						)
				.Else(st(BashHelper.arrayAdd(outSnpFilesVar,"${outputFolder}/${tempName}.snp.vcf"))+
						st(BashHelper.arrayAdd(outIndelFilesVar,"${outputFolder}/${tempName}.indel.vcf"))
						)
				
						, true));

				// Iterates over internalFamNames, so it runs one task per trio recorded by the
				// naming loop, which must therefore come first. The echo argument prints the SNP
				// path for each index. outputPrefix is that path's base name without ".snp.vcf",
				// and --output-name receives only this prefix. The BAM order father, mother, child
				// fixes the sample order in the pileup VarScan reads. -q 1 skips mapping-quality-0
				// reads and -B disables BAQ.
				builder.append(BashHelper.BatcherParallelSingleton(internalFamNames, 
						"echo \" final name @ $_i = "+outSnpFilesVar.$("${_i}")+'"',
						      st(BashHelper.assign("outputPrefix", BashHelper.getBaseName(outSnpFilesVar.getBashVarName("${_i}"), ".snp.vcf")))
								+  mpileup+  getOptionParamatersStrAs$("Mpileup")+ 
										    " -q 1" +
											" -B " + inputFatherBamFilesVar.$("${_i}")+ 
											" " + inputMotherBamFilesVar.$("${_i}")   + 
											" " + inputChildBamFilesVar.$("${_i}") + 
											" | " +
											varscan+ 
									 		 "--output-name   ${outputFolder}/${outputPrefix} "+ getOptionParamatersStrAs$()+
									 		"   --output-vcf 1 "
											,"Varscan"));

		
		
	}

}
