/*
 * Builds a workflow job that annotates VCF files with VEP. The overridden create hooks fill the
 * inherited jobDesc with inputs, an output list, grouped option variables and enable rules, and
 * generateCommand turns the chosen values into bash text. Species choices come from a bundled
 * tab-separated resource, where several aliases on a line share one species value. A checkbox
 * switches the assembly to GRCh37. The generated script first runs a database preparation step for
 * the chosen species, then a parallel batch that runs vep once per input file and records one
 * output path per input.
 */
package com.calvetro.variantseq.jobs.annotation;

import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.VariablesRule;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.MultiSelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

import java.util.List;

/**
 * Job identity, description and citation are set in the constructor. Every user-settable value is
 * declared in the create overrides, and shell text is produced only in generateCommand, which
 * reads the variables back by id.
 */
public class AnnotationVEPJob extends ISWFJob {

    /**
     * Passed with JOB_NAME to the ISWFJob constructor.
     */
    public static final String JOB_ID = "annotationVEP";
    public static final String JOB_NAME = "VEP- Variant Effect Prediction";

    /**
     * Id of the species selection list. createRules and generateCommand fetch the variable by this
     * key, so it must match the id given to createDescriptorFor in createInputs.
     */
    private static final String INPUT_SPECIES = "INPUT_SPECIES";

    private static final String INPUT_RELEASE = "INPUT_RELEASE";
    /**
     * Id of the GRCh37 checkbox. It is the target of every rule in createRules and the condition
     * tested twice in generateCommand.
     */
    private static final String INPUT_VERSION = "INPUT_VERSION";

    /**
     * Id of the required VCF files input. generateCommand casts the variable fetched by this id to
     * FilesVariable, which works only because createInputs declares it with the Files type.
     */
    public static final String INPUT_VCF_FILES = "INPUT_VARIANTS_VCF";
    /**
     * Id of the output file list that generateCommand fills with one path per input file.
     */
    public static final String OUTPUT_VARIANTS_VCF = "OUTPUT_VARIANTS_VCF";

  
    /**
     * Java requires the super call to come first, so id and name reach the base class before the
     * inherited jobDesc receives its description and reference text.
     */
    public AnnotationVEPJob() {
        super(JOB_ID, JOB_NAME);
        this.jobDesc.setDesc("VEP determines the effect of variants (SNPs, insertions, deletions, CNVs or structural variants) on genes, transcripts, and protein sequence, as well as regulatory regions.");
        // The reference text embeds an HTML anchor element, so it is markup rather than plain
        // text.
        this.jobDesc.setRef("McLaren W, Gil L, Hunt SE, Riat HS, Ritchie GR, Thormann A, Flicek P, Cunningham F. The Ensembl Variant Effect Predictor. Genome Biology Jun 6;17(1):122. (2016) <a href=\"http://dx.doi.org/10.1186/s13059-016-0974-4\"> doi:10.1186/s13059-016-0974-4 </a>");
    }

    /**
     * Declares three inputs in this order: the species list, the GRCh37 checkbox and the VCF
     * files. Only the species and files inputs set isRequired; the checkbox stays optional and is
     * enabled through the rules in createRules.
     */
    @Override
    protected void createInputs() {

        // Ensembl species list
        VariableDescriptor varInputGenome = VariableDescriptor.createDescriptorFor(INPUT_SPECIES, VariableDescriptor.VariableType.SelectionList, VariableDescriptor.VariableRole.Input);
        // isRequired is a public field set directly, not through a setter.
        varInputGenome.isRequired = true;
        // Only the display label changes here; the variable is still looked up by INPUT_SPECIES.
        varInputGenome.setVariableName("Select Ensembl Species");
        varInputGenome.setHelpMsg("Choose species name");
        // The cast relies on createDescriptorFor returning a SelectionListVariableDescriptor for
        // the SelectionList type. Options are loaded before the variable is added to jobDesc.
        loadSupportedGenomes((SelectionListVariableDescriptor) varInputGenome);
        // --species is the flag paired with the selected species value.
        varInputGenome.setCommandParamater("--species");
        jobDesc.addVariable(varInputGenome);

        // A Checked variable whose command parameter holds two flags in one string, so checking it
        // contributes the assembly flag and the port flag together.
        VariableDescriptor varInputVersion = VariableDescriptor.createDescriptorFor(INPUT_VERSION, VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Input);
        varInputVersion.setVariableName("Use Assembly Version GRCh37");
        varInputVersion.setHelpMsg("Assembly Version GRCh37. By Default the used version is GRCh38, check this option to use GRCh37 instead");
        varInputVersion.setCommandParamater("--assembly GRCh37 --port 3337");
        jobDesc.addVariable(varInputVersion);

        // A Files input limited to the VCF format through addAcceptedFileFormat. generateCommand
        // runs one batch entry per file in it.
        VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(INPUT_VCF_FILES, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Input);
        varReadInputFile.isRequired = true;
        varReadInputFile.setVariableName("Input VCF Files");
        varReadInputFile.setHelpMsg("Input Files in VCF format.");
        varReadInputFile.addAcceptedFileFormat("VCF");

        jobDesc.addVariable(varReadInputFile);
    }

    @Override
    protected void createOutputs() {
        // The single output list has no command parameter. generateCommand writes its entries into
        // the script directly instead of passing them as a flag.
        VariableDescriptor varOutputReads = VariableDescriptor.createDescriptorFor(OUTPUT_VARIANTS_VCF, VariableDescriptor.VariableType.Files, VariableDescriptor.VariableRole.Output);
        varOutputReads.setVariableName("Annotated Output Files");
        varOutputReads.setHelpMsg("Annotated Output Files");
        jobDesc.addVariable(varOutputReads);
    }

    /**
     * The four group builders run in this order, which is also the order their variables are added
     * to jobDesc: identifiers, output fields, co-located variants, then data format.
     */
    @Override
    protected void createOptions() {
        createIdentifiersGroup(jobDesc);
        createOutputOptions(jobDesc);
        createCoLocatedVariantsGroup(jobDesc);
        createDataFormatGroup(jobDesc);
    }
    /**
     * Group label passed to setVariableGroup for each option created in
     * createCoLocatedVariantsGroup.
     */
    static String GROUP_Colocated_Variants = "Co-located variants";

    /**
     * Adds nine Checked flags and one selection list, all created with the id "auto". For each
     * Checked flag, the parameter string is the whole VEP flag and carries no separate value.
     */
    private void createCoLocatedVariantsGroup(JobDescriptor jobDesc) {

        // The same local is reused for each descriptor. Each one must be passed to addVariable
        // before the local is reassigned, or that option is lost.
        VariableDescriptor optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Checks for the existence of known variants that are co-located with the input");
        optionaVar.setHelpMsg("Checks for the existence of known variants that are co-located with your input. By default the alleles are compared and variants on an allele-specific basis - to compare only coordinates, use --no_check_alleles.Some databases may contain variants with unknown (null) alleles and these are included by default; to exclude them use --exclude_null_alleles.");
        optionaVar.setCommandParamater("--check_existing");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);
        jobDesc.addVariable(optionaVar);

        // --exclude_null_alleles and --no_check_alleles both concern --check_existing according to
        // their help text. No rule in createRules links them to it, so each can be checked on its
        // own.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Do not include variants with unknown alleles");
        optionaVar.setHelpMsg("Do not include variants with unknown alleles when checking for co-located variants. The human variation database contains variants from HGMD and COSMIC for which the alleles are not publically available; by default these are included when using --check_existing, use this flag to exclude them.");
        optionaVar.setCommandParamater("--exclude_null_alleles");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);
        jobDesc.addVariable(optionaVar);

        // This option compares co-located variants by coordinates alone. Its help text gives the
        // A/G versus A/C case as one that is not reported unless this flag is set.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("No Alleles checking - compare only based on coordinates.");
        optionaVar.setHelpMsg("Disable this Alleles checking and compare using coordinates alone. When checking for existing variants, by default VEP only reports a co-located variant if none of the input alleles are novel. For example, if the user input has alleles A/G, and an existing co-located variant has alleles A/C, the co-located variant will not be reported. Strand is also taken into account - in the same example, if the user input has alleles T/G but on the negative strand, then the co-located variant will be reported since its alleles match the reverse complement of user input.");
        optionaVar.setCommandParamater("--no_check_alleles");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        // --af and the allele-frequency flags after it are independent checkboxes, so any
        // combination can be checked at once.
        optionaVar.setVariableName("Add the global allele frequency (AF) from 1000 Genomes Phase 3 data for any known co-located variant");
        optionaVar.setHelpMsg("Add the global allele frequency (AF) from 1000 Genomes Phase 3 data for any known co-located variant. For this and all --af_* flags, the frequency reported is for the input allele only, not necessarily the non-reference or derived allele. Supercedes --gmaf. Output fields [AF]");
        optionaVar.setCommandParamater("--af");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        // --max_af reports one highest frequency across sources, while the per-source flags below
        // each add their own columns.
        optionaVar.setVariableName("Report the highest allele frequency observed in any population from 1000 genomes, ESP or gnomAD");
        optionaVar.setHelpMsg("Report the highest allele frequency observed in any population from 1000 genomes, ESP or gnomAD. Output fields [MAX_AF, MAX_AF_POPS]");
        optionaVar.setCommandParamater("--max_af");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);
        jobDesc.addVariable(optionaVar);

         optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Add allele frequency from continental populations (AFR,AMR,EAS,EUR,SAS) of 1000 Genomes Phase 3");
        optionaVar.setHelpMsg("Add allele frequency from continental populations (AFR,AMR,EAS,EUR,SAS) of 1000 Genomes Phase 3 to the output. Supercedes --maf_1kg. Output fields [AFR_AF, AMR_AF, EAS_AF, EUR_AF, SAS_AF]");
        optionaVar.setCommandParamater("--af_1kg");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Include allele frequency from NHLBI-ESP populations.");
        optionaVar.setHelpMsg("Include allele frequency from NHLBI-ESP populations. Supercedes --maf_esp. Output fields [AA_AF, EA_AF]");
        optionaVar.setCommandParamater("--af_esp");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);
        jobDesc.addVariable(optionaVar);

         // --af_gnomad covers gnomAD exome populations only, per its help text. The help string is
         // split across two literals joined with +.
         optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Include allele frequency from Genome Aggregation Database (gnomAD)");
        optionaVar.setHelpMsg("Include allele frequency from Genome Aggregation Database (gnomAD) exome populations. Note only data from the gnomAD exomes are included; to retrieve data from the additional genomes data set."+
        "Output fields [gnomAD_AF, gnomAD_AFR_AF, gnomAD_AMR_AF, gnomAD_ASJ_AF, gnomAD_EAS_AF, gnomAD_FIN_AF, gnomAD_NFE_AF, gnomAD_OTH_AF, gnomAD_SAS_AF]");
        optionaVar.setCommandParamater("--af_gnomad");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);
        jobDesc.addVariable(optionaVar);

         optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        // The last Checked flag of the group, followed by the one selection list.
        optionaVar.setVariableName("Report Pubmed IDs for publications that cite existing variant");
        optionaVar.setHelpMsg("Report Pubmed IDs for publications that cite existing variant. Output fields [PUBMED]");
        optionaVar.setCommandParamater("--pubmed");
        optionaVar.setVariableGroup(GROUP_Colocated_Variants);
        jobDesc.addVariable(optionaVar);

        // Built with the SelectionList factory, which returns the typed descriptor directly, so
        // addOptionValue needs no cast here.
        SelectionListVariableDescriptor selectionListOptionaVar = VariableDescriptor.SelectionList("auto",VariableDescriptor.VariableRole.Option);
        selectionListOptionaVar.setVariableName("Exclude/Inlcude Variants that have been flagged as failed");
        selectionListOptionaVar.setHelpMsg("When checking for co-located variants, by default the script will exclude variants that have been flagged as failed. Default: Exclude");
        // The labels Exclude and Include pair with the codes 0 and 1 for --failed. The help text
        // names Exclude as the default.
        selectionListOptionaVar.addOptionValue("Exclude", "0", "Exclude failed co-located variants");
        selectionListOptionaVar.addOptionValue("Include", "1", "Include failed co-located variants");
        selectionListOptionaVar.setCommandParamater("--failed");
        selectionListOptionaVar.setVariableGroup(GROUP_Colocated_Variants);
        jobDesc.addVariable(selectionListOptionaVar);

    }
    /**
     * Group label used by every option in createIdentifiersGroup.
     */
    static String GROUP_IDN="Identifiers";

    /**
     * Adds fourteen identifier options: twelve Checked flags, the --shift_hgvs selection list and
     * the File-typed --synonyms option.
     */
    private void createIdentifiersGroup(JobDescriptor jobDesc) {

        //Add HGVS nomenclature based on Ensembl stable identifiers to the output
        VariableDescriptor optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        // This option and the two after it all concern HGVS notation: --hgvs, --hgvsg and the
        // --shift_hgvs list.
        optionaVar.setVariableName("Add HGVS nomenclature based on Ensembl stable identifiers to the output");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--hgvs");
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Add genomic HGVS nomenclature based on the input chromosome name");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--hgvsg");
        jobDesc.addVariable(optionaVar);

        SelectionListVariableDescriptor selectionListOptionaVar = VariableDescriptor.SelectionList("auto",VariableDescriptor.VariableRole.Option);
        // Code 1 is listed first and labelled as enabling the shift; code 0 disables it. The help
        // text names shifting as the default.
        selectionListOptionaVar.setVariableName("Enable or disable 3' shifting of HGVS notations.");
        selectionListOptionaVar.setHelpMsg("Enable or disable 3' shifting of HGVS notations. When enabled, this causes ambiguous insertions or deletions (typically in repetetive sequence tracts) to be \"shifted\" to their most 3' possible coordinates (relative to the transcript sequence and strand) before the HGVS notations are calculated; the flag HGVS_OFFSET is set to the number of bases by which the variant has shifted, relative to the input genomic coordinates. Disabling retains the original input coordinates of the variant. Default shift");
        selectionListOptionaVar.addOptionValue("shift", "1", "Enable shift");
        selectionListOptionaVar.addOptionValue("Do not shift", "0", "Disable shift");
        selectionListOptionaVar.setVariableGroup(GROUP_IDN);
        selectionListOptionaVar.setCommandParamater("--shift_hgvs");
        jobDesc.addVariable(selectionListOptionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        // No help message is set for this option, so only its name describes it.
        optionaVar.setVariableName("Add version numbers to Ensembl transcript identifiers");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--transcript_version");
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Add the Ensembl protein identifier to the output where appropriate");
        optionaVar.setHelpMsg("Add the Ensembl protein identifier to the output where appropriate. Output fields [ENSP]");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--protein");
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Adds the gene symbol");
        optionaVar.setHelpMsg("Adds the gene symbol (e.g. HGNC) (where available) to the output. Output fields [SYMBOL, SYMBOL_SOURCE, HGNC_ID]");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--symbol");
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Adds the CCDS transcript identifer");
        optionaVar.setHelpMsg("Adds the CCDS transcript identifer (where available) to the output. Output fields [CCDS]");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--ccds");
        jobDesc.addVariable(optionaVar);

            
        // One flag adds three output fields, SWISSPROT, TREMBL and UNIPARC, per its help text.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Adds best match accessions for translated protein products from UniProt");
        optionaVar.setHelpMsg("Adds best match accessions for translated protein products from three UniProt-related databases (SWISSPROT, TREMBL and UniParc) to the output. Output fields [SWISSPROT, TREMBL, UNIPARC]");
        optionaVar.setVariableGroup(GROUP_IDN);
        optionaVar.setCommandParamater("--uniprot");
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Adds the transcript support level for this transcript to the output.");
        optionaVar.setHelpMsg("Adds the transcript support level for this transcript to the output. Note : not available for GRCh37. Output fields [TSL].");
        optionaVar.setCommandParamater("--tsl");
        optionaVar.setVariableGroup(GROUP_IDN);
        jobDesc.addVariable(optionaVar);

        // --appris, --canonical and --biotype each add a single output field, named in their help
        // text.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Adds the APPRIS isoform annotation for this transcript to the output.");
        optionaVar.setHelpMsg("Adds the APPRIS isoform annotation for this transcript to the output. Output fields [APPRIS]");
        optionaVar.setCommandParamater("--appris");
        optionaVar.setVariableGroup(GROUP_IDN);
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Adds a flag indicating if the transcript is the canonical transcript for the gene");
        optionaVar.setHelpMsg("Adds a flag indicating if the transcript is the canonical transcript for the gene. Output fields [CANONICAL]");
        optionaVar.setCommandParamater("--canonical");
        optionaVar.setVariableGroup(GROUP_IDN);
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Adds the biotype of the transcript or regulatory feature");
        optionaVar.setHelpMsg("Adds the biotype of the transcript or regulatory feature. Output fields [BIOTYPE]");
        optionaVar.setCommandParamater("--biotype");
        optionaVar.setVariableGroup(GROUP_IDN);
        jobDesc.addVariable(optionaVar);

        // Per its help text, RefSeq identifiers aligned this way may not match the Ensembl
        // transcript in sequence or structure.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Output aligned RefSeq mRNA identifier for transcript");
        optionaVar.setHelpMsg("Output aligned RefSeq mRNA identifier for transcript. Note that theRefSeq and Ensembl transcripts aligned in this way MAY NOT, AND FREQUENTLY WILL NOT, match exactly in sequence, exon structure and protein product. Output fields [RefSeq]");
        optionaVar.setCommandParamater("--xref_refseq");
        optionaVar.setVariableGroup(GROUP_IDN);
        jobDesc.addVariable(optionaVar);


        // A File-typed option rather than Checked, so its value is a path passed after --synonyms.
        // Per its help text, the file has two tab-delimited columns that may be in either order.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.File, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Load a file of chromosome synonyms");
        optionaVar.setHelpMsg("Load a file of chromosome synonyms. File should be tab-delimited with the primary identifier in column 1 and the synonym in column 2. Synonyms are used bi-directionally so columns may be switched. Synoyms allow different chromosome identifiers to be used in the input file and any annotation source (cache, database, GFF, custom file, FASTA file).");
        optionaVar.setCommandParamater("--synonyms");
        optionaVar.setVariableGroup(GROUP_IDN);
        jobDesc.addVariable(optionaVar);
    }
    
    /**
     * Group label used by every option in createOutputOptions.
     */
    static String  GROUP_OUTFEILDS="Output Fields";
    /**
     * Adds twelve Checked flags, four selection lists (--sift, --polyphen, --nearest and -t),
     * three free-text String options (--distance, --individual and --vcf_info_field), and a
     * multi-selection of cell types loaded from a resource.
     */
    private void createOutputOptions(JobDescriptor jobDesc) {

        VariableDescriptor optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Output the Sequence Ontology variant class");
        optionaVar.setHelpMsg("Output the Sequence Ontology variant class. Output fields [VARIANT_CLASS] ");
        optionaVar.setCommandParamater("--variant_class");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);


        SelectionListVariableDescriptor selectionListOptionaVar = VariableDescriptor.SelectionList("auto",VariableDescriptor.VariableRole.Option);
        selectionListOptionaVar.setVariableName("SIFT prediction");
        selectionListOptionaVar.setHelpMsg("Species limited SIFT predicts whether an amino acid substitution affects protein function based on sequence homology and the physical properties of amino acids. Output fields [SIFT]");
        selectionListOptionaVar.setCommandParamater("--sift");
        // The codes p, s and b select the term, the score or both. --polyphen below uses the same
        // three codes.
        selectionListOptionaVar.addOptionValue("Prediction Term", "p", "Prediction Term");
        selectionListOptionaVar.addOptionValue("Prediction Score", "s", "Prediction Score");
        selectionListOptionaVar.addOptionValue("Both", "b", "Prediction Term and Score");
        selectionListOptionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(selectionListOptionaVar);


        selectionListOptionaVar = VariableDescriptor.SelectionList("auto",VariableDescriptor.VariableRole.Option);
        selectionListOptionaVar.setVariableName("PolyPhen prediction");
        selectionListOptionaVar.setHelpMsg("[Human only] PolyPhen is a tool which predicts possible impact of an amino acid substitution on the structure and function of a human protein using straightforward physical and comparative considerations. VEP uses the humVar score by default - use --humdiv to retrieve the humDiv score. Output fields [PolyPhen]");
         selectionListOptionaVar.addOptionValue("Prediction Term", "p", "Prediction Term");
        selectionListOptionaVar.addOptionValue("Prediction Score", "s", "Prediction Score");
        selectionListOptionaVar.addOptionValue("Both", "b", "Prediction Term and Score");
        selectionListOptionaVar.setCommandParamater("--polyphen");
        selectionListOptionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(selectionListOptionaVar);

        // Its help text ties it to the PolyPhen prediction, but no rule here links this variable
        // to the --polyphen list.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Retrieve the humDiv PolyPhen prediction instead of the default humVar");
        optionaVar.setHelpMsg("Human only Retrieve the humDiv PolyPhen prediction instead of the default humVar. Output fields [PolyPhen]");
        optionaVar.setCommandParamater("--humdiv");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

        selectionListOptionaVar = VariableDescriptor.SelectionList("auto",VariableDescriptor.VariableRole.Option);
        selectionListOptionaVar.setVariableName("Feature tag to Retrieve with the nearest protein-coding transcription start site (TSS) to each input variant.");
        selectionListOptionaVar.setHelpMsg("Retrieve the transcript or gene with the nearest protein-coding transcription start site (TSS) to each input variant. Note that the nearest TSS may not belong to a transcript that overlaps the input variant, and more than one may be reported in the case where two are equidistant from the input coordinates.");
        // The codes transcript, gene and symbol are lowercase, while their labels are capitalised.
        selectionListOptionaVar.addOptionValue("Transcript", "transcript", "Use Transcript to retrieve the transcript stable ID");
        selectionListOptionaVar.addOptionValue("Gene", "gene", "Use Gene to retrieve the gene stable ID");
        selectionListOptionaVar.addOptionValue("Symbol", "symbol", "Use Symbol to retrieve the gene symbol.");
        selectionListOptionaVar.setCommandParamater("--nearest");
        selectionListOptionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(selectionListOptionaVar);

        // A String type, so the value is free text and is not checked here. Per the help text,
        // "5000" sets both distances, and "5000,1000" sets upstream to 5000 and downstream to
        // 1000.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Distance up and/or downstream between a variant and a transcript");
        optionaVar.setHelpMsg("Modify the distance up and/or downstream between a variant and a transcript for which VEP will assign the upstream_gene_variant or downstream_gene_variant consequences. Giving one distance will modify both up- and downstream distances; prodiving two separated by commas will set the up- (5') and down- (3') stream distances respectively. Default 5000");
        optionaVar.setCommandParamater("--distance");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);


        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Indicates if the overlapped gene is associated with a phenotype, disease or trait.");
        optionaVar.setHelpMsg("Indicates if the overlapped gene is associated with a phenotype, disease or trait. Output fields [GENE_PHENO]");
        optionaVar.setCommandParamater("--gene_phenotype");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

         optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        // Per their help text, --regulatory reports regulatory overlaps and the --cell_type list
        // below narrows them to the chosen cell types.
        optionaVar.setVariableName("Look for overlaps with regulatory regions");
        optionaVar.setHelpMsg("Look for overlaps with regulatory regions. The script can also call if a variant falls in a high information position within a transcription factor binding site. Output lines have a Feature type of RegulatoryFeature or MotifFeature. Output fields [MOTIF_NAME, MOTIF_POS, HIGH_INF_POS, MOTIF_SCORE_CHANGE]");
        optionaVar.setCommandParamater("--regulatory");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);


        // Cell Type
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.MultiSelectionList, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Report only regulatory regions that are found in the given cell type(s)");
        optionaVar.setHelpMsg("Report only regulatory regions that are found in the given cell type(s). The functional type in each cell type is reported under CELL_TYPE in the output. Output fields [CELL_TYPE]");
        optionaVar.setCommandParamater("--cell_type");
        // This cast works only because the descriptor was created as MultiSelectionList.
        // loadSupportedCellTypes takes the SelectionList supertype, so a
        // MultiSelectionListVariableDescriptor must extend SelectionListVariableDescriptor. If the
        // type given to createDescriptorFor above changes, this line throws ClassCastException.
        loadSupportedCellTypes((MultiSelectionListVariableDescriptor) optionaVar);
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

        // Free text: a single id, a comma-separated list or all, as the help text states. No
        // format check is done here.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Consider only alternate alleles present in the genotypes of the specified individual(s)");
        optionaVar.setHelpMsg("Consider only alternate alleles present in the genotypes of the specified individual(s). May be a single individual, a comma-separated list or \"all\" to assess all individuals separately. Individual variant combinations homozygous for the given reference allele will not be reported. Each individual and variant combination is given on a separate line of output. Only works with VCF files containing individual genotype data; individual IDs are taken from column headers. Output fields [IND, ZYG]");
        optionaVar.setCommandParamater("--individual");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);
                    
        // Its help text ties --phased to plugins that need phased data. No plugin option is
        // declared in this class.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Force VCF genotypes to be interpreted as phased");
        optionaVar.setHelpMsg("Force VCF genotypes to be interpreted as phased. For use with plugins that depend on phased data.");
        optionaVar.setCommandParamater("--phased");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

         // Its help text suggests pairing --allele_number with --minimal, which is declared in the
         // data format group.
         optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Identify allele number from VCF input");
        optionaVar.setHelpMsg("Identify allele number from VCF input, where 1 = first ALT allele, 2 = second ALT allele etc. Useful when using --minimal. Output fields [ALLELE_NUM]");
        optionaVar.setCommandParamater("--allele_number");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);
        

        // No help message is set for this option.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Give cDNA, CDS and protein positions as Position/Length");
        optionaVar.setCommandParamater("--total_length");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Adds affected exon and intron numbering to to output");
        optionaVar.setHelpMsg("Adds affected exon and intron numbering to to output. Format is Number/Total. Output fields [EXON, INTRON]");
        optionaVar.setCommandParamater("--numbers");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

         optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Adds names of overlapping protein domains to output");
        optionaVar.setHelpMsg("Adds names of overlapping protein domains to output. Output fields [DOMAINS] ");
        optionaVar.setCommandParamater("--domains");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Don't URI escape HGVS strings.");
        optionaVar.setHelpMsg("Don't URI escape HGVS strings. Default escape");
        optionaVar.setCommandParamater("--no_escape");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

        // Per its help text, the default overwrites the existing CSQ entry; checking this keeps
        // it.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Don't overwrite existing CSQ entry in VCF INFO field");
        optionaVar.setHelpMsg("Don't overwrite existing CSQ entry in VCF INFO field. Default Overwrites");
        optionaVar.setCommandParamater("--keep_csq");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

         // A free-text key name such as CSQ or ANN. The help text names CSQ as the default.
         optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.String, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Change the name of the INFO key that VEP write the consequences to in its VCF output.");
        optionaVar.setHelpMsg("Change the name of the INFO key that VEP write the consequences to in its VCF output [CSQ|ANN|(other)]. Use \"ANN\" for compatibility with other tools such as snpEff. Default CSQ ");
        optionaVar.setCommandParamater("--vcf_info_field");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

        // Consequence Terms
        selectionListOptionaVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
        // The primary flag is -t, and --terms is registered as its alternate form through
        // setCommandParamaterAlt. The option codes are ensembl and so.
        selectionListOptionaVar.setVariableName("Consequence Terms Type");
        selectionListOptionaVar.setHelpMsg("The type of consequence terms to output. Default SO");
        selectionListOptionaVar.setCommandParamater("-t");
        selectionListOptionaVar.setCommandParamaterAlt("--terms");
        selectionListOptionaVar.addOptionValue("Ensmble Terms", "ensembl", "Ensmble Terms");
        selectionListOptionaVar.addOptionValue("SO Terms", "so", " Sequence Ontology Terms");
        selectionListOptionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(selectionListOptionaVar);
        
        // No help message is set. This is the last option added to the Output Fields group.
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Don't write header lines in output files.");      
        optionaVar.setCommandParamater("--no_headers");
        optionaVar.setVariableGroup(GROUP_OUTFEILDS);
        jobDesc.addVariable(optionaVar);

    }
    /**
     * Group label used by both options in createDataFormatGroup.
     */
    static String GROUP_Format = "Data format";

    /**
     * Adds the --compress_output selection list and the --minimal checkbox.
     */
    private void createDataFormatGroup(JobDescriptor jobDesc) {

        // Created through createDescriptorFor with the SelectionList type, so addOptionValue needs
        // a cast. Its two options, gzip and bgzip, are added with the one-argument addOptionValue,
        // giving a label only.
        VariableDescriptor optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.SelectionList, VariableDescriptor.VariableRole.Option);
        ((SelectionListVariableDescriptor) optionaVar).addOptionValue("gzip");
        ((SelectionListVariableDescriptor) optionaVar).addOptionValue("bgzip");
        optionaVar.setVariableName("Output Compresssion Type");
        optionaVar.setHelpMsg("Writes output compressed using either gzip or bgzip. Default no Compresssion");
        optionaVar.setCommandParamater("--compress_output");
        optionaVar.setVariableGroup(GROUP_Format);
        jobDesc.addVariable(optionaVar);


        
        optionaVar = VariableDescriptor.createDescriptorFor("auto", VariableDescriptor.VariableType.Checked, VariableDescriptor.VariableRole.Option);
        optionaVar.setVariableName("Convert alleles to their most minimal representation before consequence calculation");
        optionaVar.setHelpMsg("Convert alleles to their most minimal representation before consequence calculation i.e. sequence that is identical between each pair of reference and alternate alleles is trimmed off from both ends, with coordinates adjusted accordingly. Note this may lead to discrepancies between input coordinates and coordinates reported by VEP relative to transcript sequences; to avoid issues, use --allele_number and/or ensure that your input variants have unique identifiers. The MINIMISED flag is set in the VEP output where relevant.");
        // Its help text recommends --allele_number, which is a separate option in the Output
        // Fields group.
        optionaVar.setCommandParamater("--minimal");
        optionaVar.setVariableGroup(GROUP_Format);
        jobDesc.addVariable(optionaVar);
    }

    /**
     * Creates nine rules. Each watches INPUT_SPECIES and enables INPUT_VERSION. The first uses the
     * Contain condition with homo_sapiens, and the other eight use EqualTo with one alias each.
     * The VariablesRule objects are not stored in this class.
     */
    @Override
    protected void createRules() {
        // The GRCh37 option is only enabled for human species names
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_VERSION), VariablesRule.Condition.Contain, VariablesRule.Action.Enable, "homo_sapiens", true);

        // Each alias gets its own EqualTo rule with the same source, target and action. The
        // strings are matched as written, including the one containing a space.
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_VERSION), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "enshs", true);
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_VERSION), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "homsap", true);
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_VERSION), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "hsapiens", true);
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_VERSION), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "hsap", true);
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_VERSION), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "human", true);
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_VERSION), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "9606", true);
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_VERSION), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "homo sapiens", true);
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_VERSION), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "h_sapiens", true);
        new VariablesRule(getVariable(INPUT_SPECIES), getVariable(INPUT_VERSION), VariablesRule.Condition.EqualTo, VariablesRule.Action.Enable, "homo", true);

    }

    /**
     * Reads the species resource line by line. For a line a<TAB>b<TAB>c it adds three options
     * labelled a, b and c, all with value a and description "a Species". A line with no tab adds
     * one option whose label and value are the same.
     */
    private void loadSupportedGenomes(SelectionListVariableDescriptor varInputGenome) {
        // Columns are split on tab characters, not commas, even though the file name ends in .csv.
        List<String> text = loadJobResource("veb", "EnsSupportedOrganisms.csv");
        for (String line : text) {
            // every name on a line maps to the species name in the first column
            String[] tokens = line.split("\t");
            // Because the loop below also visits tokens[0], the first column appears as its own
            // label next to its aliases.
            String optionValue = tokens[0];
            for (String token : tokens) {
                varInputGenome.addOptionValue(token, optionValue, optionValue + " Species");
            }
        }
    }

    /**
     * Each resource line becomes one option, with the raw line as its value. The parameter type is
     * the SelectionList supertype, so the multi-selection cell-type list can be passed in.
     */
    private void loadSupportedCellTypes(SelectionListVariableDescriptor varInputList) {
        List<String> text = loadJobResource("veb", "cellTypes.csv");
        for (String cellType : text) {
            // String.replace swaps every underscore. For example, a line foo_bar_cells gives the
            // label foo bar cells and the description foo bar cells Cell Type, while the value
            // stays foo_bar_cells.
            String label = cellType.replace("_", " ");
            varInputList.addOptionValue(label, cellType, label + " Cell Type");
        }
    } 

    /**
     * Appends two pieces of script to builder: a preparation step for the species database, then a
     * parallel batch over the input files. Variables are read back by their ids, so these ids must
     * match the ones declared in createInputs and createOutputs.
     */
    @Override
    protected void generateCommand(StringBuilder builder) {

        // Both prefixes have a leading and a trailing space because they are concatenated with
        // other fragments without separators; without the spaces, words would merge in the script.
        String vepCmdPrefix = " vep ";
        String vepPrepareCmdPrefix = " db_download_vep ";

        // Casting to FilesVariable relies on the Files type given in createInputs. Any other type
        // there would make this line throw ClassCastException.
        FilesVariable inputVCFFilesVar = (FilesVariable) getVariable(INPUT_VCF_FILES);

        // The same Files-type dependency holds for the output list declared in createOutputs.
        FilesVariable outFilesVar = (FilesVariable) getVariable(OUTPUT_VARIANTS_VCF);

        // make sure the VEP database for the selected species is available
        builder.append(BashHelper.If(BashConditions.True(getVariable(INPUT_VERSION))).Then(st(BashHelper.assign("assemblyOption", "--assembly GRCh37"))) + BashHelper.command_withTrack(getVariable(INPUT_SPECIES).$(), vepPrepareCmdPrefix + "$assemblyOption --species  " + getVariable(INPUT_SPECIES).$(), "Check VEP database"));

        // Each input file adds one entry, "${outputFolder}/${inputFileBaseName}.txt", to the
        // output array. The vep command then writes to entry ${_i}, so inputs and outputs stay
        // paired by index. The .txt name matches the --tab format, not VCF.
        // getOptionParamatersStrAs$() expands every set variable that has a command parameter, the
        // species input (--species) among them.
        builder.append(BashHelper.BatcherParallelSingleton(inputVCFFilesVar, st(BashHelper.arrayAdd(outFilesVar, "${outputFolder}/${inputFileBaseName}.txt")),
                BashHelper.If(BashConditions.True(getVariable(INPUT_VERSION))).Then(st(BashHelper.assign("assemblyOption", "--assembly GRCh37 --port 3337"))) + vepCmdPrefix + getOptionParamatersStrAs$() + " $assemblyOption --tab  --cache --dir_cache /home/gpro/ensembl/vep_data  -i ${_inputFile}   --stats_file ${outputFolder}/${inputFileBaseName}_summary.html "
                + "   -O " + outFilesVar.$("${_i}"), "VEP"));

    
    }
}
