/*
 * Registers the UMIc R script as a workflow job: the constructor sets its description, the create
 * methods add one required input folder and seven required options to jobDesc, and generateCommand
 * turns them into one shell command line. Each key constant is both a variable name and the suffix
 * of a ${UMIcJob_KEY} placeholder in that line, so the keys, the declared variables and the
 * script's positional arguments must stay in step.
 */
package com.calvetro.variantseq.jobs.postprocessing.umic;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FolderVariable;

public class UMIcJob extends ISWFJob {

    /**
     * JOB_ID goes to the superclass and also prefixes every placeholder in generateCommand, so
     * changing it renames all of them at once.
     */
    public final static String JOB_ID = "UMIcJob";
    public final static String JOB_NAME = "UMIc";
    public final static String SCRIPT_NAME = "UMIc.R";

    /**
     * Each key names a variable descriptor and, after JOB_ID and an underscore, a placeholder; for
     * example UMI_LEN becomes ${UMIcJob_UMI_LEN}.
     */
    public final static String INPUT_FOLDER = "INPUT_FOLDER";
    public final static String PARIED_DATA = "PARIED_DATA";   
    public final static String UMI_LOC = "UMI_LOC";   
    public final static String UMI_LEN = "UMI_LEN";   
    public final static String SEQ_LEN = "SEQ_LEN";   
    public final static String COUNT_CUTOFF = "COUNT_CUTOFF";   
        public final static String UMI_DIST = "UMI_DIST";   
    public final static String SEQ_DIST = "SEQ_DIST";   

    public UMIcJob() {
        super(JOB_ID, JOB_NAME, true);
	jobDesc.setDesc("UMIc is a framework, written in R, implementing a new proposed method for UMI deduplication and reads correction. The method works at nucleotide level, taking into account the frequency and the mean quality of each base.");
    }

    protected void createInputs() {

        // The Folder type set here is what lets generateCommand cast this variable to
        // FolderVariable.
        final VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_FOLDER, VariableType.Folder, VariableRole.Input);
        inputVar.setVariableName("Input fasta or fasta.gz folder");
        inputVar.isRequired = true;
        jobDesc.addVariable(inputVar);

    }

    protected void createOutputs() {
    }

    protected void createOptions() {

    // The second argument of each addOptionValue call is the value carried into the command, so
    // the script gets T or F here, not the labels.
    final SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList(PARIED_DATA, VariableRole.Option);
        optionVarSelectionList.isRequired = true;
        optionVarSelectionList.setVariableName("Paried Data");
	optionVarSelectionList.setHelpMsg("Type of data - paired or single.");
        optionVarSelectionList.addOptionValue("Paried", "T", "Paried");
        optionVarSelectionList.addOptionValue("Single", "F", "Single");
        // Index 0 is the first option added above, so Paried is preselected.
        optionVarSelectionList.setDefaultIndexValue(0);
        jobDesc.addVariable(optionVarSelectionList);

        final SelectionListVariableDescriptor optionVarSelectionList2 = VariableDescriptor.SelectionList(UMI_LOC, VariableRole.Option);
        optionVarSelectionList2.isRequired = true;
        optionVarSelectionList2.setVariableName("UMI Location");
	optionVarSelectionList2.setHelpMsg("UMI Location.");
        optionVarSelectionList2.addOptionValue("R1", "R1", "UMI located in Read1");
        optionVarSelectionList2.addOptionValue("R2", "R2", "UMI located in Read2");
        // The value "R1 & R2" holds spaces and an ampersand, so the command quotes its expansion to
        // keep it one argument.
        optionVarSelectionList2.addOptionValue("R1 & R2", "R1 & R2", "UMI located in Read1 and Read2");
        // Likewise index 0 makes R1 the default UMI location.
        optionVarSelectionList2.setDefaultIndexValue(0);
        jobDesc.addVariable(optionVarSelectionList2);

	// These five integer options are all required and set no default, so each must be filled in
	// before the job is complete.
	final VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor(UMI_LEN, VariableType.Int, VariableRole.Option);
        optionVar.setVariableName("UMI lenght");
        optionVar.setHelpMsg("Length of the UMI");
        optionVar.isRequired = true;
	jobDesc.addVariable(optionVar);

	final VariableDescriptor optionVar2 = VariableDescriptor.createDescriptorFor(SEQ_LEN, VariableType.Int, VariableRole.Option);
        optionVar2.setVariableName("Sequence lenght");
        optionVar2.setHelpMsg("Length of the sequence");
        optionVar2.isRequired = true;
	jobDesc.addVariable(optionVar2);

	final VariableDescriptor optionVar3 = VariableDescriptor.createDescriptorFor(COUNT_CUTOFF, VariableType.Int, VariableRole.Option);
        optionVar3.setVariableName("Counts Cutoff");
        optionVar3.setHelpMsg("Min read counts per UMI, for initial data cleaning.");
        optionVar3.isRequired = true;
	jobDesc.addVariable(optionVar3);

	final VariableDescriptor optionVar4 = VariableDescriptor.createDescriptorFor(UMI_DIST, VariableType.Int, VariableRole.Option);
        optionVar4.setVariableName("UMI Distance");
        optionVar4.setHelpMsg("Max UMI distance for UMI merging.");
        optionVar4.isRequired = true;
	jobDesc.addVariable(optionVar4);

	final VariableDescriptor optionVar5 = VariableDescriptor.createDescriptorFor(SEQ_DIST, VariableType.Int, VariableRole.Option);
        optionVar5.setVariableName("Sequence Distance");
        optionVar5.setHelpMsg("Max sequence distance for UMI correction.");
        optionVar5.isRequired = true;
	jobDesc.addVariable(optionVar5);

    }

    protected void createRules() {
        
        }

    protected void generateCommand(final StringBuilder builder) {

	// The trailing space separates the script name from the first argument appended after it.
	final String progName = SCRIPT_NAME + " ";

        // The cast holds because createInputs registered INPUT_FOLDER as a Folder variable;
        // changing that type there would break this line.
        FolderVariable inputFolder = (FolderVariable) getVariable(INPUT_FOLDER);

	// The arguments are positional: input folder, ${outputFolder}, paired flag, UMI location, UMI
	// length, sequence length, count cutoff, UMI distance, sequence distance, so reordering them
	// here shifts every value the script reads. Only ${outputFolder} lacks the JOB_ID prefix.
	builder.append(BashHelper.command_withTrack(inputFolder.$(), progName
                + "${"+JOB_ID+"_"+INPUT_FOLDER+"} "
		+"${outputFolder} ${"+JOB_ID+"_"+PARIED_DATA+"} \"${"+JOB_ID+"_"+UMI_LOC+"}\" ${"+JOB_ID+"_"+UMI_LEN+"} ${"+JOB_ID+"_"+SEQ_LEN+"} ${"+JOB_ID+"_"+COUNT_CUTOFF+"} ${"+JOB_ID+"_"+UMI_DIST+"} ${"+JOB_ID+"_"+SEQ_DIST+"}", JOB_NAME));
    }
  }
