/*
 * Builds reusable job variables for samtools-based jobs: a reference FASTA input and the options
 * of the mpileup subprogram, plus the path of a versioned samtools executable. Each option is a
 * VariableDescriptor carrying a display name, help text, short and long flags, and the Mpileup
 * group and subprogram name, and is added to the caller's JobDescriptor in the order written.
 * createReferenceVar only builds its descriptor, leaving the caller to add it to a job.
 */
package com.calvetro.variantseq.jobs;

import com.calvetro.utils.Constants;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;

public class SamtoolsHelper {
	/**
	 * Used both as variable group and as subprogram name, so every option below is grouped
	 * together and tied to the mpileup subprogram.
	 */
	public static final String Mpileup = "Mpileup";

	/**
	 * Builds a single File input keyed by INPUT_REF_FASTA and passed with -f; unlike
	 * PicardHelper.createInputBamFilesVar it sets neither isRequired nor an accepted format here.
	 */
	public static VariableDescriptor createReferenceVar() {
		VariableDescriptor varReferenceFasta = VariableDescriptor.createDescriptorFor(VariantAnaylsisVariableBag.INPUT_REF_FASTA, 
				VariableDescriptor.VariableType.File, 
				VariableDescriptor.VariableRole.Input);
		varReferenceFasta.setVariableName("Input Reference fasta file");
		varReferenceFasta.setShortHelpMsg("Drag an Reference fasta file");
		varReferenceFasta.setHelpMsg("Reference fasta file.");
		varReferenceFasta.setCommandParamater("-f");
		return varReferenceFasta;
	}
	/**
	 * The base path is joined with no separator, so it must end in one; the trailing space lets
	 * callers append arguments directly.
	 */
	public static String getSamtoolsCmdPrefix() {
		return Constants.PIPELINE_BASE_PATH
				+ "samtools.1.8 ";
	}
	/**
	 * Registers ten mpileup options on jobDesc, each created with "auto" as its key and held in
	 * one reused local; each addVariable must follow that option's setters, since the next
	 * createDescriptorFor replaces the reference.
	 */
	public static void createMpileupOptions(JobDescriptor jobDesc) {
		VariableDescriptor  optionVar;
		// -B is the one option here given a default, "true", so BAQ computation is disabled unless
		// the user changes it.
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
						VariableDescriptor.VariableType.Checked, 
						VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Disable probabilistic realignment for the computation of base alignment quality (BAQ)");
		optionVar.setHelpMsg("Disable probabilistic realignment for the computation of base alignment quality (BAQ). BAQ is the Phred-scaled probability of a read base being misaligned."
				+ " Applying this option greatly helps to reduce false SNPs caused by misalignments.");
		optionVar.setCommandParamater("-B");
		optionVar.setCommandParamaterAlt("--no-BAQ");
		optionVar.setDefaultValue("true");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		// Checked flag with no default set, unlike -B above; it tells samtools to read qualities
		// in the older Illumina 1.3+ encoding.
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
							VariableDescriptor.VariableType.Checked, 
							VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Assume the quality is in the Illumina 1.3+ encoding");
		optionVar.setHelpMsg("Assume the quality is in the Illumina 1.3+ encoding");
		
		optionVar.setCommandParamater("-6");
		optionVar.setCommandParamaterAlt("--illumina1.3+");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);
		
		// Checked flag that keeps anomalous read pairs in variant calling, which samtools
		// otherwise skips.
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.Checked, 
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Do not skip anomalous read pairs in variant calling");
		optionVar.setHelpMsg("Do not skip anomalous read pairs in variant calling");
		optionVar.setCommandParamater("-A");
		optionVar.setCommandParamaterAlt("--count-orphans");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);	
		
		// Int coefficient; from the help text, with 50 and a read at q=30 the new mapping quality
		// is about sqrt((50-30)/50)*50, roughly 31.6, while 0 turns the adjustment off.
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.Int, 
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Coefficient for adjusting Mapping Quality");
		optionVar.setShortHelpMsg("Coefficient for downgrading mapping quality for reads containing excessive mismatches.");
		optionVar.setHelpMsg("Coefficient for downgrading mapping quality for reads containing excessive mismatches. Given a read with a phred-scaled probability q of being generated from"
				+ " the mapped position, the new mapping quality is about sqrt((INT-q)/INT)*INT. A zero value disables this functionality; if enabled, the recommended value for BWA is 50. Default is 0");
		optionVar.setCommandParamater("-C");
		optionVar.setCommandParamaterAlt("--adjust-MQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);	
		
		
		// Int cap on reads per file at a position; per the help text, with 4 input files samtools
		// enforces at least 8000/4 = 2000, so smaller values have no effect.
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.Int, 
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Read Max Depth");
		optionVar.setShortHelpMsg("At a position, read maximally INT reads per input file.");
		optionVar.setHelpMsg("At a position, read maximally INT reads per input file. Note that samtools has a minimum value of 8000/n where n is the number of input files given to mpileup."
				+ " This means the default is highly likely to be increased. Once above the cross-sample minimum of 8000 the -d parameter will have an effect. Default is 250");
		optionVar.setCommandParamater("-d");
		optionVar.setCommandParamaterAlt("--max-depth");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);	

		// Checked flag that recomputes BAQ and ignores existing BQ tags; it acts against -B above,
		// so the two should not both be enabled.
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.Checked, 
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Recalculate BAQ on the fly, ignore existing BQ tags ");
		optionVar.setHelpMsg("Recalculate BAQ on the fly, ignore existing BQ tags ");
		optionVar.setCommandParamater("-E");
		optionVar.setCommandParamaterAlt("--redo-BAQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);	
		
		// A File typed as an Option rather than an Input; the help text warns that position lists
		// count from 1 while BED is 0-based half-open, so one file should not mix both.
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.File, 
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("BED or position list file containing a list of regions");
		optionVar.setHelpMsg("BED or position list file containing a list of regions or sites where pileup or BCF should be generated. "
				+ "Position list files contain two columns (chromosome and position) and start counting from 1. "
				+ "BED files contain at least 3 columns (chromosome, start and end position) and are 0-based half-open.\n"
				+ "While it is possible to mix both position-list and BED "
				+ "coordinates in the same file, this is strongly ill advised due to the differing coordinate systems");
		optionVar.setCommandParamater("-l");
		optionVar.setCommandParamaterAlt("--positions");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);	
		
		// -q filters whole alignments by mapping quality, whereas -Q below filters single bases by
		// base quality; the flags differ only in case.
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.Int, 
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Minimum mapping quality for an alignment to be used");
		optionVar.setHelpMsg("Minimum mapping quality for an alignment to be used. Default is 0");
		optionVar.setCommandParamater("-q");
		optionVar.setCommandParamaterAlt("--min-MQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);	
		
		// Int threshold for base quality; the help text gives samtools' default as 13, and no
		// default is set on the descriptor.
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.Int, 
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Minimum base quality for a base to be considered");
		optionVar.setHelpMsg("Minimum base quality for a base to be considered. Default is 13");
		optionVar.setCommandParamater("-Q");
		optionVar.setCommandParamaterAlt("--min-BQ");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);	
		
		// Checked flag turning off read-pair overlap detection.
		optionVar = VariableDescriptor.createDescriptorFor("auto", 
				VariableDescriptor.VariableType.Checked, 
				VariableDescriptor.VariableRole.Option);
		optionVar.setVariableName("Disable read-pair overlap detection");
		optionVar.setHelpMsg("Disable read-pair overlap detection");
		optionVar.setCommandParamater("-x");
		optionVar.setCommandParamaterAlt("--ignore-overlaps");
		optionVar.setVariableGroup(Mpileup);
		optionVar.setSubProgName(Mpileup);
		jobDesc.addVariable(optionVar);	
	}

	
}
