/*
 * Registers the variant-analysis jobs of the application and builds the menus that offer them. A
 * static initializer runs when the class is loaded. It stores two toolboxes in the inherited
 * toolboxPerApp, keyed by the SNP/Indels and VQS/Haplotyper protocol names, and makes SNP/Indels
 * the default. initCatalog overrides the base catalog hook: SharedCatalog first registers its
 * entries on this instance, then one JobCatalogItem is appended per job, pairing a label, a job id
 * and a class name. The toolbox builders assemble nested JobsToolBoxItemList groups from small
 * static helpers, and createPreProcessingToolbox is rebuilt each time another toolbox takes its
 * items.
 */
package com.calvetro.variantseq.workflow.manager;

import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.shared.jobs.mapping.MappingBowtie2Job;
import com.calvetro.shared.jobs.mapping.MappingBwaJob;
import com.calvetro.shared.jobs.mapping.MappingHisat2Job;
import com.calvetro.shared.jobs.mapping.MappingSTARJob;
import com.calvetro.shared.jobs.mapping.MappingTophatJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFASTAQCJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqCollapserJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqIntersectJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqMidCleanerJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingPRINSEQJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingTrimmomaticJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaClippingHistogramJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaFormatterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastaNucleotidesChangerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityChartJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqQualityFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastqToFastaJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxArtifactsFilterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxBarcodeSplitterJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxClipperJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxCollapserJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxNucleotideDistJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxRenamerJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxReverseComplementjOB;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxStatisticsJob;
import com.calvetro.shared.jobs.preprocessing.fastxtools.FastxtoolkitFastxTrimmerJob;
import com.calvetro.variantseq.jobs.annotation.AnnotationANNOVARJob;
import com.calvetro.variantseq.jobs.annotation.AnnotationVEPJob;
import com.calvetro.variantseq.jobs.calling.CallingContraJob;
import com.calvetro.variantseq.jobs.calling.gatk.GATKCombineGVCFsJob;
import com.calvetro.variantseq.jobs.calling.gatk.GATKGenotypeGVCFJob;
import com.calvetro.variantseq.jobs.calling.gatk.GATKGermlineCNVCallerJob;
import com.calvetro.variantseq.jobs.calling.gatk.GATKHaplotypeCallerJob;
import com.calvetro.variantseq.jobs.calling.gatk.GATKMutec2Job;
import com.calvetro.variantseq.jobs.calling.varscan2.VarScanCNVJob;
import com.calvetro.variantseq.jobs.calling.varscan2.VarScanSomaticJob;
import com.calvetro.variantseq.jobs.calling.varscan2.VarScanTrioJob;
import com.calvetro.variantseq.jobs.calling.varscan2.Varscan2GermlineVariantsJob;
import com.calvetro.variantseq.jobs.filtering.gatk.CrossSampleContaminationJob;
import com.calvetro.variantseq.jobs.filtering.gatk.GATKCreateSomaticPanelOfNormalsJob;
import com.calvetro.variantseq.jobs.filtering.gatk.GATKFilterMutectCallsJob;
import com.calvetro.variantseq.jobs.filtering.gatk.GATKVariantFiltrationJob;
import com.calvetro.variantseq.jobs.filtering.gatk.GATKVariantQualityScoreRecalibrationJob;
import com.calvetro.variantseq.jobs.postprocessing.gatk.BaseScoreQualityRecalibrationJob;
import com.calvetro.variantseq.jobs.postprocessing.gatk.GATKSplitNCigarReadsJob;
import com.calvetro.variantseq.jobs.postprocessing.gatk.IndelLocalRealignmentJob;
import com.calvetro.variantseq.jobs.postprocessing.gatk.LeftAlignIndelJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.CoverageAnalysisJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.PicardAddReplaceReadGroupsJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.PicardBuildBamIndexJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.PicardCreateSequenceDictionaryJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.PicardMarkDuplicatesJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.PicardMergeSamFilesJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.PostProcessingPicardJob;
import com.calvetro.variantseq.jobs.postprocessing.samtools.SAMToolsIndexJob;
import com.calvetro.variantseq.jobs.postprocessing.samtools.SAMToolsMergeJob;
import com.calvetro.variantseq.jobs.postprocessing.samtools.SAMToolsSortJob;
import com.calvetro.variantseq.jobs.postprocessing.umic.UMIcJob;
import com.calvetro.variantseq.jobs.trainingset.PostProcessingGenerateTrainingSetJob;
import com.calvetro.variantseq.jobs.vqshaplotyper.CheckMetadataJob;
import com.calvetro.variantseq.jobs.vqshaplotyper.MISeqRAVQAPiplineJob;
import com.calvetro.variantseq.jobs.vqshaplotyper.VQSHaplotyperJob;
import com.calvetro.variantseq.workflow.starters.PipelineGSVCStarter;
import com.calvetro.variantseq.workflow.starters.PipelineVariantStarter;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.ui.menus.JobsToolBox;
import com.calvetro.workflow.ui.menus.JobsToolBoxItemList;
import com.calvetro.workflow.ui.menus.JobsToolBoxJobItemTool;

public class VariantSeqJobsCatalog extends JobsCatalog {
	
	/**
	 * Key of the SNP/Indels toolbox in toolboxPerApp and the value given to defaultToolBoxId. The
	 * toolbox stored under it is named SNPs && Indels, so the key and the displayed name are
	 * independent strings.
	 */
	public static final String SNPINDELS_PRTOCOL="SNP/Indels";
	/**
	 * Key of the VQS/Haplotyper toolbox. The same text is also passed to setName in
	 * createVQSHaplotyperToolbox, but as a separate literal, so editing one does not change the
	 * other.
	 */
	public static final String VQSHAPLOTYPER_PRTOCOL="VQS/Haplotyper";
	
	static {
		// Runs once when the class is loaded, before any constructor. This call builds the whole
		// SNP/Indels tree through createSNPandINDELsToolboox and its helpers, so an exception in
		// any of those builders surfaces as a class-initialization error rather than at catalog
		// construction.
		toolboxPerApp.put(SNPINDELS_PRTOCOL, createSNPandINDELsToolboox());
		
		// createVQSHaplotyperToolbox is declared to return Object, so the value reaches
		// toolboxPerApp typed as Object even though the object built is a JobsToolBox.
		toolboxPerApp.put(VQSHAPLOTYPER_PRTOCOL, createVQSHaplotyperToolbox());
		
		// defaultToolBoxId is reached from a static block, so it is a static field shared through
		// JobsCatalog; this assignment replaces whatever value it held once this class loads.
		defaultToolBoxId=SNPINDELS_PRTOCOL;
	}
	

	/**
	 * Only hands the class loader to JobsCatalog. No state of this subclass is set here, since
	 * both toolboxes were already built statically.
	 */
	public VariantSeqJobsCatalog(ClassLoader classLoader) {
		super(classLoader);
	}
	
	/**
	 * Builds a flat toolbox whose three job entries appear in display order: Check Metadata,
	 * Quality Analysis Pipeline, VQS Haplotyper. Unlike most builders here, it passes Class
	 * objects rather than class names to JobsToolBoxJobItemTool. Each of the three classes also
	 * has its own entry in initCatalog.
	 */
	private static Object createVQSHaplotyperToolbox() {
		JobsToolBox vqshaplotyperToolbox= new JobsToolBox();
		vqshaplotyperToolbox.setName("VQS/Haplotyper");
		// One variable is reused for all items: each new JobsToolBoxJobItemTool is handed to
		// addItem before the reference is replaced.
		JobsToolBoxJobItemTool item;
		
		item = new JobsToolBoxJobItemTool("Check Metadata", CheckMetadataJob.class);
		
		vqshaplotyperToolbox.addItem(item);
		
		item = new JobsToolBoxJobItemTool("Quality Analysis Pipeline", MISeqRAVQAPiplineJob.class);
		
		vqshaplotyperToolbox.addItem(item);
		
		item = new JobsToolBoxJobItemTool("VQS Haplotyper", VQSHaplotyperJob.class);
		vqshaplotyperToolbox.addItem(item);
		
		return vqshaplotyperToolbox;
	}
	
	
	/**
	 * Each JobCatalogItem is built from this catalog, a display label, a job id and the fully
	 * qualified name from getName(). The class name therefore follows any rename or move of a job
	 * class. The id strings, by contrast, are literals not derived from the classes.
	 */
	@Override	
	protected void initCatalog() {
		JobsCatalog.JobCatalogItem jobItem;
		// Called before any local addition, so whatever SharedCatalog registers on this instance
		// happens before the variant-specific entries below are appended to jobsItems.
		SharedCatalog.initCatalog(this);
		
		// Both pipeline starters share the label Pipeline Configuration. They differ only by
		// JOB_ID and class, so the id is what tells the two entries apart.
		jobItem=new JobCatalogItem(this,"Pipeline Configuration", PipelineVariantStarter.JOB_ID, PipelineVariantStarter.class.getName());
		
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"Pipeline Configuration", PipelineGSVCStarter.JOB_ID, PipelineGSVCStarter.class.getName());
		jobsItems.add(jobItem);
		
		
		
		// The Picard entries use lower camel case ids such as picardMarkDuplicates.
		// AddReplaceReadGroups and MarkDuplicates reappear as menu items in createPicardToolsList,
		// and CreateSequenceDictionary reappears in createPreProcessingToolbox, where they are
		// referenced by class name.
		jobItem=new JobCatalogItem(this,"Picard - AddReplaceReadGroups", "picardAddReplaceReadGroups", PicardAddReplaceReadGroupsJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"Picard - MarkDuplicates","picardMarkDuplicates", PicardMarkDuplicatesJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"Picard tools : BuildBamIndex","picardBuildBamIndex", PicardBuildBamIndexJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"Picard - CreateSequenceDictionary","picardCreateSequenceDictionary", PicardCreateSequenceDictionaryJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"Picard - MergeSamFiles","picardMergeSamFiles", PicardMergeSamFilesJob.class.getName());
		jobsItems.add(jobItem);
		
		
		// The label and the id need not resemble each other: this entry is labelled with the full
		// tool name but its id is the abbreviation VQSR.
		jobItem=new JobCatalogItem(this,"GATK - Variant Quality Score Recalibration","VQSR", GATKVariantQualityScoreRecalibrationJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"GATK - CombineGVCFs","combineGVCFs", GATKCombineGVCFsJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"GATK - CreateSomaticPanelOfNormals","createSomaticPON", GATKCreateSomaticPanelOfNormalsJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"GATK - FilterMutectCalls","filterMutectCalls", GATKFilterMutectCallsJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"GATK - GenotypeGVCFs","genotypeGVCFs", GATKGenotypeGVCFJob.class.getName());
		jobsItems.add(jobItem);
		
		// This label lacks the GATK prefix used by its neighbours. The label is free text; only
		// the id and class name tie the entry to GATKGermlineCNVCallerJob, and the same label is
		// reused in createCNVsToolboox.
		jobItem=new JobCatalogItem(this,"Call CNVs with Germline CNV Caller","germlineCNVCaller", GATKGermlineCNVCallerJob.class.getName());
		jobsItems.add(jobItem);
		

		jobItem=new JobCatalogItem(this,"GATK - HaplotypeCaller","haplotypeCaller", GATKHaplotypeCallerJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"Mutect2","mutect2", GATKMutec2Job.class.getName());
		jobsItems.add(jobItem);
		
		
		
		// SplitNCigarReads and BQSR sit among the calling entries in this list. Position in
		// jobsItems carries no grouping, because grouping exists only in the toolbox builders,
		// which place both under Postprocessing.
		jobItem=new JobCatalogItem(this,"SplitNCigarReads","splitNCigarReads", GATKSplitNCigarReadsJob.class.getName());
		jobsItems.add(jobItem);
		
		
		jobItem=new JobCatalogItem(this,"BQSR","BQSR", BaseScoreQualityRecalibrationJob.class.getName());
		jobsItems.add(jobItem);
		
		
		
		jobItem=new JobCatalogItem(this,"GATK - VariantFiltration","variantFiltration", GATKVariantFiltrationJob.class.getName());
		jobsItems.add(jobItem);
		
		
		// Four VarScan2 entries follow: germline, somatic, trio and copynumber. The first three
		// are also built into createCallingVarScanToolsList; copynumberVarScan is not placed in
		// any toolbox built in this class.
		jobItem=new JobCatalogItem(this,"Varscan2 Germline variants","mpileup2VarScan", Varscan2GermlineVariantsJob.class.getName());
		jobsItems.add(jobItem);
		
		
		jobItem=new JobCatalogItem(this,"VarScan2 somatic variants","somaticVarScan", VarScanSomaticJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"VarScan2 trio calling","trioVarScan", VarScanTrioJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"VarScan2 - copynumber","copynumberVarScan", VarScanCNVJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"Coverage Analysis","coverage", CoverageAnalysisJob.class.getName());
		jobsItems.add(jobItem);
		
		
		
		// Only VEP is registered for annotation here. AnnotationANNOVARJob is offered in
		// createCNVsToolboox but has no entry in this method.
		jobItem=new JobCatalogItem(this,"VEP- Variant Effect Prediction","annotationVEP",AnnotationVEPJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"Generate Training Set", "generateTrainingSet", PostProcessingGenerateTrainingSetJob.class.getName());
		jobsItems.add(jobItem);

		// These three entries match the jobs of the VQS/Haplotyper toolbox, with ids
		// checkMetadata, QualityAnalysisPipeline and VQSHaplotyper.
		jobItem=new JobCatalogItem(this,"Check Metadata", "checkMetadata", CheckMetadataJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"Quality Analysis Pipeline", "QualityAnalysisPipeline", MISeqRAVQAPiplineJob.class.getName());
		jobsItems.add(jobItem);
		
		jobItem=new JobCatalogItem(this,"VQS Haplotyper", "VQSHaplotyper", VQSHaplotyperJob.class.getName());
		jobsItems.add(jobItem);
		
		
	}
	

	
	/**
	 * Builds the preprocessing toolbox from six groups: Quality Analysis, Demultiplex, Trimming &&
	 * Cleaning, PrepSeq, Picard and Consensus. Each group is filled first and all are attached at
	 * the end. Each call creates new objects, so every toolbox that takes these items gets its own
	 * instances.
	 */
	public static JobsToolBox createPreProcessingToolbox() {
		JobsToolBox preProcessingToolbox= new JobsToolBox();
		preProcessingToolbox.setName("PreProcessing");
		JobsToolBoxItemList qualityAnalysis = new JobsToolBoxItemList("Quality Analysis");
		
	
			// Every tool in this builder is created from a class name string obtained with
			// getName().
			JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("FASTQC",PreProcessingFASTAQCJob.class.getName());
			qualityAnalysis.addItem(item);
			
			JobsToolBoxItemList demultiplex = new JobsToolBoxItemList("Demultiplex");
			item = new JobsToolBoxJobItemTool("FastqMidCleaner",PreProcessingFastqMidCleanerJob.class.getName());

			demultiplex.addItem(item);
			
			// Trimming && Cleaning holds three direct tools (CUTADAPT, PRINSEQ, Trimmomatic)
			// followed by the nested Fastx Toolkit group, which makes it a two-level list.
			JobsToolBoxItemList TrimmingandCleaning = new JobsToolBoxItemList("Trimming && Cleaning"); 
		
			item = new JobsToolBoxJobItemTool("CUTADAPT",PreProcessingCUTADAPTJob.class.getName());
			TrimmingandCleaning.addItem(item);
				item= new JobsToolBoxJobItemTool("PRINSEQ",PreProcessingPRINSEQJob.class.getName());
				TrimmingandCleaning.addItem(item);
			item= new JobsToolBoxJobItemTool("Trimmomatic",PreProcessingTrimmomaticJob.class.getName());
				TrimmingandCleaning.addItem(item);
			
			
			// fastax is attached to TrimmingandCleaning before its fifteen FASTX tools are added
			// to that same fastax object.
			JobsToolBoxItemList fastax= new JobsToolBoxItemList("Fastx Toolkit");
			TrimmingandCleaning.addItem(fastax);
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTQ to FASTA",FastxtoolkitFastqToFastaJob.class.getName());
			fastax.addItem(item);
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTA Formatter",FastxtoolkitFastaFormatterJob.class.getName());
			fastax.addItem(item);
			
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTA Clipping Histogram",FastxtoolkitFastaClippingHistogramJob.class.getName());
			fastax.addItem(item);
			
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTA Nucleotides Changer",FastxtoolkitFastaNucleotidesChangerJob.class.getName());
			fastax.addItem(item);
			
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTQ Quality Chart",FastxtoolkitFastqQualityChartJob.class.getName());
			fastax.addItem(item);
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTQ Quality Filter",FastxtoolkitFastqQualityFilterJob.class.getName());
			fastax.addItem(item);
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Artifacts Filter",FastxtoolkitFastxArtifactsFilterJob.class.getName());
			fastax.addItem(item);
			
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Barcode Splitter",FastxtoolkitFastxBarcodeSplitterJob.class.getName());
			fastax.addItem(item);
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Clipper",FastxtoolkitFastxClipperJob.class.getName());
			fastax.addItem(item);
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Collapser",FastxtoolkitFastxCollapserJob.class.getName());
			fastax.addItem(item);
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Nucleotide Distribution",FastxtoolkitFastxNucleotideDistJob.class.getName());
			fastax.addItem(item);
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Renamer",FastxtoolkitFastxRenamerJob.class.getName());
			fastax.addItem(item);
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Reverse Complement",FastxtoolkitFastxReverseComplementjOB.class.getName());
			fastax.addItem(item);
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Statistics",FastxtoolkitFastxStatisticsJob.class.getName());
			fastax.addItem(item);
			item= new JobsToolBoxJobItemTool("FASTXTOOLKIT: FASTX Trimmer",FastxtoolkitFastxTrimmerJob.class.getName());
			fastax.addItem(item);
			
			JobsToolBoxItemList prepSeq = new JobsToolBoxItemList("PrepSeq"); 
			item = new JobsToolBoxJobItemTool("FastqCollapser",PreProcessingFastqCollapserJob.class.getName());
			prepSeq.addItem(item);
				
			item= new JobsToolBoxJobItemTool("FastqIntersect",PreProcessingFastqIntersectJob.class.getName());
			prepSeq.addItem(item);
		
			// This Picard group holds only CreateSequenceDictionary. The other Picard jobs offered
			// in menus come from createPicardToolsList under Postprocessing.
			JobsToolBoxItemList picard = new JobsToolBoxItemList("Picard"); 
			item = new JobsToolBoxJobItemTool("Picard - CreateSequenceDictionary",PicardCreateSequenceDictionaryJob.class.getName());
			picard.addItem(item);
		
			// Consensus holds the single UMIc job.
			JobsToolBoxItemList consensus = new JobsToolBoxItemList("Consensus");
					item = new JobsToolBoxJobItemTool("UMIc",UMIcJob.class.getName());
					consensus.addItem(item);
		
					
		// The six groups are passed to addItem in this order. That same sequence is what
		// createSNPandINDELsToolboox and createCNVsToolboox hand to addItems through the items
		// field.
		preProcessingToolbox.addItem(qualityAnalysis);
		preProcessingToolbox.addItem(demultiplex);
		preProcessingToolbox.addItem(TrimmingandCleaning);
		preProcessingToolbox.addItem(prepSeq);
		preProcessingToolbox.addItem(picard);
		preProcessingToolbox.addItem(consensus);
		
		
		
		
		return preProcessingToolbox;
	}
	
	/**
	 * Builds the SNP/Indels toolbox from seven top-level groups, attached at the end in this
	 * order: Preprocessing, Mapping, Training Sets, Postprocessing, Variant Calling, Variants
	 * Filtering, Annotation.
	 */
	public static JobsToolBox createSNPandINDELsToolboox() {
			JobsToolBox varAnalysisToolbox= new JobsToolBox();
			varAnalysisToolbox.setName("SNPs && Indels");
			
			JobsToolBoxItemList preprocessing = new JobsToolBoxItemList("Preprocessing");
			// A fresh preprocessing toolbox is built only to read its items field. The six groups
			// are passed to addItems, so the wrapper toolbox itself is not kept, only its groups.
			preprocessing.addItems(createPreProcessingToolbox().items);
			
			// Mapping is split into DNAseq mappers (Bowtie2, Bwa) and RNAseq mappers (Tophat2,
			// STAR, Hisat2). Each sublist is attached to mapping before it is filled.
			JobsToolBoxItemList mapping = new JobsToolBoxItemList("Mapping");
			
			JobsToolBoxItemList dnaMapper= new JobsToolBoxItemList("DNAseq mappers");
			mapping.addItem(dnaMapper);
			JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("Bowtie2",MappingBowtie2Job.class.getName());
			dnaMapper.addItem(item);
			item = new JobsToolBoxJobItemTool("Bwa",MappingBwaJob.class.getName());
			dnaMapper.addItem(item);
			
			JobsToolBoxItemList rnaMapper= new JobsToolBoxItemList("RNAseq mappers");
			mapping.addItem(rnaMapper);
			item = new JobsToolBoxJobItemTool("Tophat2",MappingTophatJob.class.getName());
			rnaMapper.addItem(item);
			
			item = new JobsToolBoxJobItemTool("STAR",MappingSTARJob.class.getName());
			rnaMapper.addItem(item);
			item = new JobsToolBoxJobItemTool("Hisat2",MappingHisat2Job.class.getName());
			rnaMapper.addItem(item);
			
			// Training Sets holds the training-set generator and the somatic panel-of-normals job,
			// which is also listed in initCatalog as createSomaticPON.
			JobsToolBoxItemList trainingSet = new JobsToolBoxItemList("Training Sets");
			item = new JobsToolBoxJobItemTool("Generate Training Set",PostProcessingGenerateTrainingSetJob.class.getName());
			trainingSet.addItem(item);
			item = new JobsToolBoxJobItemTool("GATK - CreateSomaticPanelOfNormals",GATKCreateSomaticPanelOfNormalsJob.class.getName());
			trainingSet.addItem(item);
			
			// Postprocessing combines three helper-built sublists (GATK Tools, Picard Tools and
			// SAMTools), followed by the single Coverage Analysis tool, which is passed as a Class
			// rather than a name.
			JobsToolBoxItemList postprocessing= new JobsToolBoxItemList("Postprocessing");
			
			postprocessing.addItem(createPostProcessingGATKToolsList());
			postprocessing.addItem(createPicardToolsList());
			postprocessing.addItem(createSamToolsList());
			item = new JobsToolBoxJobItemTool("Coverage Analysis",CoverageAnalysisJob.class);
			postprocessing.addItem(item);
			
			// Variant Calling has two branches: GATK Based, holding the Haplotype caller sublist
			// and Mutect2, and the VarScan2 list returned by createCallingVarScanToolsList.
			JobsToolBoxItemList calling= new JobsToolBoxItemList("Variant Calling");
			
			
			JobsToolBoxItemList GATKBased = new JobsToolBoxItemList("GATK Based");
			
			
			// Holds HaplotypeCaller, CombineGVCFs and GenotypeGVCFs in that order.
			// createCallingGATKToolsList builds the same three tools under the label GATK Tools.
			JobsToolBoxItemList gvHCAlt = new JobsToolBoxItemList("Haplotype caller");
			item = new JobsToolBoxJobItemTool("GATK - HaplotypeCaller",GATKHaplotypeCallerJob.class.getName());
			gvHCAlt.addItem(item);
			
			item = new JobsToolBoxJobItemTool("GATK - CombineGVCFs",GATKCombineGVCFsJob.class.getName());
			gvHCAlt.addItem(item);
			item = new JobsToolBoxJobItemTool("GATK - GenotypeGVCFs",GATKGenotypeGVCFJob.class.getName());
			gvHCAlt.addItem(item);
			GATKBased.addItem(gvHCAlt);
			
			item = new JobsToolBoxJobItemTool("Mutect2",GATKMutec2Job.class.getName());
			GATKBased.addItem(item);
			
			calling.addItem(GATKBased);
			
			calling.addItem(createCallingVarScanToolsList());
			
			JobsToolBoxItemList annotation= new JobsToolBoxItemList("Annotation");
			item = new JobsToolBoxJobItemTool("VEP- Variant Effect Prediction", AnnotationVEPJob.class);
			annotation.addItem(item);
			
			
			
			
			// The four filtering tools are passed as Class objects. CrossSampleContaminationJob
			// appears here but has no entry in initCatalog.
			JobsToolBoxItemList filtering= new JobsToolBoxItemList("Variants Filtering");
			item = new JobsToolBoxJobItemTool("GATK - Variant Quality Score Recalibration", GATKVariantQualityScoreRecalibrationJob.class);
			filtering.addItem(item);
			item = new JobsToolBoxJobItemTool("GATK - VariantFiltration",GATKVariantFiltrationJob.class);
			filtering.addItem(item);
			item = new JobsToolBoxJobItemTool("GATK - Cross-Sample Contamination",CrossSampleContaminationJob.class);
			filtering.addItem(item);
			item = new JobsToolBoxJobItemTool("GATK - FilterMutectCalls",GATKFilterMutectCallsJob.class);
			filtering.addItem(item);
			
			JobsToolBoxItemList statistics = new JobsToolBoxItemList("Statistics");
			JobsToolBoxItemList covarage = new JobsToolBoxItemList("Coverage");
			statistics.addItem(covarage);
			JobsToolBoxItemList diagnositics = new JobsToolBoxItemList("Diagnostics");
			statistics.addItem(diagnositics);
			
			// Attachment order differs from building order: filtering is attached before
			// annotation, although annotation is built first.
			varAnalysisToolbox.addItem(preprocessing);
			varAnalysisToolbox.addItem(mapping);
			varAnalysisToolbox.addItem(trainingSet);
			varAnalysisToolbox.addItem(postprocessing);
			varAnalysisToolbox.addItem(calling);
			varAnalysisToolbox.addItem(filtering);
			varAnalysisToolbox.addItem(annotation);
			return varAnalysisToolbox;
	}
	

	

	/**
	 * Builds the Picard Tools sublist for Postprocessing, with AddReplaceReadGroups before
	 * MarkDuplicates. Each call returns a new list.
	 */
	static JobsToolBoxItemList createPicardToolsList() {
		JobsToolBoxItemList picardTools=new JobsToolBoxItemList("Picard Tools");
		JobsToolBoxJobItemTool item;
		
		item = new JobsToolBoxJobItemTool("Picard - AddReplaceReadGroups",PicardAddReplaceReadGroupsJob.class.getName());
		picardTools.addItem(item);
		
		item = new JobsToolBoxJobItemTool("Picard - MarkDuplicates",PicardMarkDuplicatesJob.class.getName());
		picardTools.addItem(item);
		
		return picardTools;
	}
	
	/**
	 * Builds the GATK Tools sublist for Postprocessing in the order BQSR, SplitNCigarReads,
	 * LeftAlignIndels, Indel Local Realignment. The last two classes are offered here but have no
	 * entry in initCatalog.
	 */
	static JobsToolBoxItemList createPostProcessingGATKToolsList() {
		JobsToolBoxItemList GATKTools=new JobsToolBoxItemList("GATK Tools");
		JobsToolBoxJobItemTool item;
		item = new JobsToolBoxJobItemTool("BQSR",BaseScoreQualityRecalibrationJob.class.getName());
		GATKTools.addItem(item);
		
		item = new JobsToolBoxJobItemTool("SplitNCigarReads",GATKSplitNCigarReadsJob.class.getName());
		GATKTools.addItem(item);

		item = new JobsToolBoxJobItemTool("LeftAlignIndels",LeftAlignIndelJob.class.getName());
		GATKTools.addItem(item);
		
		item = new JobsToolBoxJobItemTool("Indel Local Realignment",IndelLocalRealignmentJob.class.getName());
		GATKTools.addItem(item);
		
	
		return GATKTools;
	}
	
	/**
	 * Builds a list labelled GATK Tools holding HaplotypeCaller, CombineGVCFs and GenotypeGVCFs,
	 * the same three tools in the same order as the Haplotype caller sublist in
	 * createSNPandINDELsToolboox.
	 */
	static JobsToolBoxItemList createCallingGATKToolsList() {
		JobsToolBoxItemList GATKTools=new JobsToolBoxItemList("GATK Tools");
		JobsToolBoxJobItemTool item;
		item = new JobsToolBoxJobItemTool("GATK - HaplotypeCaller",GATKHaplotypeCallerJob.class.getName());
		GATKTools.addItem(item);
		
		item = new JobsToolBoxJobItemTool("GATK - CombineGVCFs",GATKCombineGVCFsJob.class.getName());
		GATKTools.addItem(item);
		item = new JobsToolBoxJobItemTool("GATK - GenotypeGVCFs",GATKGenotypeGVCFJob.class.getName());
		GATKTools.addItem(item);
		
		return GATKTools;
	}
	
	/**
	 * This is the VarScan2 calling sublist, holding germline, somatic and trio calling in that order.
	 */
	static JobsToolBoxItemList createCallingVarScanToolsList() {
		// VarScan2 Based is the label this list carries under Variant Calling in the SNP/Indels
		// toolbox.
		JobsToolBoxItemList varScanTools=new JobsToolBoxItemList("VarScan2 Based");
		JobsToolBoxJobItemTool item;
		item = new JobsToolBoxJobItemTool("Varscan2 Germline variants",Varscan2GermlineVariantsJob.class.getName());
		varScanTools.addItem(item);
		
		item = new JobsToolBoxJobItemTool("VarScan2 somatic variants",VarScanSomaticJob.class.getName());
		varScanTools.addItem(item);
		item = new JobsToolBoxJobItemTool("VarScan2 trio calling",VarScanTrioJob.class.getName());
		varScanTools.addItem(item);
		
		return varScanTools;
	}
	
	/**
	 * Builds the SAMTools sublist in the order Index, Sort, Merge. Each label uses the Samtools :
	 * prefix, and a new list is returned on each call.
	 */
	static JobsToolBoxItemList createSamToolsList() {
		JobsToolBoxItemList samTools=new JobsToolBoxItemList("SAMTools");
		JobsToolBoxJobItemTool item;
		
		item = new JobsToolBoxJobItemTool("Samtools : Index",SAMToolsIndexJob.class.getName());
		samTools.addItem(item);
		
		item = new JobsToolBoxJobItemTool("Samtools : Sort",SAMToolsSortJob.class.getName());
		samTools.addItem(item);
		
		item = new JobsToolBoxJobItemTool("Samtools : Merge",SAMToolsMergeJob.class.getName());
		samTools.addItem(item);
		
		return samTools;
	}

	/**
	 * Builds a CNV toolbox named CNSs. Unlike createSNPandINDELsToolboox, it puts all four mappers
	 * in one flat Mapping list and uses the single PostProcessingPicardJob for postprocessing. The
	 * static initializer of this class does not store it in toolboxPerApp.
	 */
	public static JobsToolBox createCNVsToolboox() {
		JobsToolBox varAnalysisToolbox= new JobsToolBox();
		varAnalysisToolbox.setName("CNSs");
		
			JobsToolBoxItemList preprocessing = new JobsToolBoxItemList("Preprocessing");
			// As in createSNPandINDELsToolboox, a separate preprocessing toolbox is built here and
			// only its items are kept, so the two toolboxes do not share group objects.
			preprocessing.addItems(createPreProcessingToolbox().items);
			
			JobsToolBoxItemList mapping = new JobsToolBoxItemList("Mapping");
			JobsToolBoxJobItemTool item = new JobsToolBoxJobItemTool("Tophat2",MappingTophatJob.class.getName());
			mapping.addItem(item);
			item = new JobsToolBoxJobItemTool("Hisat2",MappingHisat2Job.class.getName());
			mapping.addItem(item);
			item = new JobsToolBoxJobItemTool("Bowtie2",MappingBowtie2Job.class.getName());
			mapping.addItem(item);
			item = new JobsToolBoxJobItemTool("Bwa",MappingBwaJob.class.getName());
			mapping.addItem(item);
			
			JobsToolBoxItemList postprocessing= new JobsToolBoxItemList("Postprocessing");
			item = new JobsToolBoxJobItemTool("Postprocessing picard",PostProcessingPicardJob.class.getName());
			postprocessing.addItem(item);
			
			
			// CNV Calling pairs the Contra job with the GATK germline CNV caller. The annotation
			// group that follows offers ANNOVAR before VEP.
			JobsToolBoxItemList calling= new JobsToolBoxItemList("CNV Calling");
			item = new JobsToolBoxJobItemTool("CNV Calling - Contra",CallingContraJob.class.getName());
			calling.addItem(item);
			item = new JobsToolBoxJobItemTool("Call CNVs with Germline CNV Caller",GATKGermlineCNVCallerJob.class.getName());
			calling.addItem(item);
			
			JobsToolBoxItemList annotation= new JobsToolBoxItemList("Annotation");
			item = new JobsToolBoxJobItemTool("ANNOVAR Annotation", AnnotationANNOVARJob.class.getName());
			annotation.addItem(item);
			item = new JobsToolBoxJobItemTool("VEP- Variant Effect Prediction", AnnotationVEPJob.class.getName());
			annotation.addItem(item);
			
			// The Filtering && Priorization group is attached without any items, and it is the
			// last group added to this toolbox.
			JobsToolBoxItemList filtering= new JobsToolBoxItemList("Filtering && Priorization");
		
			varAnalysisToolbox.addItem(preprocessing);
			varAnalysisToolbox.addItem(mapping);
			
			
			varAnalysisToolbox.addItem(postprocessing);
			varAnalysisToolbox.addItem(calling);
			varAnalysisToolbox.addItem(annotation);
			varAnalysisToolbox.addItem(filtering);
			return varAnalysisToolbox;
	}

	

}
