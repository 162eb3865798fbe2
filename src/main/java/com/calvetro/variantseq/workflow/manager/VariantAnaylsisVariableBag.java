/*
 * Declares the string keys that variant-analysis pipelines use with a VariableBag; the class adds
 * constants only and no behaviour to its parent.
 */
package com.calvetro.variantseq.workflow.manager;

import com.calvetro.workflow.VariableBag;

/**
 * VariableBag for variant analysis pipelines.
 *
 */
public class VariantAnaylsisVariableBag extends VariableBag {

	
	public static final String OUTPUT_VARIANTS_VCF ="OUTPUT_VARIANTS_VCF";
	/**
	 * The stored string and the constant name differ here and in most keys below, so code that
	 * reads a value by literal string must use the value, such as OUTPUT_SNP_VCF, not the field
	 * name.
	 */
	public static final String OUTPUT_VARIANTS_SNP_VCF = "OUTPUT_SNP_VCF";
	public static final String OUTPUT_VARIANTS_INDEL_VCF = "OUTPUT_INDEL_VCF";
	// GATK
	public static final String GATK_INPUT_VARIANTS_VCF = "INPUT_VARIANTS_VCF";
	public static final String GATK_OUTPUT_RECAL_TABLE = "OUTPUT_RECAL_TABLE";
	public static final String GATK_INPUT_KNOWN_SITES = "INPUT_KNOWN_SITES"; 
	public static final String VARSCAN_MPILEUP_FILES = "MPILEUP_FILES";
	/**
	 * The tumor and normal BAM keys carry no caller prefix, unlike the VarScan pedigree keys that
	 * follow.
	 */
	public static final String INPUT_TUMOR_BAM_FILES = "TUMOR_BAM";
	public static final String INPUT_NORMAL_BAM_FILES = "NORMAL_BAM";
	public static final String VARSCAN_FATHER_BAM_FILES = "FATHER_BAM";
	public static final String VARSCAN_MOTHER_BAM_FILES = "MOTHER_BAM";
	public static final String VARSCAN_CHILD_BAM_FILES = "CHILD_BAM";
	public static final String VARSCAN_TUMOR_MPILEUP_FILES = "TUMOR_MPILEUP";
	public static final String VARSCAN_NORMAL_MPILEUP_FILES = "NORMAL_MPILEUP";
	public static final String VARSCAN_OUTPUT_VARIANT_FILES = "OUTPUT_VARIANT_FILES";
	public static String OUTPUT_BAM_FILES= "OUTPUT_BAM_FILES";  
}
