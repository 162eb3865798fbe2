/*
 * Static factory for the pieces that VarScan2 workflow jobs share. It provides the command prefix
 * that launches the VarScan2 jar under the pipeline base path, a set of VariableDescriptor
 * builders, a Publication citation and a manual JobLink. Each descriptor method creates a
 * descriptor for a fixed key, type and role, marks it required, and sets its display and help
 * text. Most also set an accepted file format. The method then returns the descriptor for a job to
 * register. The class keeps no state, so its methods can be called in any order.
 */
package com.calvetro.variantseq.jobs;

import com.calvetro.utils.Constants;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.JobLink.LinkType;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;

/**
 * Holds only static methods, so no instance is needed to use it.
 */
public class VarScanHelper {

    /**
     * Builds "java -jar " + base path + "VarScan2 " with no separator between the base path and
     * the jar name, so the base path must end with a path separator. The trailing space lets a
     * caller append a VarScan subcommand and its arguments directly.
     */
    public static String getVarscanCmdPrefix() {
        return "java -jar " + Constants.PIPELINE_BASE_PATH + "VarScan2 ";
    }

    /**
     * Single-file required input keyed by the shared INPUT_REF_FASTA bag key. It is the only
     * descriptor here that carries a command switch ("-f") and a sub-program name ("Mpileup"), and
     * it sets no accepted file format.
     */
    public static VariableDescriptor createReferenceVar() {
        VariableDescriptor varReferenceFasta = VariableDescriptor.createDescriptorFor(
                VariantAnaylsisVariableBag.INPUT_REF_FASTA,
                VariableType.File,
                VariableRole.Input);
        varReferenceFasta.isRequired = true;
        varReferenceFasta.setVariableName("Input Reference fasta file");
        varReferenceFasta.setShortHelpMsg("Drag an Reference fasta file");
        varReferenceFasta.setHelpMsg("Reference fasta file.");
        varReferenceFasta.setCommandParamater("-f");
        varReferenceFasta.setSubProgName("Mpileup");
        return varReferenceFasta;
    }

    /**
     * Unlike the other descriptors here, its key comes from VariantAnaylsisVariableBag rather than
     * a string literal, so it matches whatever other jobs register under INPUT_BAM_FILES.
     */
    public static VariableDescriptor createInputBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                VariantAnaylsisVariableBag.INPUT_BAM_FILES,
                VariableType.Files,
                VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Bam Files");
        varReadInputFile.setHelpMsg("Input Bam Files");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    /**
     * Output-role file set accepting the MPILEUP format, keyed by the literal "MPILEUP_FILES". A
     * job that consumes it must look it up by that exact string.
     */
    public static VariableDescriptor createMpileupFilesVar() {
        VariableDescriptor varOutputFiles = VariableDescriptor.createDescriptorFor(
                "MPILEUP_FILES",
                VariableType.Files,
                VariableRole.Output);
        varOutputFiles.isRequired = true;
        varOutputFiles.setVariableName("mpileup Files");
        varOutputFiles.setHelpMsg("mpileup Files.");
        varOutputFiles.addAcceptedFileFormat("MPILEUP");
        return varOutputFiles;
    }

    /**
     * The key "OUTPUT_VARIANTS_VCF" is the same literal that the GATK jobs in this package use for
     * their VCF outputs.
     */
    public static VariableDescriptor createOutputVCFFilesVar() {
        VariableDescriptor varOutputFiles = VariableDescriptor.createDescriptorFor(
                "OUTPUT_VARIANTS_VCF",
                VariableType.Files,
                VariableRole.Output);
        varOutputFiles.isRequired = true;
        varOutputFiles.setVariableName("VCF Files");
        varOutputFiles.setHelpMsg("VCF Files.");
        varOutputFiles.addAcceptedFileFormat("VCF");
        return varOutputFiles;
    }

    /**
     * Differs from the indel variant below only in its key and display text; both accept the VCF
     * format.
     */
    public static VariableDescriptor createOutputSNPVCFFilesVar() {
        VariableDescriptor varOutputFiles = VariableDescriptor.createDescriptorFor(
                "OUTPUT_SNP_VCF",
                VariableType.Files,
                VariableRole.Output);
        varOutputFiles.isRequired = true;
        varOutputFiles.setVariableName("SNP VCF Files");
        varOutputFiles.setHelpMsg("SNP VCF Files.");
        varOutputFiles.addAcceptedFileFormat("VCF");
        return varOutputFiles;
    }

    /**
     * Indel counterpart of the SNP descriptor, keyed "OUTPUT_INDEL_VCF".
     */
    public static VariableDescriptor createOutputIndelVCFFilesVar() {
        VariableDescriptor varOutputFiles = VariableDescriptor.createDescriptorFor(
                "OUTPUT_INDEL_VCF",
                VariableType.Files,
                VariableRole.Output);
        varOutputFiles.isRequired = true;
        varOutputFiles.setVariableName("INDEL VCF Files");
        varOutputFiles.setHelpMsg("INDEL VCF Files.");
        varOutputFiles.addAcceptedFileFormat("VCF");
        return varOutputFiles;
    }

    /**
     * Despite the method name, the descriptor is created with VariableRole.Output under the key
     * "TUMOR_MPILEUP".
     */
    public static VariableDescriptor createInputTumorMpileupFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                "TUMOR_MPILEUP",
                VariableType.Files,
                VariableRole.Output);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Tumor mpileup Files");
        varReadInputFile.setHelpMsg("Tumor mpileup Files.");
        varReadInputFile.addAcceptedFileFormat("MPILEUP");
        return varReadInputFile;
    }

    /**
     * Mirrors the tumor mpileup descriptor: it uses the Output role with the key "NORMAL_MPILEUP".
     */
    public static VariableDescriptor createInputNormalMpileupFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                "NORMAL_MPILEUP",
                VariableType.Files,
                VariableRole.Output);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Normal mpileup Files");
        varReadInputFile.setHelpMsg("Normal mpileup Files.");
        varReadInputFile.addAcceptedFileFormat("MPILEUP");
        return varReadInputFile;
    }

    /**
     * Required BAM input for the tumor side of a tumor/normal pair, keyed "TUMOR_BAM".
     */
    public static VariableDescriptor createInputTumorBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                "TUMOR_BAM",
                VariableType.Files,
                VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Tumor Bam Files");
        varReadInputFile.setHelpMsg("Input Tumor Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    /**
     * Required BAM input for the normal side of a tumor/normal pair, keyed "NORMAL_BAM".
     */
    public static VariableDescriptor createInputNormalBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                "NORMAL_BAM",
                VariableType.Files,
                VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Normal Bam Files");
        varReadInputFile.setHelpMsg("Input Normal Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    /**
     * Father input of the father/mother/child BAM trio. All three trio descriptors differ only in
     * key and display text.
     */
    public static VariableDescriptor createFatherBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                "FATHER_BAM",
                VariableType.Files,
                VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Father Bam Files");
        varReadInputFile.setHelpMsg("Input Father Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    /**
     * Mother input of the trio, keyed "MOTHER_BAM".
     */
    public static VariableDescriptor createMotherBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                "MOTHER_BAM",
                VariableType.Files,
                VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Mother Bam Files");
        varReadInputFile.setHelpMsg("Input Mother Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    /**
     * Child input of the trio, keyed "CHILD_BAM".
     */
    public static VariableDescriptor createChildBamFilesVar() {
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(
                "CHILD_BAM",
                VariableType.Files,
                VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input Child Bam Files");
        varReadInputFile.setHelpMsg("Input Child Bam Files.");
        varReadInputFile.addAcceptedFileFormat("BAM");
        return varReadInputFile;
    }

    /**
     * Builds the publication record through one chain of setter calls, each returning the object
     * for the next setter, and returns the filled record.
     */
    public static Publication getCitation() {
        return new Publication()
                .setAuthers("Koboldt, D.C., Zhang, Q., Larson, D.E., Shen, D., McLellan, M.D., Lin, L., Miller, C.A., Mardis, E.R., Ding, L. and Wilson, R.K.")
                .setTitle("VarScan 2: Somatic mutation and copy number alteration discovery in cancer by exome sequencing")
                .setJournal("Genome research")
                .setVolume(22)
                .setIssue(3)
                .setYear(2012)
                .setPages("568-576")
                .setDOI("10.1101/gr.129684.111")
                .setPubmed("22300766");
    }

    /**
     * Returns a Manual-type link titled "VarScan2" pointing at the VarScan usage page.
     */
    public static JobLink getManualLink(String toolName) {
        return new JobLink()
                .setTitle("VarScan2")
                .setUrl("http://varscan.sourceforge.net/using-varscan.html")
                .setType(LinkType.Manual);
    }
}
