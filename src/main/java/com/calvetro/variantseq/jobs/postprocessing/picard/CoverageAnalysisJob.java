/*
 * Builds a bedtools job that measures how much of each input BAM covers a bed interval file, then
 * lists the bed intervals that received no reads. The constructor sets the description,
 * createInputs registers the BAM list and one shared bed file, and createOutputs registers two
 * per-BAM output lists. generateCommand then appends a per-BAM batch that first records each
 * output path and then runs four shell steps. After that batch, a single tracked step runs the
 * plotting script inside the output folder.
 */
package com.calvetro.variantseq.jobs.postprocessing.picard;

import com.calvetro.variantseq.jobs.PicardHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;

public class CoverageAnalysisJob extends ISWFJob {

	public static final String JOB_ID = "coverage";
	public static final String JOB_NAME = "Coverage Analysis";
	/**
	 * Keys of the two output lists; they are private, so only this job reads them through
	 * getVariable.
	 */
	private static final String OUTPUT_HIST_FILES = "OUTPUT_HIST_FILES";
	private static final String OUTPUT_UNSEQ_TARGETS_FILES = "OUTPUT_UNSEQ_TARGETS_FILES";
	/**
	 * Key of the bed input, which generateCommand reads back to fill each "-a" argument.
	 */
	public static final String INPUT_BED_FILE = "INPUT_BED_FILE";

	public CoverageAnalysisJob() {
		super(JOB_ID,JOB_NAME);
		this.jobDesc.setDesc("Coverage Analysis using Bedtools");
		this.jobDesc.addLink(new JobLink().setTitle("Bedtools")
						.setUrl("https://bedtools.readthedocs.io/en/latest/").setType(JobLink.LinkType.Manual));
			
	}

	@Override
	protected void createInputs() {
		// generateCommand casts the variable found under
		// VariantAnaylsisVariableBag.INPUT_BAM_FILES to FilesVariable, so that key has to reach
		// this helper-built variable.
		VariableDescriptor varReadInputFile=PicardHelper.createInputBamFilesVar();
		jobDesc.addVariable(varReadInputFile);
		
		// A single File rather than Files: every BAM in the batch is compared against this same
		// bed file.
		VariableDescriptor inputVar=VariableDescriptor.createDescriptorFor(INPUT_BED_FILE,VariableType.File,VariableRole.Input);
		inputVar.setVariableName("Input intervals bed file");
		inputVar.setHelpMsg("Input intervals in bed format");
		jobDesc.addVariable(inputVar);		
	}

	@Override
	protected void createOutputs() {

		// Files type, because the batch appends one path per input BAM, and the entry at index
		// ${_i} belongs to the ${_i}-th BAM.
		VariableDescriptor unseqTargetsOutputFile=VariableDescriptor.createDescriptorFor(OUTPUT_UNSEQ_TARGETS_FILES,VariableType.Files,VariableDescriptor.VariableRole.Output);
		unseqTargetsOutputFile.isRequired=true;
		unseqTargetsOutputFile.setVariableName("unsequenced targets list Files");
		unseqTargetsOutputFile.setHelpMsg("unsequenced targets list Files");
		jobDesc.addVariable(unseqTargetsOutputFile);

		VariableDescriptor metricsOutputFile=VariableDescriptor.createDescriptorFor(OUTPUT_HIST_FILES,VariableType.Files,VariableDescriptor.VariableRole.Output);
		metricsOutputFile.isRequired=true;
		metricsOutputFile.setVariableName("hist Files");
		metricsOutputFile.setHelpMsg("hist Files");
		jobDesc.addVariable(metricsOutputFile);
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
		// The trailing space and the leading spaces of the appended pieces only add extra blanks,
		// which bash ignores between arguments.
		String cmdPrefix="bedtools ";
		FilesVariable inputBamFilesVar=(FilesVariable)getVariable(VariantAnaylsisVariableBag.INPUT_BAM_FILES);
		FileVariable inputBedFile=(FileVariable)getVariable(INPUT_BED_FILE);
		FilesVariable outputHISTFilesVar=(FilesVariable)getVariable(OUTPUT_HIST_FILES);
		
		FilesVariable outpuUNSEQFilesVar=(FilesVariable)getVariable(OUTPUT_UNSEQ_TARGETS_FILES);
		// For a BAM whose base name is S1, the variables part adds ${outputFolder}/S1.hist and
		// ${outputFolder}/S1.unsequenced.targets.list to the two arrays. The commands then write
		// S1_coverage.txt, keep its lines starting with "all" (the summary histogram) in the hist
		// entry, write the zero-depth regions from genomecov -bga (column 4 equal to 0) to
		// S1.uncoverage.txt, and intersect the bed file with those regions to get the unsequenced
		// list. Each step reads the file the step before it wrote, so their order is fixed.
		builder.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar,
				//variables
				st(BashHelper.arrayAdd(outputHISTFilesVar,"${outputFolder}/${inputFileBaseName}.hist"))+
				st(BashHelper.arrayAdd(outpuUNSEQFilesVar,"${outputFolder}/${inputFileBaseName}.unsequenced.targets.list")),
				//Commands
				st(cmdPrefix+" coverage -hist "+getOptionParamatersStrAs$()+"  -b ${_inputFile}"+
								"  -a "+inputBedFile.$()+
								" > ${outputFolder}/${inputFileBaseName}"+"_coverage.txt")
							+st("grep ^all  ${outputFolder}/${inputFileBaseName}_coverage.txt  > "+outputHISTFilesVar.$("${_i}"))
							
							+st(cmdPrefix+" genomecov  "+getOptionParamatersStrAs$()+"  -ibam ${_inputFile}"+
							"  -bga | awk '$4==0'   >"+" ${outputFolder}/${inputFileBaseName}"+".uncoverage.txt")
							+st(cmdPrefix+" intersect  "+getOptionParamatersStrAs$()+"  -b"+
										" ${outputFolder}/${inputFileBaseName}"+".uncoverage.txt"+
										" -a "+inputBedFile.$()+
										" > "+outpuUNSEQFilesVar.$("${_i}"))
							,"Bedtools Coverage"));
		
		// Appended after the batch, so it runs once and only after the per-BAM commands. It
		// changes into ${outputFolder}, where all the coverage files were written.
		builder.append(BashHelper.command_withTrack("${outputFolder}",
				st("cd ${outputFolder}")+
				st("plot_coverage.R ")				
				,"Plot Coverage"));		
		
	}
}
