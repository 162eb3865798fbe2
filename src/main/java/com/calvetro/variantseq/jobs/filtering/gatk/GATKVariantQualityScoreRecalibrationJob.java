/*
 * Builds a workflow job that runs GATK Variant Quality Score Recalibration in two stages on each
 * input VCF: VariantRecalibrator builds a model, then ApplyVQSR applies a cutoff based on it.
 * createInputs, createOutputs and createOptions declare the variables the job exposes. The
 * resource VCFs come with five parallel string lists (names, known, training, truth, prior).
 * notifyVarValueChanged pads these lists to the number of resource files, and isValid checks their
 * lengths and values. generateCommand then writes a bash script that gathers the resource
 * arguments into a shell variable and records three derived paths per input. It then runs
 * VariantRecalibrator and ApplyVQSR per input, with ApplyVQSR reading the recal and tranches files
 * the first tool wrote at the same index.
 */
package com.calvetro.variantseq.jobs.filtering.gatk;

import com.calvetro.utils.FilenameUtils;
import com.calvetro.variantseq.jobs.GATKHelper;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.CmdListMergeStrategy;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.StringsVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;
import com.calvetro.workflow.variables.StringsJobVariable;

/**
 * Each element i of the five resource lists describes file i of RESOURCE_FILES. That position is
 * how generateCommand pairs a file with its name, flags and prior.
 */
public class  GATKVariantQualityScoreRecalibrationJob extends ISWFJob {
    /**
     * Passed to the superclass constructor together with JOB_NAME as the job's identity.
     */
    public static final String JOB_ID = "VQSR";
    public static final String JOB_NAME = "GATK - Variant Quality Score Recalibration";
    /**
     * Key of an Internal-role variable that generateCommand fills with one tranches path per input
     * VCF. It is not declared as an output of the job.
     */
    static final String INTERNAL_TRANCHES_TABLE = "tranches_table";
    /**
     * Key of the Internal-role variable holding one recal path per input VCF. ApplyVQSR reads the
     * path at the same index that VariantRecalibrator wrote.
     */
    static final String INTERNAL_RECALIBRATION_TABLE = "recalibration_table";

    /**
     * Key of the VCF files to recalibrate. Each file gets its own pair of tool runs in
     * generateCommand.
     */
    public static final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";

    /**
     * Key of the resource VCF list. Its length is the reference length the other five resource
     * lists are checked against and padded to.
     */
    public static final String INPUT_RESOURCES_FILES = "RESOURCE_FILES";
    /**
     * Key of the per-resource name list. Each value is written right after "--resource:" in the
     * generated argument.
     */
    public static final String INPUT_RESOURCES_NAMES = "RESOURCE_NAMES";
    /**
     * Key of the per-resource known flags. isValid accepts only the strings "true" and "false"
     * here.
     */
    public static final String INPUT_RESOURCES_KNOWN = "RESOURCE_KNOWN";
    /**
     * Key of the per-resource training flags. Only "true"/"false" are accepted, and at least one
     * must be "true".
     */
    public static final String INPUT_RESOURCES_ISTRAINING = "RESOURCES_ISTRAINING";
    /**
     * Key of the per-resource truth flags. Only "true"/"false" are accepted, and at least one must
     * be "true".
     */
    public static final String INPUT_RESOURCES_ISTRUTH = "RESOURCES_ISTRUTH";
    /**
     * Key of the per-resource prior list. Every value must parse as a double.
     */
    public static final String INPUT_RESOURCES_PRIOR = "RESOURCES_PRIOR";

    /**
     * Key of the annotation names. generateCommand writes each one after "-an".
     */
    public static final String INPUT_ANNOTATIONS = "ANNOTATIONS";
    /**
     * Key of the recalibrated output VCFs. Their paths are derived from each input's base name,
     * not entered by the user.
     */
    public static final String OUTPUT_VCF_FILES = "OUTPUT_VARIANTS_VCF";
    /**
     * Serves three roles: GATK tool name in the command prefix, sub-program name, and variable
     * group for the first stage's options.
     */
    static final String VariantRecalibrator = "VariantRecalibrator";

    /**
     * Same three roles as VariantRecalibrator, but for the second stage, which consumes the recal
     * and tranches files.
     */
    static final String ApplyVQSR = "ApplyVQSR";

    public GATKVariantQualityScoreRecalibrationJob() {
        super(JOB_ID, JOB_NAME);
        // Puts the job into the GATK tool group before its description and references are set.
        GATKHelper.addToolGroup(jobDesc);
        
        jobDesc.setDesc(
                "Variant Quality Score Recalibration by using VariantRecalibrator to build a recalibration model to score "
                	+ "variant quality, then use ApplyVQSR to apply a score cutoff based on the recalibration model.");
        // The citation joins the two tools' manual page references with a newline, because the job
        // wraps both tools.
        jobDesc.setRef(GATKHelper.getCitation(GATKHelper.getManualPage("ApplyVQSR", "org_broadinstitute_hellbender_tools_walkers_vqsr_ApplyVQSR.php") + "\n" +
				GATKHelper.getManualPage("VariantRecalibrator", "org_broadinstitute_hellbender_tools_walkers_vqsr_VariantRecalibrator.php")
		));

    }

    /**
     * Declares the reference, the input VCFs, the annotations and the resource files with their
     * five per-resource lists. All but the reference are required.
     */
    @Override
    protected void createInputs() {
        VariableDescriptor varReferenceFasta = GATKHelper.createReferenceVar();
        // The shared reference descriptor is made optional here. generateCommand still passes its
        // variable to checkPrepareReference.
        varReferenceFasta.isRequired = false;
        jobDesc.addVariable(varReferenceFasta);
        //*******************************************************************
        /* input files */

        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        // At least one input VCF is needed, since the tool runs in generateCommand are driven by
        // this list.
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input VCF Files");
        varReadInputFile.setHelpMsg("Input VCF Files.");

        //VCF
        varReadInputFile.addAcceptedFileFormat("VCF");

        jobDesc.addVariable(varReadInputFile);
        // Group label shared by the resource files and their five parallel lists, so they appear
        // together.
        String RESOURCES_GROUP = "Resources";

        // A strings variable, so several annotation names can be entered.
        StringsVariableDescriptor varInputStrings = VariableDescriptor.Strings(INPUT_ANNOTATIONS, VariableDescriptor.VariableRole.Input);
        varInputStrings.isRequired = true;
        varInputStrings.setVariableName("Annotations to use");
        varInputStrings.setHelpMsg("The names of the annotations which should used for calculations. See the input VCF file's INFO field for a list of all available annotations.");
        varInputStrings.setCommandParamater("--use-annotation");
        // The annotation names get the same "_NO_CMD_" sub-program name as the resource files.
        // Both are written into the command explicitly in generateCommand.
        varInputStrings.setSubProgName("_NO_CMD_");

        // With the Repeat strategy each annotation name gets its own switch rather than one joined
        // list.
        varInputStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);

        jobDesc.addVariable(varInputStrings);

        // Resource files are a Files variable. Adding or changing them triggers
        // notifyVarValueChanged, which pads the per-resource lists.
        VariableDescriptor varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varInput.isRequired = true;
        varInput.setVariableName("Resources VCF input files");
        varInput.setShortHelpMsg("A list of sites for which to apply a prior probability of being correct but which aren't used by the algorithm (training and truth sets are required to run)");
        varInput.setHelpMsg("Any set of VCF files to use as lists of training, truth, or known sites. " +
                "Training - The program builds the Gaussian mixture model using input variants that overlap with these training sites. " +
                "Truth - The program uses these truth sites to determine where to set the cutoff in VQSLOD sensitivity. " +
                "Known - The program only uses known sites for reporting purposes (to indicate whether variants are already known or novel). They are not used in any calculations by the algorithm itself. " +
                "Bad - A database of known bad variants can be used to supplement the set of worst ranked variants (compared to the Gaussian mixture model) that the program selects from the data to model \"bad\" variants.");
        //VCF
        varInput.addAcceptedFileFormat("VCF");
        // Two settings are made on this variable: the "--resource" switch and the "_NO_CMD_"
        // sub-program name. generateCommand writes the resource arguments itself as
        // "--resource:name,known=..,training=..,truth=..,prior=.. file" through a shell variable.
        varInput.setCommandParamater("--resource");
        varInput.setSubProgName("_NO_CMD_");
        varInput.setVariableGroup(RESOURCES_GROUP);
        jobDesc.addVariable(varInput);

        // The variable is reused for each per-resource list. Each one is a Strings variable whose
        // entries line up by index with the resource files.
        varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_NAMES, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
        varInput.isRequired = true;
        varInput.setVariableName("Resources Name");
        varInput.setHelpMsg("A short friendly Name for the input Resources VCF files.");
        varInput.setVariableGroup(RESOURCES_GROUP);
        jobDesc.addVariable(varInput);

        // Known flags are checked only for format. Unlike truth and training, no "true" entry is
        // required.
        varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_KNOWN, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
        varInput.isRequired = true;
        varInput.setVariableName("Resources is Known Sites (true/false)");
        varInput.setHelpMsg("Resources is Known Sites. Known Sites are used by the program only for reporting purposes (to indicate whether variants are already known or novel).");
        varInput.setVariableGroup(RESOURCES_GROUP);
        jobDesc.addVariable(varInput);

        varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_ISTRAINING, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
        varInput.isRequired = true;
        varInput.setVariableName("Resources is training Sites");
        varInput.setHelpMsg("Resources is training Sites. Training sites are used by the program to build the Gaussian mixture model using input variants that overlap with these training sites.");
        varInput.setVariableGroup(RESOURCES_GROUP);
        jobDesc.addVariable(varInput);

        varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_ISTRUTH, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
        varInput.isRequired = true;
        varInput.setVariableName("Resources is Truth Sites (true/false)");
        varInput.setHelpMsg("Resources is Truth Sites. Truth Sites are used by the program to determine where to set the cutoff in VQSLOD sensitivity");
        varInput.setVariableGroup(RESOURCES_GROUP);
        jobDesc.addVariable(varInput);

        // The prior is kept as a string and only checked to parse as a double in isValid. Newly
        // added files get the default "2.0".
        varInput = VariableDescriptor.createDescriptorFor(INPUT_RESOURCES_PRIOR, VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Input);
        varInput.isRequired = true;
        varInput.setVariableName("Resources Prior");
        varInput.setHelpMsg("Resources Prior probability of being correct.");
        varInput.setVariableGroup(RESOURCES_GROUP);
        jobDesc.addVariable(varInput);


    }

    /**
     * Declares two Internal variables for the intermediate recal and tranches files and one Output
     * variable for the recalibrated VCFs. generateCommand fills all three per input.
     */
    @Override
    protected void createOutputs() {

        // Internal role: this file passes from VariantRecalibrator to ApplyVQSR inside the
        // generated script.
        VariableDescriptor recalibratioTableOutputFiles = VariableDescriptor.createDescriptorFor(INTERNAL_RECALIBRATION_TABLE, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal);
        recalibratioTableOutputFiles.setVariableName("Recalibration Table report");
        recalibratioTableOutputFiles.setHelpMsg("recalibration table for VQSR this is the output of VariantRecalibrator tool.");
        jobDesc.addVariable(recalibratioTableOutputFiles);

        VariableDescriptor tranchesTableOutputFiles = VariableDescriptor.createDescriptorFor(INTERNAL_TRANCHES_TABLE, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Internal);
        tranchesTableOutputFiles.setVariableName("tranches Table report");
        tranchesTableOutputFiles.setHelpMsg("tranches table for VQSR this is the output of VariantRecalibrator tool.");
        jobDesc.addVariable(tranchesTableOutputFiles);

        // Required output. generateCommand adds one path per input VCF, in input order.
        VariableDescriptor vcfOutputFile = VariableDescriptor.createDescriptorFor(OUTPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        vcfOutputFile.isRequired = true;
        vcfOutputFile.setVariableName("Recalibrated VCF Files");
        vcfOutputFile.setHelpMsg("Recalibrated VCF Files");
        jobDesc.addVariable(vcfOutputFile);
    }

    /**
     * Declares the optional switches. The first ones set no sub-program or group, while the later
     * ones are grouped and tagged for VariantRecalibrator or ApplyVQSR.
     */
    @Override
    protected void createOptions() {

        // A Checked option. It is only a switch with no value.
        VariableDescriptor optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Ignore all filters");
        optionaVar.setHelpMsg("If specified, the variant recalibrator will ignore all input filters. Useful to rerun the VQSR from a filtered output file.");
        optionaVar.setCommandParamater("--ignore-all-filters");
        jobDesc.addVariable(optionaVar);

        // With the Repeat strategy each filter name gets its own "--ignore-filter" switch.
        StringsVariableDescriptor optionaVarStrings = VariableDescriptor.Strings("auto", VariableDescriptor.VariableRole.Option);
        optionaVarStrings.setVariableName("Filter to ignore");
        optionaVarStrings.setHelpMsg("If specified, the variant recalibrator will also use variants marked as filtered by the specified filter name in the input VCF file");
        optionaVarStrings.setCommandParamater("--ignore-filter");

        optionaVarStrings.setCmdListMergeStrategy(CmdListMergeStrategy.Repeat);

        jobDesc.addVariable(optionaVarStrings);

        // Offers exactly two modes, SNP and INDEL. The help text states SNP as the default.
        SelectionListVariableDescriptor optionaVarSelectionList = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        optionaVarSelectionList.setVariableName("Recalibration mode");
        optionaVarSelectionList.setHelpMsg("Recalibration mode to employ. This does not change the input VCF files. Default SNP");
        optionaVarSelectionList.setCommandParamater("--mode");

        optionaVarSelectionList.addOptionValue("SNP", "SNP", "Recalibrating only SNPs");
        optionaVarSelectionList.addOptionValue("INDEL", "INDEL", "Recalibrating only INDELs");

        jobDesc.addVariable(optionaVarSelectionList);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Don't emit genotype fields when writing vcf file output");
        optionaVar.setCommandParamater("--sites-only-vcf-output");
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Use allele specific annotations");
        optionaVar.setHelpMsg("Recalibrator will attempt to use the allele-specific versions of the specified annotations");
        optionaVar.setCommandParamater("--use-allele-specific-annotations");
        jobDesc.addVariable(optionaVar);

        // Additional Files option tagged for VariantRecalibrator only, with "-aggregate" as the
        // alternate switch.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Additional raw input variants");
        optionaVar.setHelpMsg("Additional raw input variants to be used in building the model. These additional calls should be unfiltered and annotated with the error covariates that are intended to be used for modeling.");
        optionaVar.setCommandParamater("--aggregate");
        optionaVar.setCommandParamaterAlt("-aggregate");
        optionaVar.setVariableGroup(VariantRecalibrator);
        optionaVar.setSubProgName(VariantRecalibrator);
        jobDesc.addVariable(optionaVar);
		// The shared arguments-file option is created, then looked up by its switch and tagged
		// with the VariantRecalibrator sub-program.
		GATKHelper.createSharedOptions(jobDesc, GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE,VariantRecalibrator);
        jobDesc.getVariableDescByCMDSwitch(GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE).setSubProgName(VariantRecalibrator);

        // A Double option for the expected Ti/Tv ratio, only for VariantRecalibrator.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Expected novel Ti/Tv ratio");
        optionaVar.setHelpMsg("The expected novel Ti/Tv ratio to use when calculating FDR tranches and for display on the optimization curve output figures. (approx 2.15 for whole genome experiments). ONLY USED FOR PLOTTING PURPOSES!. Default 2.15");
        optionaVar.setCommandParamater("--target-titv");
        optionaVar.setCommandParamaterAlt("-titv");
        optionaVar.setVariableGroup(VariantRecalibrator);
        optionaVar.setSubProgName(VariantRecalibrator);
        jobDesc.addVariable(optionaVar);

        // A Strings option, so several tranche levels can be given. isValid finds it by
        // "--truth-sensitivity-tranche" and requires each entry to parse as a double, for example
        // "99.9".
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Strings, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Truth sensitivity tranche");
        optionaVar.setHelpMsg("The levels of truth sensitivity at which to slice the data. (in percent, that is 1.0 for 1 percent). Default [100.0, 99.9, 99.0, 90.0]");
        optionaVar.setCommandParamater("--truth-sensitivity-tranche");
        optionaVar.setCommandParamaterAlt("-tranche");
        optionaVar.setVariableGroup(VariantRecalibrator);
        optionaVar.setSubProgName(VariantRecalibrator);
        jobDesc.addVariable(optionaVar);


        //========================= ApplyVQSR ==============================
        GATKHelper.createSharedOptions(jobDesc, GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE, ApplyVQSR);
        // Same two steps as for VariantRecalibrator: the shared arguments-file option is created
        // again, then looked up by switch and tagged ApplyVQSR.
        jobDesc.getVariableDescByCMDSwitch(GATKHelper.GATK_OPTION_SWITCH_ARGUMENTS_FILE).setSubProgName(ApplyVQSR);

        // Single Double filter level for ApplyVQSR. It has the same display name as the
        // VariantRecalibrator tranche option but a different switch.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Double, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Truth sensitivity tranche");
        optionaVar.setHelpMsg("The truth sensitivity level at which to start filtering. Default null");
        optionaVar.setCommandParamater("--truth-sensitivity-filter-level");
        optionaVar.setCommandParamaterAlt("-ts-filter-level");
        optionaVar.setVariableGroup(ApplyVQSR);
        optionaVar.setSubProgName(ApplyVQSR);
        jobDesc.addVariable(optionaVar);

        // Adds the common GATK interval, MD5, config, lenient and validation-stringency options.
        // No sub-program name is passed for these.
        GATKHelper.createSharedOptions(jobDesc, new String[]{
				GATKHelper.GATK_OPTION_SWITCH_INTERVALS_MERGING_RULE, GATKHelper.GATK_OPTION_SWITCH_INTERVALS,
                GATKHelper.GATK_OPTION_SWITCH_CREATE_BAM_MD5, GATKHelper.GATK_OPTION_SWITCH_CREATE_VCF_MD5,
                GATKHelper.GATK_OPTION_SWITCH_EXCLUDE_INTERVALS, GATKHelper.GATK_OPTION_SWITCH_GATK_CONFIG_FILE,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_EXCLUSION_PADDING, GATKHelper.GATK_OPTION_SWITCH_INTERVALS_PADDING,
                GATKHelper.GATK_OPTION_SWITCH_INTERVALS_SET_RULE, GATKHelper.GATK_OPTION_SWITCH_LENIENT,
                GATKHelper.GATK_OPTION_SWITCH_READ_VALIDATION_STRINGENCY,
		});

    }


    /**
     * No rules are defined. The cross-checks between the resource lists are done in isValid
     * instead.
     */
    @Override
    protected void createRules() {
    }

    @Override
    public boolean isValid() {
        // Starts from the superclass result. The five count checks below combine into it with &=,
        // so each count check runs even after an earlier one fails.
        boolean valid = super.isValid();

        // Requires the training list to have as many entries as there are resource files, so the
        // index-based pairing in generateCommand lines up.
        valid &= validateEqualNumberOfFiles(INPUT_RESOURCES_FILES, INPUT_RESOURCES_ISTRAINING);
        valid &= validateEqualNumberOfFiles(INPUT_RESOURCES_FILES, INPUT_RESOURCES_ISTRUTH);
        valid &= validateEqualNumberOfFiles(INPUT_RESOURCES_FILES, INPUT_RESOURCES_KNOWN);
        valid &= validateEqualNumberOfFiles(INPUT_RESOURCES_FILES, INPUT_RESOURCES_NAMES);
        valid &= validateEqualNumberOfFiles(INPUT_RESOURCES_FILES, INPUT_RESOURCES_PRIOR);

        //Values should have booleans values
        StringsJobVariable varList = (StringsJobVariable) getVariable(INPUT_RESOURCES_ISTRUTH);
        {
            // Values must be exactly "true" or "false", so "TRUE" or "yes" is rejected. The first
            // bad value sets the message on this variable and returns false at once.
            String[] values = varList.getStringsList();
            boolean valuesIsValid = true;
            for (String value : values) {
                if (!value.equals("true") && !value.equals("false")) {
                    valuesIsValid = false;
                    varList.setExternalErrMsg(value + " is not a vaild value for this paramter. Only true or false are accepted.");
                    return false;
                }
            }
            // After the format check, at least one entry must be "true". For example
            // ["false","false"] fails with the Truth Sites message.
            valuesIsValid = false;
            for (String value : values) {
                if (value.equals("true")) {
                    valuesIsValid = true;
                    break;
                }
            }
            if (!valuesIsValid) {
                varList.setExternalErrMsg("At least one resource is required as Truth Sites.");
                return false;
            }
        }
        // Same two checks as truth, but for training. Files padded by notifyVarValueChanged
        // default to "false", so at least one must be switched to "true".
        varList = (StringsJobVariable) getVariable(INPUT_RESOURCES_ISTRAINING);
        {
            String[] values = varList.getStringsList();
            boolean valuesIsValid = true;
            for (String value : values) {
                if (!value.equals("true") && !value.equals("false")) {
                    valuesIsValid = false;
                    varList.setExternalErrMsg(value + " is not a vaild value for this paramter. Only true or false are accepted.");
                    return false;
                }
            }
            valuesIsValid = false;
            for (String value : values) {
                if (value.equals("true")) {
                    valuesIsValid = true;
                    break;
                }
            }
            if (!valuesIsValid) {
                varList.setExternalErrMsg("At least one resource is required as Training Sites.");
                return false;
            }
        }
        // Only the format is checked. An all-"false" known list is accepted.
        varList = (StringsJobVariable) getVariable(INPUT_RESOURCES_KNOWN);
        {
            String[] values = varList.getStringsList();
            boolean valuesIsValid = true;
            for (String value : values) {
                if (!value.equals("true") && !value.equals("false")) {
                    valuesIsValid = false;
                    varList.setExternalErrMsg(value + " is not a vaild value for this paramter. Only true or false are accepted.");
                    return false;
                }
            }

        }
        //Values should have double values
        varList = (StringsJobVariable) getVariable(INPUT_RESOURCES_PRIOR);
        {
            // Each prior must parse with Double.parseDouble. For example "2.0" and "12" pass,
            // while "high" sets the decimal message and returns false.
            String[] values = varList.getStringsList();
            boolean valuesIsValid = true;
            for (String value : values) {
                try {
                	Double.parseDouble(value);
                } catch (Exception ex) {
                    valuesIsValid = false;
                    varList.setExternalErrMsg(value + " is not a vaild value for this paramter. Only Decimal Numbers are accepted.");
                    return false;
                }
            }
        }

        // Looked up by command switch because the option was created under the key "auto". It is
        // null-checked because the option is optional and may have no list.
        varList = (StringsJobVariable) getVariableByCMDSwitch("--truth-sensitivity-tranche");
        if (varList != null && varList.getStringsList() != null) {
            String[] values = varList.getStringsList();
            boolean valuesIsValid = true;
            for (String value : values) {
                try {
                	Double.parseDouble(value);
                } catch (Exception ex) {
                    valuesIsValid = false;
                    varList.setExternalErrMsg(value + " is not a vaild value for this paramter. Only Decimal Numbers are accepted.");
                    return false;
                }
            }
        }
        // Reached only when every value check passed. The result can still be false from the
        // superclass or one of the count checks.
        return valid;
    }

    @Override
    public boolean notifyVarValueChanged(String varKey, String value) {
        try {

            if (varKey.equals(INPUT_RESOURCES_FILES)) {
                // Read as a FileVariable to get the current file list that the five lists are
                // padded to.
                FileVariable filesVar = (FileVariable) getVariable(INPUT_RESOURCES_FILES);
                String[] files = filesVar.getFilesList();

                // Fill the per-resource lists with defaults for every newly added file
                {
                    StringsJobVariable varList = (StringsJobVariable) getVariable(INPUT_RESOURCES_NAMES);
                    String[] values = varList.getStringsList();
                    // Only the missing tail is filled. For example, with 1 name and 3 files,
                    // indexes 1 and 2 get the base names of files[1] and files[2], and existing
                    // names are kept.
                    if (values.length < files.length) {
                        for (int i = values.length; i < files.length; i++) {
                            varList.addString(FilenameUtils.getBasename(files[i]));
                        }
                    }
                }
                {
                    StringsJobVariable varList = (StringsJobVariable) getVariable(INPUT_RESOURCES_ISTRAINING);
                    String[] values = varList.getStringsList();
                    if (values.length < files.length) {
                        for (int i = values.length; i < files.length; i++) {
                            // New training entries default to "false".
                            varList.addString("false");
                        }
                    }
                }

                {
                    StringsJobVariable varList = (StringsJobVariable) getVariable(INPUT_RESOURCES_KNOWN);
                    String[] values = varList.getStringsList();
                    if (values.length < files.length) {
                        for (int i = values.length; i < files.length; i++) {
                            // New known entries default to "false".
                            varList.addString("false");
                        }
                    }
                }

                {
                    StringsJobVariable varList = (StringsJobVariable) getVariable(INPUT_RESOURCES_ISTRUTH);
                    String[] values = varList.getStringsList();
                    if (values.length < files.length) {
                        for (int i = values.length; i < files.length; i++) {
                            // New truth entries default to "false".
                            varList.addString("false");
                        }
                    }
                }
                {
                    StringsJobVariable varList = (StringsJobVariable) getVariable(INPUT_RESOURCES_PRIOR);
                    String[] values = varList.getStringsList();
                    if (values.length < files.length) {
                        for (int i = values.length; i < files.length; i++) {
                            // New resources get the prior "2.0". That value passes the decimal
                            // check in isValid.
                            varList.addString("2.0");
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception during padding is reported as an error message on the resource files
            // variable instead of propagating.
            JobVariable varList = getVariable(INPUT_RESOURCES_FILES);
            varList.setExternalErrMsg("Can not add new File" +  ex.getMessage());
        }
        return true;
    }

    @Override
    protected void generateCommand(StringBuilder builder) {

		// Both command prefixes share the GATK prefix and temp option and differ only in the tool
		// name.
		String applyVQSRCmdPrefix = GATKHelper.getGATKCmdPrefix() + " "+ ApplyVQSR+" " + GATKHelper.getTmpOption();
        String variantRecalibratorCmdPrefix = GATKHelper.getGATKCmdPrefix() + " " + VariantRecalibrator+" " + GATKHelper.getTmpOption();

        FilesVariable inputVCFFilesVar = (FilesVariable) getVariable(INPUT_VCF_FILES);

        FilesVariable recalibrationTableFilesVar = (FilesVariable) getVariable(INTERNAL_RECALIBRATION_TABLE);
        FilesVariable tranchesTableFilesVar = (FilesVariable) getVariable(INTERNAL_TRANCHES_TABLE);

        FilesVariable outVCFFilesVar = (FilesVariable) getVariable(OUTPUT_VCF_FILES);

        FilesVariable resourcesFilesVar = (FilesVariable) getVariable(INPUT_RESOURCES_FILES);

        JobVariable annotationsVar = getVariable(INPUT_ANNOTATIONS);

        JobVariable refFileVar = getVariable(VariantAnaylsisVariableBag.INPUT_REF_FASTA);
        // The reference preparation is appended first, so it runs before either tool in the
        // script.
        GATKHelper.checkPrepareReference(builder, refFileVar);

        // Name of the shell variable that collects the resource arguments. It is inserted later in
        // the VariantRecalibrator command.
        String resourceCMDStr = "resourceCMDStr";
        JobVariable resNamesVar = getVariable(INPUT_RESOURCES_NAMES);
        JobVariable resIsTrainingVar = getVariable(INPUT_RESOURCES_ISTRAINING);
        JobVariable resIsTruthVar = getVariable(INPUT_RESOURCES_ISTRUTH);
        JobVariable resKnownVar = getVariable(INPUT_RESOURCES_KNOWN);
        JobVariable resPriorVar = getVariable(INPUT_RESOURCES_PRIOR);

        // Collect one --resource argument per resource file into a shell variable
        String _i = "${_i}";
        // Resets the shell variable to empty so the loop below builds the resource list from
        // scratch.
        builder.append(st(BashHelper.assign(resourceCMDStr, "")));
        // For each resource file, the element at ${_i} of each list is appended, together with the
        // file. For example, name dbsnp, known true, training false, truth false and prior 2.0
        // give " --resource:dbsnp,known=true,training=false,truth=false,prior=2.0 ${_inputFile}".
        // This relies on the lists lining up with the files.
        builder.append(BashHelper.Batcher_noLog( resourcesFilesVar, st(BashHelper.assign(resourceCMDStr, $(resourceCMDStr) + " --resource:" + resNamesVar.$(_i) + ",known=" + resKnownVar.$(_i) + ",training=" + resIsTrainingVar.$(_i) + ",truth=" + resIsTruthVar.$(_i) + ",prior=" + resPriorVar.$(_i) + " ${_inputFile}")), true));

        // Prints the collected resource arguments into the job output.
        builder.append(st("echo " + $(resourceCMDStr)));

        // For each input VCF, adds three paths to the recal, tranches and output arrays. For base
        // name sample1 these are ${outputFolder}/sample1.recal, sample1.tranches and sample1.vcf.
        // This must come before the tool runs, which index these arrays with ${_i}.
        builder.append(BashHelper.Batcher_noLog(inputVCFFilesVar, st(BashHelper.arrayAdd(recalibrationTableFilesVar, "${outputFolder}/${inputFileBaseName}.recal"))
        		+ st(BashHelper.arrayAdd(tranchesTableFilesVar, "${outputFolder}/${inputFileBaseName}.tranches"))
        		+ st(BashHelper.arrayAdd(outVCFFilesVar, "${outputFolder}/${inputFileBaseName}.vcf"))
        		, true));

        // VariantRecalibrator runs per input with the shared and VariantRecalibrator options, the
        // resource arguments and each annotation after "-an". It writes the recal file via -O, the
        // tranches file, and a plots R script in the output folder.
        builder.append(BashHelper.BatcherParallelSingleton(inputVCFFilesVar, "", variantRecalibratorCmdPrefix + getOptionParamatersStrAs$() + getOptionParamatersStrAs$(VariantRecalibrator)
				+ " -V  ${_inputFile} " + $(resourceCMDStr) + " --rscript-file ${outputFolder}/${inputFileBaseName}.plots.R  "
                        + BashHelper.hlpCmdSwitchAppend(annotationsVar, "-an", " ") + " -O " + recalibrationTableFilesVar.$("${_i}")
						+ " --tranches-file " + tranchesTableFilesVar.$("${_i}"), VariantRecalibrator));
		// ApplyVQSR runs per input after the recalibrator. It reads the recal and tranches paths
		// at the same ${_i} and writes the output VCF at that index.
		builder.append(
				BashHelper.BatcherParallelSingleton(inputVCFFilesVar, "", applyVQSRCmdPrefix + getOptionParamatersStrAs$() + getOptionParamatersStrAs$(ApplyVQSR)
						+ " -V ${_inputFile}  -recal-file " + recalibrationTableFilesVar.$("${_i}")
						+ " --tranches-file " + tranchesTableFilesVar.$("${_i}")
						+ " -O " + outVCFFilesVar.$("${_i}"), ApplyVQSR));
    }
}
