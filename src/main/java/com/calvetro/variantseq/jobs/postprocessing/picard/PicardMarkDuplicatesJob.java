package com.calvetro.variantseq.jobs.postprocessing.picard;

import com.calvetro.utils.Constants;
import com.calvetro.variantseq.jobs.PicardHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Workflow job that runs Picard MarkDuplicates over every input BAM, writing one marked BAM and
 * one metrics file per input.
 */
public class PicardMarkDuplicatesJob extends ISWFJob {

  /**
   * Identifier the workflow uses to find this job; changing it breaks any saved workflow that
   * refers to it.
   */
  public static final String JOB_ID = "picardMarkDuplicates";
  public static final String JOB_NAME = "Picard - MarkDuplicates";

  // Output param
  private static final String OUTPUT_METRICS_FILES = "OUTPUT_METRICS_FILES";

  // input or output
  public static final String INPUT_BAM_FILES = VariantAnaylsisVariableBag.INPUT_BAM_FILES;
  /**
   * Shares the variable name used by the variant-analysis bag, so the next job can pick up these
   * BAMs as its input.
   */
  public static final String OUTPUT_BAM_FILES = VariantAnaylsisVariableBag.OUTPUT_BAM_FILES;

  public PicardMarkDuplicatesJob() {
    super(JOB_ID, JOB_NAME);

    jobDesc.setDesc(PicardHelper.getDesc("MarkDuplicates : This tool locates and tags duplicate reads in a BAM or SAM file, "
        + "where duplicate reads are defined as originating from a single fragment of DNA. "));

    PicardHelper.getCitation(jobDesc);
    jobDesc.addLink(PicardHelper.getManualLink("MarkDuplicates"));
  }

  @Override
  protected void createInputs() {
    // InputFile : BAM, SAM files

    VariableDescriptor varReadInputFile = PicardHelper.createInputBamFilesVar();
    jobDesc.addVariable(varReadInputFile);

    // Checked input that adds REMOVE_DUPLICATES=true to the command only when ticked; unticked,
    // duplicates stay in the output with their flags set.
    VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Checked, VariableRole.Input);
    inputVar.setVariableName("Remove Duplicates");
    inputVar.setHelpMsg(" do not write duplicates to the output file instead of writing them with appropriate flags set.");
    inputVar.setCommandParamater("REMOVE_DUPLICATES=true");
    jobDesc.addVariable(inputVar);
  }

  @Override
  protected void createOutputs() {
    // Output BAM files and duplication metrics files

    VariableDescriptor bamOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_BAM_FILES, VariableType.Files, VariableRole.Output);
    // Required because generateCommand always writes the O= argument from this variable.
    bamOutputFile.isRequired = true;
    bamOutputFile.setVariableName("Bam Files");
    bamOutputFile.setHelpMsg("Bam Files");
    jobDesc.addVariable(bamOutputFile);

    // Not marked required, yet generateCommand always fills it and always passes M=, so one
    // metrics file is written per input.
    VariableDescriptor metricsOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_METRICS_FILES, VariableType.Files, VariableRole.Output);
    metricsOutputFile.setVariableName("metrics Files");
    metricsOutputFile.setHelpMsg("metrics Files");
    jobDesc.addVariable(metricsOutputFile);

  }

  @Override
  protected void createOptions() {
    // Must come before the CREATE_INDEX lookup below, which finds the descriptor these shared
    // options register.
    PicardHelper.createPicardSharedOptions(jobDesc);

    // CREATE_INDEX Boolean If true create a BAM index when writing a coordinate-sorted BAM file. Default
    // value: false. This option can be set to 'null' to clear the default value. Possible values: {true, false}
    jobDesc.getVariableDescByCMDSwitch("CREATE_INDEX").setDefaultValue("true");

    // BARCODE_TAG String Barcode SAM tag (ex. BC for 10X Genomics).
    // This is an optional variable if not set by user the variable value will be skipped
    VariableDescriptor optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
    optionVar.setVariableName("Barcode SAM tag");
    optionVar.setHelpMsg("Barcode SAM tag (ex. BC for 10X Genomics)");
    // With the "=" separator set below, a value like BC is emitted as BARCODE_TAG=BC; an empty
    // value leaves the option out.
    optionVar.setCommandParamater("BARCODE_TAG");
    optionVar.setCommandParamaterSep("=");
    jobDesc.addVariable(optionVar);

    // READ_ONE_BARCODE_TAG String Read one barcode SAM tag (ex. BX for 10X Genomics).
    // This is an optional variable if not set by user the variable value will be skipped
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
    optionVar.setVariableName("Read one barcode SAM tag");
    optionVar.setHelpMsg("Read one barcode SAM tag (ex. BX for 10X Genomics)");
    optionVar.setCommandParamater("READ_ONE_BARCODE_TAG");
    optionVar.setCommandParamaterSep("=");
    jobDesc.addVariable(optionVar);

    // READ_TWO_BARCODE_TAG String Read two barcode SAM tag (ex. BX for 10X Genomics).
    // This is an optional variable if not set by user the variable value will be skipped
    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.String, VariableRole.Option);
    optionVar.setVariableName("Read two barcode SAM tag");
    optionVar.setHelpMsg("Read two barcode SAM tag (ex. BX for 10X Genomics)");
    optionVar.setCommandParamater("READ_TWO_BARCODE_TAG");
    optionVar.setCommandParamaterSep("=");
    jobDesc.addVariable(optionVar);

    // TAG_DUPLICATE_SET_MEMBERS Boolean If a read appears in a duplicate set, add two tags. The first
    // tag, DUPLICATE_SET_SIZE_TAG (DS), indicates the size of the
    // duplicate set. The smallest possible DS value is 2 which occurs when two reads map to the same
    // portion of the reference only one of which is marked as duplicate.
    // The second tag, DUPLICATE_SET_INDEX_TAG (DI), represents a unique identifier for the duplicate
    // set to which the record belongs. This identifier is the index-in-file of the representative read
    // that was selected out of the duplicate set. Default value: false. Possible values: {true, false}
    // This is an optional variable if not set by user the variable value will be skipped
    SelectionListVariableDescriptor optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
    optionVarSelectionList.setVariableName("TAG DUPLICATE SET MEMBERS");
    optionVarSelectionList.addOptionValue("true");
    optionVarSelectionList.addOptionValue("false");
    optionVarSelectionList.setHelpMsg("If a read appears in a duplicate set, add two tags. "
        + "The first tag, DUPLICATE_SET_SIZE_TAG (DS), indicates the size of the "
        + "duplicate set. The smallest possible DS value is 2 which occurs when two reads map to the same "
        + "portion of the reference only one of which is marked as duplicate. "
        + "The second tag, DUPLICATE_SET_INDEX_TAG (DI), represents a unique identifier for the duplicate "
        + "set to which the record belongs. This identifier is the index-in-file of the representative read "
        + "that was selected out of the duplicate set. Default is false.");
    optionVarSelectionList.setCommandParamater("TAG_DUPLICATE_SET_MEMBERS");
    optionVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionVarSelectionList);

    // REMOVE_SEQUENCING_DUPLICATES Boolean If true remove 'optical' duplicates and other duplicates that
    // appear to have arisen from the sequencing process instead of the library
    // preparation process, even if REMOVE_DUPLICATES is false. If REMOVE_DUPLICATES is set, all
    // duplicates are removed and this option is ignored.
    // Default value: false. Possible values: {true, false}
    optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
    optionVarSelectionList.setVariableName("REMOVE SEQUENCING DUPLICATES");
    optionVarSelectionList.setHelpMsg("If true remove 'optical' duplicates and other duplicates that appear to have arisen "
        + "from the sequencing process instead of the library preparation process, even if REMOVE_DUPLICATES "
        + "is false. If REMOVE_DUPLICATES is set, all duplicates are removed and this option is ignored. Default value: "
        + "false. ");
    optionVarSelectionList.addOptionValue("true");
    optionVarSelectionList.addOptionValue("false");
    optionVarSelectionList.setCommandParamater("REMOVE_SEQUENCING_DUPLICATES");
    optionVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionVarSelectionList);

    // TAGGING_POLICY TaggingPolicy Determines how duplicate types are recorded in the DT optional
    // attribute. Default value: DontTag. This option can be set to 'null' to
    // clear the default value. Possible values: {DontTag, OpticalOnly, All}
    optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
    optionVarSelectionList.setVariableName("Duplicate Tagging Policy");

    optionVarSelectionList.addOptionValue("DontTag");
    optionVarSelectionList.addOptionValue("OpticalOnly");
    optionVarSelectionList.addOptionValue("All");

    optionVarSelectionList.setHelpMsg("Determines how duplicate types are recorded in the DT optional attribute. Default value: DontTag");

    optionVarSelectionList.setCommandParamater("TAGGING_POLICY");
    optionVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionVarSelectionList);

    // ASSUME_SORT_ORDER SortOrder If set, assume that the input file has this order even if the header
    // says otherwise. Cannot be used in conjunction with argument(s) INPUT_SORT_ORDER (AS). Default
    // value: null. This option can be set to 'null' to clear the default value. Possible values:
    // {unsorted, queryname, coordinate, duplicate, unknown}
    optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
    optionVarSelectionList.setVariableName("Assume Sort Order");
    optionVarSelectionList.setHelpMsg("If set, assume that the input file has this order even if the header says otherwise.");
    optionVarSelectionList.addOptionValue("unsorted");
    optionVarSelectionList.addOptionValue("queryname");
    optionVarSelectionList.addOptionValue("coordinate");
    optionVarSelectionList.addOptionValue("duplicate");
    optionVarSelectionList.addOptionValue("unknown");
    optionVarSelectionList.setCommandParamater("ASSUME_SORT_ORDER");
    optionVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionVarSelectionList);

    // DUPLICATE_SCORING_STRATEGY ScoringStrategy The scoring strategy for choosing the non-duplicate
    // among candidates. Default value: SUM_OF_BASE_QUALITIES. This option can
    // be set to 'null' to clear the default value. Possible values: {SUM_OF_BASE_QUALITIES,
    // TOTAL_MAPPED_REFERENCE_LENGTH, RANDOM}
    optionVarSelectionList = VariableDescriptor.SelectionList("auto", VariableRole.Option);
    optionVarSelectionList.setVariableName("Scoring Strategy");
    optionVarSelectionList.setHelpMsg("The scoring strategy for choosing the non-duplicate among candidates. Default value: SUM_OF_BASE_QUALITIES.");

    optionVarSelectionList.addOptionValue("SUM_OF_BASE_QUALITIES");
    optionVarSelectionList.addOptionValue("TOTAL_MAPPED_REFERENCE_LENGTH");
    optionVarSelectionList.addOptionValue("RANDOM");

    optionVarSelectionList.setCommandParamater("DUPLICATE_SCORING_STRATEGY");
    optionVarSelectionList.setCommandParamaterSep("=");
    jobDesc.addVariable(optionVarSelectionList);

    // OPTICAL_DUPLICATE_PIXEL_DISTANCE Integer The maximum offset between two duplicate clusters in
    // order to consider them optical duplicates. The default is appropriate for
    // unpatterned versions of the Illumina platform. For the patterned flowcell models, 2500 is more
    // appropriate. Default value: 100. This option can be set to 'null' to clear the default value.
    // This is an optional variable if not set by user the variable value will be skipped

    optionVar = VariableDescriptor.createDescriptorFor("auto", VariableType.Int, VariableRole.Option);
    optionVar.setVariableName("OPTICAL DUPLICATE PIXEL DISTANCE");
    optionVar.setHelpMsg("The maximum offset between two duplicate clusters in order to consider them optical duplicates. "
        + "The default is appropriate for unpatterned versions of the Illumina platform. For the patterned "
        + "flowcell models, 2500 is moreappropriate. Default value: 100");
    optionVar.setCommandParamater("OPTICAL_DUPLICATE_PIXEL_DISTANCE");
    optionVar.setCommandParamaterSep("=");
    jobDesc.addVariable(optionVar);

  }

  @Override
  protected void createRules() {

  }

  @Override
  protected void generateCommand(StringBuilder sb) {
    String cmdPrefix = Constants.PIPELINE_PICARD_EXE + " MarkDuplicates " + PicardHelper.getTmpOption();
    FilesVariable inputBamFilesVar = (FilesVariable) getVariable(INPUT_BAM_FILES);
    FilesVariable outputBamFilesVar = (FilesVariable) getVariable(OUTPUT_BAM_FILES);
    FilesVariable outputMerticsFilesVar = (FilesVariable) getVariable(OUTPUT_METRICS_FILES);
    // Passes the input variable as both source and target, so sorted files replace the input
    // entries before MarkDuplicates reads them.
    PicardHelper.generateCheckandSortBam(sb, inputBamFilesVar, inputBamFilesVar, "coordinate");
    // Output names come from the input base name: sample.bam gives outputFolder/sample.bam and
    // outputFolder/sample.metrics.txt.
    sb.append(BashHelper.BatcherParallelSingleton(inputBamFilesVar,
        st(BashHelper.arrayAdd(outputBamFilesVar, "${outputFolder}/${inputFileBaseName}.bam"))
            + st(BashHelper.arrayAdd(outputMerticsFilesVar, "${outputFolder}/${inputFileBaseName}.metrics.txt")),
        cmdPrefix + getOptionParamatersStrAs$() + " VALIDATION_STRINGENCY="
            + "LENIENT I=${_inputFile}  O=" + outputBamFilesVar.$("${_i}") + " M=" + outputMerticsFilesVar.$("${_i}"),"MarkDuplicates"));

  }

}
