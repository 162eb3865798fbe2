/*
 * Builds workflow templates for sequencing pipelines that go from read preprocessing through
 * mapping, then Picard and GATK postprocessing, then variant calling with GATK HaplotypeCaller,
 * Mutect2 or VarScan2. Each public factory makes a new WorkflowTemplate and derives a numeric
 * template id from its flags and, where one is given, a mapper index. It then sets a default
 * workflow name and metadata, adds a starter task, and chains tasks by mapping one task's output
 * variable to the next task's input. Shared preprocessing and mapper steps come from
 * SharedCatalog, and the job id each step returns becomes the source of the next mapping. A
 * running pair lastJobId/lastJobVarKey marks the current end of the chain, so optional steps such
 * as splitNCigarReads can be spliced in.
 */
package com.calvetro.variantseq.workflow.manager;

import com.calvetro.shared.jobs.MappingPipelineStarter;
import com.calvetro.shared.jobs.PreprocessingPipelineStarter;
import com.calvetro.shared.jobs.SharedCatalog;
import com.calvetro.shared.jobs.preprocessing.PreProcessingCUTADAPTJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFASTAQCJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingFastqIntersectJob;
import com.calvetro.shared.jobs.preprocessing.PreProcessingPRINSEQJob;
import com.calvetro.variantseq.jobs.calling.gatk.GATKHaplotypeCallerJob;
import com.calvetro.variantseq.jobs.calling.varscan2.Varscan2GermlineVariantsJob;
import com.calvetro.variantseq.jobs.postprocessing.gatk.BaseScoreQualityRecalibrationJob;
import com.calvetro.variantseq.jobs.postprocessing.gatk.GATKSplitNCigarReadsJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.PicardAddReplaceReadGroupsJob;
import com.calvetro.variantseq.jobs.postprocessing.picard.PicardMarkDuplicatesJob;
import com.calvetro.variantseq.workflow.starters.PipelineGSVCStarter;
import com.calvetro.variantseq.workflow.starters.PipelineVariantStarter;
import com.calvetro.workflow.Workflow;
import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.WorkflowMetadata;
import com.calvetro.workflow.template.WorkflowTemplate;

import java.util.Arrays;
import java.util.HashMap;

public class VariantPipelinesCreatorHelper extends SharedCatalog {
	/**
	 * Labels passed to addCategory and addTag. They are non-final statics, so reassigning one at
	 * run time changes the metadata of every template built afterwards.
	 */
	static String TAG_Exome = "exome";
	static String TAG_Genome = "genome";
	static String TAG_Transcriptome = "transcriptome";
	static String TAG_germline = "germline";
	static String TAG_GATK = "gatk";
	static String TAG_VARSCAN = "varscan";

	static String TAG_genotyping = "genotyping";
	static String TAG_cancer = "cancer";
	static String TAG_somatic = "somatic";
	static String TAG_pedrigree = "pedrigree";

	/**
	 * Adds the preprocessing starter with the paired flag as its single argument, then the
	 * CUTADAPT and PRINSEQ modules; the starter goes in before the modules, the same order every
	 * builder here uses. Returns the job id that createSharedPreprocessingModules reports; the
	 * mapper builders below pass that kind of id to addMapper as the mapper's upstream.
	 */
	private static String createPreprocessing_Cutadapt_Prinseq(WorkflowTemplate template, boolean paired) {
		// create starter
		template.addStarterTask(PreprocessingPipelineStarter.JOB_ID, new Object[] { paired });

		return SharedCatalog.createSharedPreprocessingModules(template,
				new String[] { "CUTADAPT", "PRINSEQ" }, paired);
	}

	/**
	 * Same as the CUTADAPT/PRINSEQ helper but with a single module named "trimmomatic"; module
	 * names are passed to createSharedPreprocessingModules exactly as written, including case.
	 */
	private static String createPreprocessing_Trimmomatic(WorkflowTemplate template, boolean paired) {
		// create starter
		template.addStarterTask(PreprocessingPipelineStarter.JOB_ID, new Object[] { paired });

		return SharedCatalog.createSharedPreprocessingModules(template,
				new String[] { "trimmomatic" }, paired);
	}

	/**
	 * Maps five mapper names to the integers 1 through 5. Keys are case-sensitive as written, so a
	 * lookup of "BWA" or "star" returns null.
	 */
	static HashMap<String, Integer> mapperToId = new HashMap<String, Integer>();
	static {
		mapperToId.put("Bowtie2", 1);
		mapperToId.put("Tophat", 2);
		mapperToId.put("hisat2", 3);
		mapperToId.put("STAR", 4);
		mapperToId.put("bwa", 5);
	}

	/**
	 * Author and reference written into the metadata of most templates here; the GATK-based
	 * builders set their own reference string instead of sharedRef.
	 */
	static final String sharedAuthor = "Example Genomics";
	static final String sharedRef = "http://pipelines.example/";

	/**
	 * The template id is 60010 for single-end and 60020 for paired-end input, so the id alone
	 * tells the two variants apart; the default name (PCPO_SE or PCPO_PE) and the display name
	 * follow the same flag.
	 */
	public static WorkflowTemplate createWorkflow_Preprocessing_CPO(boolean paired) {
		WorkflowTemplate template;

		int pipelineID = 60010;
		if (paired) {
			pipelineID = pipelineID + 10;
		}

		template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));
		if (paired) {
			template.setDefaultWorkflowName("PCPO_PE");
		} else {
			template.setDefaultWorkflowName("PCPO_SE");
		}

		WorkflowMetadata metaData = template.getMetadata();
		metaData.setDesc("Preprocessing Only");
		if (paired) {
			metaData.setName("Preprocessing - PE");
		} else {
			metaData.setName("Preprocessing - SE");
		}
		metaData.setAuthor(sharedAuthor);
		metaData.setRef(sharedRef);
		metaData.addCategory(TAG_All);
		// The returned job id is dropped, since nothing is chained after preprocessing in this
		// template.
		createPreprocessing_Cutadapt_Prinseq(template, paired);

		return template;

	}

	/**
	 * Trimmomatic-only counterpart of createWorkflow_Preprocessing_CPO, with ids 60110
	 * (single-end) and 60120 (paired-end) and default names PTO_SE and PTO_PE.
	 */
	public static WorkflowTemplate createWorkflow_Preprocessing_TO(boolean paired) {
		WorkflowTemplate template;

		int pipelineID = 60110;
		if (paired) {
			pipelineID = pipelineID + 10;
		}

		template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));
		if (paired) {
			template.setDefaultWorkflowName("PTO_PE");
		} else {
			template.setDefaultWorkflowName("PTO_SE");
		}

		WorkflowMetadata metaData = template.getMetadata();
		metaData.setDesc("Preprocessing Only");
		if (paired) {
			metaData.setName("Preprocessing - PE");
		} else {
			metaData.setName("Preprocessing - SE");
		}
		metaData.setAuthor(sharedAuthor);
		metaData.setRef(sharedRef);
		metaData.addCategory(TAG_All);
		createPreprocessing_Trimmomatic(template, paired);

		return template;

	}

	/**
	 * Adds only the trimmomatic modules and no starter task, so any starter has to be added to the
	 * template by the caller.
	 */
	private static String createPreprocessing_Mapping(WorkflowTemplate template, boolean paired) {

		return SharedCatalog.createSharedPreprocessingModules(template,
				new String[] { "trimmomatic" }, paired);
	}

	/**
	 * Preprocessing-plus-mapping template. The id starts at 7000000 and adds 1 if paired, 10000
	 * when the module list equals PrePocessingModules_T, and 100 per mapperIndex. For example,
	 * paired input, the T modules and mapperIndex 2 give 7000000 + 1 + 10000 + 200 = 7010201.
	 */
	public static WorkflowTemplate createWorkflow_Preprocessing_Mapping(String[] prepocessingModules, int mapperIndex,
			boolean paired) {
		WorkflowTemplate template;

		int pipelineID = 7000000;
		if (paired) {
			pipelineID++;
		}
		// Arrays compare by content here, so an equal copy of PrePocessingModules_T adds the 10000
		// too.
		if (Arrays.equals(SharedCatalog.PrePocessingModules_T, prepocessingModules)) {
			pipelineID = pipelineID + 10000;
		}

		// The id uses the raw mapperIndex before it is shifted to a 0-based array position. So
		// mapperIndex 0 and 1 both select mappersId[0] yet give ids 100 apart, and a negative
		// index lowers the id while still selecting the first mapper.
		pipelineID += mapperIndex * 100;
		mapperIndex = mapperIndex - 1;
		if (mapperIndex < 0) {
			mapperIndex = 0;
		}

		// The fallback to position 1 needs mappersId to hold at least two entries; otherwise the
		// lookup below throws ArrayIndexOutOfBoundsException.
		if (mapperIndex >= SharedCatalog.mappersId.length) {
			// out-of-range index falls back to the second mapper
			mapperIndex = 1;
		}
		// mappersId is read with the adjusted value, so mapperIndex counts from 1: mapperIndex 3
		// selects mappersId[2].
		String mapperJobId = SharedCatalog.mappersId[mapperIndex];
		// getMapperInputOutputKeys gives the mapper's input FASTQ variable key at position 0 and
		// its output BAM key at position 1; the chain builders below use these to connect the
		// mapper to its neighbours.
		String[] mapperKeys = SharedCatalog.getMapperInputOutputKeys(mapperJobId);
		String inputFastqVarKey = mapperKeys[0];
		String outputBAMVarKey = mapperKeys[1];

		template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));
		if (paired) {
			template.setDefaultWorkflowName("PM_PE");
		} else {
			template.setDefaultWorkflowName("PM_SE");
		}

		WorkflowMetadata metaData = template.getMetadata();
		String desc = "Preprocessing and Mapping (" + mapperJobId + ")";

		// Both branches set the same display name; only the description gains a " - PE" or " - SE"
		// suffix after the mapper id in parentheses.
		if (paired) {
			metaData.setName("Preprocessing & Mapping");
			desc += " - PE";
		} else {
			metaData.setName("Preprocessing & Mapping");
			desc += " - SE";
		}
		metaData.setDesc(desc);
		metaData.setAuthor(sharedAuthor);
		metaData.setRef(sharedRef);
		metaData.addCategory(TAG_All);

		// The mapping starter goes in before get_PM_Module adds the preprocessing and mapper
		// tasks, keeping the starter-first order of the other builders.
		template.addStarterTask(MappingPipelineStarter.JOB_ID, new Object[] { paired });

		get_PM_Module(template, prepocessingModules, mapperJobId, paired);
		return template;
	}

	// create germline & somatic variants job
	public static WorkflowTemplate createWorkflow_Preprocessing_Mapping_GermlineSomaticVariants(
			String[] prepocessingModules, int mapperIndex, boolean paired) {
		WorkflowTemplate template;

		// The id base comes from getNXZero(12, 6). Paired input adds 1 and each mapperIndex step
		// adds 100, with the same raw-index versus array-position split as the mapping-only
		// builder.
		int pipelineID = getNXZero(12, 6);
		if (paired) {
			pipelineID++;
		}

		pipelineID += mapperIndex * 100;
		mapperIndex = mapperIndex - 1;

		if (mapperIndex < 0) {
			mapperIndex = 0;
		}
		if (mapperIndex >= SharedCatalog.mappersId.length) {
			// out-of-range index falls back to the second mapper
			mapperIndex = 1;
		}
		String mapperJobId = SharedCatalog.mappersId[mapperIndex];
		String[] mapperKeys = SharedCatalog.getMapperInputOutputKeys(mapperJobId);
		String inputFastqVarKey = mapperKeys[0];
		String outputBAMVarKey = mapperKeys[1];

		template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		WorkflowMetadata metaData = template.getMetadata();
		String defaultWN = "PMP";
		// hisat2, Tophat and STAR count as transcriptome mappers. Their names pick the "GATKT"
		// default name and the transcriptome display name, and the same test further down inserts
		// splitNCigarReads. The repeated checks must list the same mappers, or naming and task
		// wiring disagree.
		if (mapperJobId.equals("hisat2") || mapperJobId.equals("Tophat")
				|| mapperJobId.equals("STAR")) {
			defaultWN += "GATKT";
			metaData.setName("Variant Calling - Transcriptome");
		} else {
			defaultWN += "GATKGE";
			metaData.setName("Variant Calling - Genome/exome");
		}
		// The digit is the 0-based position plus one, not the caller's mapperIndex: mapperIndex 0
		// and 1 both give "1". So a non-transcriptome mapper chosen by mapperIndex 1 with paired
		// input yields "PMPGATKGE1_PE".
		defaultWN += Integer.toString(mapperIndex + 1);

		if (paired) {
			defaultWN += "_PE";

		} else {
			defaultWN += "_SE";
		}
		template.setDefaultWorkflowName(defaultWN);

		String desc = "Preprocessing, Mapping, Postprocessing, GATK calling of both germline and somatic variants ("
				+ mapperJobId + ")";
		if (paired) {
			desc += " - Pair-End";
		} else {
			desc += " - Single-End";
		}
		metaData.setDesc(desc);
		metaData.setAuthor(sharedAuthor);
		metaData.setRef("GATK Best Practices, https://software.broadinstitute.org/gatk/best-practices/");
		metaData.addCategory(TAG_somatic);
		metaData.addCategory(TAG_germline);
		metaData.addTag(TAG_somatic);
		metaData.addTag(TAG_germline);
		metaData.addTag(TAG_GATK);

		// create starter
		template.addStarterTask(PipelineVariantStarter.JOB_ID, new Object[] { paired });
		// 1- create preprocessing
		String fastqc_post = SharedCatalog.createSharedPreprocessingModules(template, prepocessingModules, paired);
		// 2- create mapper
		String mapper_jobid = SharedCatalog.addMapper(template, mapperJobId, fastqc_post, inputFastqVarKey, paired);

		// 3- create postprocessing-picard
		template.addTask("picardAddReplaceReadGroups");
		// Each addTask is followed by addTaskMetaInfo for the same task name, and task names are
		// plain strings shared with addMapping. A misspelt name makes a mapping refer to a task
		// that was never added.
		addTaskMetaInfo(template, "picardAddReplaceReadGroups");

		// The mapper's BAM output key from getMapperInputOutputKeys feeds the read-group task. The
		// mapper job id here is the one addMapper returned after being given the last
		// preprocessing job id, so this link joins mapping to postprocessing.
		template.addMapping(mapper_jobid, outputBAMVarKey, "picardAddReplaceReadGroups",
				PicardAddReplaceReadGroupsJob.INPUT_BAM_FILES);

		template.addTask("picardMarkDuplicates");

		addTaskMetaInfo(template, "picardMarkDuplicates");
		// Mark-duplicates reads the read-group step's BAM output, fixing Picard's order as read
		// groups first, then duplicate marking.
		template.addMapping("picardAddReplaceReadGroups", PicardAddReplaceReadGroupsJob.OUTPUT_BAM_FILES,
				"picardMarkDuplicates", PicardMarkDuplicatesJob.INPUT_BAM_FILES);
		// 4-create postprocessing-GATK
		String lastJobId = "picardMarkDuplicates";
		// lastJobId and lastJobVarKey hold the current end of the chain. BQSR below therefore
		// attaches to mark-duplicates for genome mappers and to splitNCigarReads for transcriptome
		// mappers without a second branch.
		String lastJobVarKey = PicardMarkDuplicatesJob.OUTPUT_BAM_FILES;
		// GATKSplitNCigarReadsJob
		if (mapperJobId.equals("hisat2") || mapperJobId.equals("Tophat")
				|| mapperJobId.equals("STAR")) {
			template.addTask("splitNCigarReads");
			addTaskMetaInfo(template, "splitNCigarReads");
			template.addMapping(lastJobId, lastJobVarKey, "splitNCigarReads",
					GATKSplitNCigarReadsJob.INPUT_BAM_FILES);
			lastJobId = "splitNCigarReads";
			lastJobVarKey = GATKSplitNCigarReadsJob.OUTPUT_BAM_FILES;
		}

		template.addTask("BQSR");
		addTaskMetaInfo(template, "BQSR");
		// BQSR takes its BAMs from whichever task lastJobId names at this point.
		template.addMapping(lastJobId, lastJobVarKey, "BQSR", BaseScoreQualityRecalibrationJob.INPUT_BAM_FILES);
		if (mapperJobId.equals("hisat2") || mapperJobId.equals("Tophat")
				|| mapperJobId.equals("STAR")) {

			// For transcriptome mappers the reference FASTA also goes from splitNCigarReads to
			// BQSR. This mapping names splitNCigarReads directly and sits behind the same mapper
			// test that added that task.
			template.addMapping("splitNCigarReads", VariantAnaylsisVariableBag.INPUT_REF_FASTA, "BQSR",
					VariantAnaylsisVariableBag.INPUT_REF_FASTA);
		}

		// 4- create HaplotypeCaller
		template.addTask("haplotypeCaller");
		addTaskMetaInfo(template, "haplotypeCaller");
		// From here the reference FASTA is threaded alongside each BAM or VCF link: BQSR hands it
		// to haplotypeCaller, which hands it to VQSR.
		template.addMapping("BQSR", BaseScoreQualityRecalibrationJob.OUTPUT_BAM_FILES, "haplotypeCaller",
				GATKHaplotypeCallerJob.INPUT_BAM_FILES);
		template.addMapping("BQSR", VariantAnaylsisVariableBag.INPUT_REF_FASTA, "haplotypeCaller",
				VariantAnaylsisVariableBag.INPUT_REF_FASTA);

		// 5- VQSR
		template.addTask("VQSR");
		addTaskMetaInfo(template, "VQSR");

		// The VCF variable keys are string literals rather than job constants, so renaming those
		// variables in the jobs would not be caught at compile time.
		template.addMapping("haplotypeCaller", "OUTPUT_VARIANTS_VCF", "VQSR", "INPUT_VARIANTS_VCF");
		template.addMapping("haplotypeCaller", VariantAnaylsisVariableBag.INPUT_REF_FASTA, "VQSR",
				VariantAnaylsisVariableBag.INPUT_REF_FASTA);

		return template;
	}

	/**
	 * GATK calling on BAM files supplied by the GSVC starter, with no preprocessing or mapping.
	 * rnaseq picks the id base getNXZero(122, 5) instead of getNXZero(121, 5), the transcriptome
	 * names, and the splitNCigarReads step.
	 */
	public static WorkflowTemplate createWorkflow_GermlineSomaticVariantsGATK(boolean rnaseq) {
		WorkflowTemplate template;

		int pipelineID = getNXZero(121, 5);
		if (rnaseq) {
			pipelineID = getNXZero(122, 5);
		}

		template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		WorkflowMetadata metaData = template.getMetadata();
		String defaultWN = "GATK_GSVC";
		if (rnaseq) {
			defaultWN = "GATK_GSVCT";
			metaData.setName("Variant Calling - Transcriptome");
		} else {
			defaultWN = "GATK_GSVC";
			metaData.setName("Variant Calling - Genome/exome");
		}
		template.setDefaultWorkflowName(defaultWN);

		String desc = "GATK calling of both germline and somatic variants";
		metaData.setDesc(desc);
		metaData.setAuthor(sharedAuthor);
		metaData.setRef("GATK Best Practices, https://software.broadinstitute.org/gatk/best-practices/");
		metaData.addCategory(TAG_somatic);
		metaData.addCategory(TAG_germline);
		metaData.addTag(TAG_somatic);
		metaData.addTag(TAG_germline);
		metaData.addTag(TAG_GATK);

		// GSVC
		template.addStarterTask(PipelineGSVCStarter.JOB_ID, new Object[] { false });
		// 1- create postprocessing-picard
		template.addTask("picardAddReplaceReadGroups");
		addTaskMetaInfo(template, "picardAddReplaceReadGroups");

		// The starter is created with false whatever the input type. Its "OUTPUT_FILES" variable
		// is the source of the read-group step, taking the place of the mapper output in the full
		// pipelines.
		template.addMapping(PipelineGSVCStarter.JOB_ID, "OUTPUT_FILES",
				"picardAddReplaceReadGroups", PicardAddReplaceReadGroupsJob.INPUT_BAM_FILES);

		template.addTask("picardMarkDuplicates");

		addTaskMetaInfo(template, "picardMarkDuplicates");
		template.addMapping("picardAddReplaceReadGroups", PicardAddReplaceReadGroupsJob.OUTPUT_BAM_FILES,
				"picardMarkDuplicates", PicardMarkDuplicatesJob.INPUT_BAM_FILES);
		// 2-create postprocessing-GATK
		String lastJobId = "picardMarkDuplicates";
		String lastJobVarKey = PicardMarkDuplicatesJob.OUTPUT_BAM_FILES;

		// GATKSplitNCigarReadsJob
		if (rnaseq) {
			template.addTask("splitNCigarReads");
			addTaskMetaInfo(template, "splitNCigarReads");
			template.addMapping(lastJobId, lastJobVarKey, "splitNCigarReads",
					GATKSplitNCigarReadsJob.INPUT_BAM_FILES);
			lastJobId = "splitNCigarReads";
			lastJobVarKey = GATKSplitNCigarReadsJob.OUTPUT_BAM_FILES;
		}

		template.addTask("BQSR");
		addTaskMetaInfo(template, "BQSR");
		template.addMapping(lastJobId, lastJobVarKey, "BQSR", BaseScoreQualityRecalibrationJob.INPUT_BAM_FILES);
		if (rnaseq) {

			// Names splitNCigarReads directly, guarded by the same rnaseq test that added that
			// task above.
			template.addMapping("splitNCigarReads", VariantAnaylsisVariableBag.INPUT_REF_FASTA, "BQSR",
					VariantAnaylsisVariableBag.INPUT_REF_FASTA);
		}

		// 4- create HaplotypeCaller
		template.addTask("haplotypeCaller");
		addTaskMetaInfo(template, "haplotypeCaller");
		template.addMapping("BQSR", BaseScoreQualityRecalibrationJob.OUTPUT_BAM_FILES, "haplotypeCaller",
				GATKHaplotypeCallerJob.INPUT_BAM_FILES);
		template.addMapping("BQSR", VariantAnaylsisVariableBag.INPUT_REF_FASTA, "haplotypeCaller",
				VariantAnaylsisVariableBag.INPUT_REF_FASTA);

		// no reference confidence mode
		template.setCustomVariableValue("haplotypeCaller", "EMIT_REF_CONFIDENCE", "NONE", true);

		// The template ends at haplotypeCaller, with EMIT_REF_CONFIDENCE fixed to NONE through the
		// four-argument setCustomVariableValue. This path therefore has no VQSR step and yields
		// plain VCF output rather than GVCF.
		return template;
	}

	// create germline & somatic variants genotyping job
	public static WorkflowTemplate createWorkflow_Preprocessing_Mapping_GE_GenotypingGermlineSomaticVariants(
			String[] prepocessingModules, int mapperIndex, boolean paired) {
		WorkflowTemplate template;

		// Genotyping template: the id is 13000000 plus 1 if paired plus 100 per raw mapperIndex.
		// It never checks for transcriptome mappers, so the name stays Genome/exome and
		// splitNCigarReads is not added even for hisat2, Tophat or STAR.
		int pipelineID = 13000000;

		if (paired) {
			pipelineID++;
		}

		pipelineID += mapperIndex * 100;
		mapperIndex = mapperIndex - 1;

		if (mapperIndex < 0) {
			mapperIndex = 0;
		}
		if (mapperIndex >= SharedCatalog.mappersId.length) {
			// out-of-range index falls back to the second mapper
			mapperIndex = 1;
		}
		String mapperJobId = SharedCatalog.mappersId[mapperIndex];
		String[] mapperKeys = SharedCatalog.getMapperInputOutputKeys(mapperJobId);
		String inputFastqVarKey = mapperKeys[0];
		String outputBAMVarKey = mapperKeys[1];

		template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		WorkflowMetadata metaData = template.getMetadata();
		String defaultWN = "PMP";
		// The default name is "PMPGATKC" followed by the position digit and _PE or _SE;
		// mapperIndex 3 with single-end input gives "PMPGATKC3_SE".
		defaultWN += "GATKC";
		metaData.setName("Genome/exome-germline/somatic & genotyping");

		defaultWN += Integer.toString(mapperIndex + 1);

		if (paired) {
			defaultWN += "_PE";

		} else {
			defaultWN += "_SE";
		}
		template.setDefaultWorkflowName(defaultWN);

		String desc = "Preprocessing, mapping, Postprocessing, GATK calling and genotyping of both germline and somatic variants ("
				+ mapperJobId + ")";

		if (paired) {
			desc += " - PE";
		} else {
			desc += " - SE";
		}
		metaData.setDesc(desc);
		metaData.setAuthor(sharedAuthor);
		metaData.setRef("GATK Best Practices, https://software.broadinstitute.org/gatk/best-practices/");
		metaData.addCategory(TAG_somatic);
		metaData.addCategory(TAG_germline);
		metaData.addTag(TAG_somatic);
		metaData.addTag(TAG_germline);

		metaData.addTag(TAG_GATK);

		// create starter
		template.addStarterTask(PipelineVariantStarter.JOB_ID, new Object[] { paired });
		// 1- create preprocessing
		String fastqc_post = SharedCatalog.createSharedPreprocessingModules(template, prepocessingModules, paired);
		// 2- create mapper
		String mapper_jobid = SharedCatalog.addMapper(template, mapperJobId, fastqc_post, inputFastqVarKey, paired);

		// 3- create postprocessing-picard
		template.addTask("picardAddReplaceReadGroups");
		addTaskMetaInfo(template, "picardAddReplaceReadGroups");

		template.addMapping(mapper_jobid, outputBAMVarKey, "picardAddReplaceReadGroups",
				PicardAddReplaceReadGroupsJob.INPUT_BAM_FILES);

		template.addTask("picardMarkDuplicates");

		addTaskMetaInfo(template, "picardMarkDuplicates");
		template.addMapping("picardAddReplaceReadGroups", PicardAddReplaceReadGroupsJob.OUTPUT_BAM_FILES,
				"picardMarkDuplicates", PicardMarkDuplicatesJob.INPUT_BAM_FILES);
		// 4-create postprocessing-GATK
		String lastJobId = "picardMarkDuplicates";
		String lastJobVarKey = PicardMarkDuplicatesJob.OUTPUT_BAM_FILES;

		// Every task here is added before any of the mappings between them. lastJobId is never
		// changed in this builder, so mark-duplicates always feeds BQSR.
		template.addTask("BQSR");
		addTaskMetaInfo(template, "BQSR");

		// 4- create HaplotypeCaller
		template.addTask("haplotypeCaller");
		addTaskMetaInfo(template, "haplotypeCaller");
		// haplotypeCaller is put in GVCF mode through the three-argument setCustomVariableValue.
		// Its GVCF output is merged by combineGVCFs and turned into genotype calls by
		// genotypeGVCFs before VQSR.
		template.setCustomVariableValue("haplotypeCaller", "EMIT_REF_CONFIDENCE", "GVCF");

		// CombineGVCFsJob
		template.addTask("combineGVCFs");
		addTaskMetaInfo(template, "combineGVCFs");

		// GenotypeGVCFs
		template.addTask("genotypeGVCFs");
		addTaskMetaInfo(template, "genotypeGVCFs");

		template.addTask("VQSR");
		addTaskMetaInfo(template, "VQSR");

		template.addMapping(lastJobId, lastJobVarKey, "BQSR", BaseScoreQualityRecalibrationJob.INPUT_BAM_FILES);
		template.addMapping("BQSR", BaseScoreQualityRecalibrationJob.OUTPUT_BAM_FILES, "haplotypeCaller",
				GATKHaplotypeCallerJob.INPUT_BAM_FILES);
		template.addMapping("BQSR", VariantAnaylsisVariableBag.INPUT_REF_FASTA, "haplotypeCaller",
				VariantAnaylsisVariableBag.INPUT_REF_FASTA);
		// HaplotypeCaller->CombineGVCFsJob
		template.addMapping("haplotypeCaller", "OUTPUT_VARIANTS_VCF", "combineGVCFs", "INPUT_VARIANTS_VCF");
		// Each VCF hop below also carries INPUT_REF_FASTA, so every task from haplotypeCaller to
		// VQSR gets the reference from its predecessor.
		template.addMapping("haplotypeCaller", VariantAnaylsisVariableBag.INPUT_REF_FASTA, "combineGVCFs",
				VariantAnaylsisVariableBag.INPUT_REF_FASTA);
		// CombineGVCFsJob->GenotypeGVCFs
		template.addMapping("combineGVCFs", "OUTPUT_VARIANTS_VCF", "genotypeGVCFs", "INPUT_VARIANTS_VCF");
		template.addMapping("combineGVCFs", VariantAnaylsisVariableBag.INPUT_REF_FASTA, "genotypeGVCFs",
				VariantAnaylsisVariableBag.INPUT_REF_FASTA);

		// GenotypeGVCFs->VQSR
		template.addMapping("genotypeGVCFs", "OUTPUT_VARIANTS_VCF", "VQSR", "INPUT_VARIANTS_VCF");
		template.addMapping("genotypeGVCFs", VariantAnaylsisVariableBag.INPUT_REF_FASTA, "VQSR",
				VariantAnaylsisVariableBag.INPUT_REF_FASTA);

		return template;
	}

	// create somatic (cancer) variants job with Mutect2
	public static WorkflowTemplate createWorkflow_Preprocessing_Mapping_GE_SomaticMutect2(String[] prepocessingModules,
			int mapperIndex, boolean paired) {
		WorkflowTemplate template;

		// Mutect2 template: the id is 14010000 plus 1 if paired plus 100 per raw mapperIndex, so
		// paired input with mapperIndex 3 gives 14010301. It has no transcriptome branch, so
		// splitNCigarReads is never added.
		int pipelineID = 14010000;

		if (paired) {
			pipelineID++;
		}

		pipelineID += mapperIndex * 100;
		mapperIndex = mapperIndex - 1;

		if (mapperIndex < 0) {
			mapperIndex = 0;
		}
		if (mapperIndex >= SharedCatalog.mappersId.length) {
			// out-of-range index falls back to the second mapper
			mapperIndex = 1;
		}
		String mapperJobId = SharedCatalog.mappersId[mapperIndex];
		String[] mapperKeys = SharedCatalog.getMapperInputOutputKeys(mapperJobId);
		String inputFastqVarKey = mapperKeys[0];
		String outputBAMVarKey = mapperKeys[1];

		template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		WorkflowMetadata metaData = template.getMetadata();
		String defaultWN = "PMP";
		defaultWN += "MUTECT";
		// The name is fixed to Genome/exome-cancer whatever mapper is chosen; only the "PMPMUTECT"
		// default name gains the position digit and the end suffix.
		metaData.setName("Genome/exome-cancer");
		defaultWN += Integer.toString(mapperIndex + 1);

		if (paired) {
			defaultWN += "_PE";

		} else {
			defaultWN += "_SE";
		}
		template.setDefaultWorkflowName(defaultWN);

		String desc = "Preprocessing, mapping, Postprocessing, GATK-MUTECT2 calling of cancer variants (" + mapperJobId
				+ ")";
		if (paired) {
			desc += " - PE";
		} else {
			desc += " - SE";
		}
		metaData.setDesc(desc);
		metaData.setAuthor(sharedAuthor);
		metaData.setRef("GATK Best Practices, https://software.broadinstitute.org/gatk/best-practices/");
		metaData.addCategory(TAG_somatic);
		metaData.addCategory(TAG_cancer);
		metaData.addTag(TAG_somatic);
		metaData.addTag(TAG_cancer);
		metaData.addTag(TAG_GATK);

		// create starter
		template.addStarterTask(PipelineVariantStarter.JOB_ID, new Object[] { paired });
		// 1- create preprocessing
		String fastqc_post = SharedCatalog.createSharedPreprocessingModules(template, prepocessingModules, paired);
		// 2- create mapper
		String mapper_jobid = SharedCatalog.addMapper(template, mapperJobId, fastqc_post, inputFastqVarKey, paired);

		// 3- create postprocessing-picard
		template.addTask("picardAddReplaceReadGroups");
		addTaskMetaInfo(template, "picardAddReplaceReadGroups");

		template.addMapping(mapper_jobid, outputBAMVarKey, "picardAddReplaceReadGroups",
				PicardAddReplaceReadGroupsJob.INPUT_BAM_FILES);

		template.addTask("picardMarkDuplicates");

		addTaskMetaInfo(template, "picardMarkDuplicates");
		template.addMapping("picardAddReplaceReadGroups", PicardAddReplaceReadGroupsJob.OUTPUT_BAM_FILES,
				"picardMarkDuplicates", PicardMarkDuplicatesJob.INPUT_BAM_FILES);
		// 4-create postprocessing-GATK
		String lastJobId = "picardMarkDuplicates";
		String lastJobVarKey = PicardMarkDuplicatesJob.OUTPUT_BAM_FILES;

		template.addTask("BQSR");
		addTaskMetaInfo(template, "BQSR");

		// 4- create Mutect 2
		template.addTask("mutect2");
		addTaskMetaInfo(template, "mutect2");

		template.addMapping(lastJobId, lastJobVarKey, "BQSR", BaseScoreQualityRecalibrationJob.INPUT_BAM_FILES);
		// The recalibrated BAMs go to mutect2's "TUMOR_BAM" input; no other mutect2 input,
		// including the reference, is mapped in this template.
		template.addMapping("BQSR", BaseScoreQualityRecalibrationJob.OUTPUT_BAM_FILES, "mutect2",
				"TUMOR_BAM");

		return template;
	}

	// VARSCAN2
	// create germline variants job
	public static WorkflowTemplate createWorkflow_Preprocessing_Mapping_GermlineVariants_varscan(
			String[] prepocessingModules, int mapperIndex, boolean paired) {
		WorkflowTemplate template;

		// VarScan2 germline template: the id is 15000000 plus 1 if paired plus 100 per raw
		// mapperIndex. Transcriptome mappers get VARSCANTG names and a splitNCigarReads step;
		// other mappers get VARSCANGEG names.
		int pipelineID = 15000000;

		if (paired) {
			pipelineID++;
		}

		pipelineID += mapperIndex * 100;
		mapperIndex = mapperIndex - 1;

		if (mapperIndex < 0) {
			mapperIndex = 0;
		}
		if (mapperIndex >= SharedCatalog.mappersId.length) {
			// out-of-range index falls back to the second mapper
			mapperIndex = 1;
		}
		String mapperJobId = SharedCatalog.mappersId[mapperIndex];
		String[] mapperKeys = SharedCatalog.getMapperInputOutputKeys(mapperJobId);
		String inputFastqVarKey = mapperKeys[0];
		String outputBAMVarKey = mapperKeys[1];

		template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		WorkflowMetadata metaData = template.getMetadata();

		String defaultWN = "PMP";
		if (mapperJobId.equals("hisat2") || mapperJobId.equals("Tophat")
				|| mapperJobId.equals("STAR")) {
			defaultWN += "VARSCANTG";
			metaData.setName("Variant Calling - Transcriptome-germline");
		} else {
			defaultWN += "VARSCANGEG";
			metaData.setName("Variant Calling - Genome/exome-germline");
		}
		defaultWN += Integer.toString(mapperIndex + 1);

		if (paired) {
			defaultWN += "_PE";

		} else {
			defaultWN += "_SE";
		}
		template.setDefaultWorkflowName(defaultWN);

		String desc = "Preprocessing, mapping, Postprocessing, VARSCAN2 calling of germline variants (" + mapperJobId
				+ ")";
		if (paired) {
			desc += " - PE";
		} else {
			desc += " - SE";
		}
		metaData.setDesc(desc);
		metaData.setAuthor(sharedAuthor);
		metaData.setRef(sharedRef);
		metaData.addCategory(TAG_germline);
		metaData.addTag(TAG_germline);
		metaData.addTag(TAG_VARSCAN);

		// create starter
		template.addStarterTask(PipelineVariantStarter.JOB_ID, new Object[] { paired });
		// 1- create preprocessing
		String fastqc_post = SharedCatalog.createSharedPreprocessingModules(template, prepocessingModules, paired);
		// 2- create mapper
		String mapper_jobid = SharedCatalog.addMapper(template, mapperJobId, fastqc_post, inputFastqVarKey, paired);

		// 3- create postprocessing-picard
		template.addTask("picardAddReplaceReadGroups");
		addTaskMetaInfo(template, "picardAddReplaceReadGroups");

		template.addMapping(mapper_jobid, outputBAMVarKey, "picardAddReplaceReadGroups",
				PicardAddReplaceReadGroupsJob.INPUT_BAM_FILES);

		template.addTask("picardMarkDuplicates");

		addTaskMetaInfo(template, "picardMarkDuplicates");
		template.addMapping("picardAddReplaceReadGroups", PicardAddReplaceReadGroupsJob.OUTPUT_BAM_FILES,
				"picardMarkDuplicates", PicardMarkDuplicatesJob.INPUT_BAM_FILES);
		// 4-create postprocessing-GATK
		String lastJobId = "picardMarkDuplicates";
		String lastJobVarKey = PicardMarkDuplicatesJob.OUTPUT_BAM_FILES;

		// GATKSplitNCigarReadsJob
		if (mapperJobId.equals("hisat2") || mapperJobId.equals("Tophat")
				|| mapperJobId.equals("STAR")) {
			template.addTask("splitNCigarReads");
			addTaskMetaInfo(template, "splitNCigarReads");
			template.addMapping(lastJobId, lastJobVarKey, "splitNCigarReads",
					GATKSplitNCigarReadsJob.INPUT_BAM_FILES);
			lastJobId = "splitNCigarReads";
			lastJobVarKey = GATKSplitNCigarReadsJob.OUTPUT_BAM_FILES;
		}

		// MPILEUP

		template.addTask("mpileup2VarScan");
		addTaskMetaInfo(template, "mpileup2VarScan");

		// There is no BQSR in this path: mpileup2VarScan reads the mark-duplicates output
		// directly, or the splitNCigarReads output when a transcriptome mapper was chosen.
		template.addMapping(lastJobId, lastJobVarKey, "mpileup2VarScan",
				Varscan2GermlineVariantsJob.INPUT_BAM_FILES);

		return template;
	}

	// HISAT2, STAR, Exome Genome
	// create Somatic variants job
	public static WorkflowTemplate createWorkflow_Preprocessing_Mapping_SomaticVariants_varscan(
			String[] prepocessingModules, int mapperIndex, boolean paired) {
		WorkflowTemplate template;

		// VarScan2 somatic template with id base 16000000 and the same paired and mapper
		// arithmetic. Transcriptome mappers give VARSCANTS names and others VARSCANGES.
		int pipelineID = 16000000;

		if (paired) {
			pipelineID++;
		}

		pipelineID += mapperIndex * 100;
		mapperIndex = mapperIndex - 1;

		if (mapperIndex < 0) {
			mapperIndex = 0;
		}
		if (mapperIndex >= SharedCatalog.mappersId.length) {
			// out-of-range index falls back to the second mapper
			mapperIndex = 1;
		}
		String mapperJobId = SharedCatalog.mappersId[mapperIndex];
		String[] mapperKeys = SharedCatalog.getMapperInputOutputKeys(mapperJobId);
		String inputFastqVarKey = mapperKeys[0];
		String outputBAMVarKey = mapperKeys[1];

		template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));

		WorkflowMetadata metaData = template.getMetadata();

		String defaultWN = "PMP";
		if (mapperJobId.equals("hisat2") || mapperJobId.equals("Tophat")
				|| mapperJobId.equals("STAR")) {
			defaultWN += "VARSCANTS";
			metaData.setName("Variant Calling - Transcriptome-Somatic");
		} else {
			defaultWN += "VARSCANGES";
			metaData.setName("Variant Calling - Genome/exome-Somatic");
		}
		defaultWN += Integer.toString(mapperIndex + 1);

		if (paired) {
			defaultWN += "_PE";

		} else {
			defaultWN += "_SE";
		}
		template.setDefaultWorkflowName(defaultWN);

		String desc = "Preprocessing, mapping, Postprocessing, VARSCAN2 calling of somatic variants (" + mapperJobId
				+ ")";
		if (paired) {
			desc += " - PE";
		} else {
			desc += " - SE";
		}
		metaData.setDesc(desc);
		metaData.setAuthor(sharedAuthor);
		metaData.setRef(sharedRef);
		metaData.addCategory(TAG_somatic);
		metaData.addTag(TAG_somatic);
		metaData.addTag(TAG_VARSCAN);

		// create starter
		template.addStarterTask(PipelineVariantStarter.JOB_ID, new Object[] { paired });
		// 1- create preprocessing
		String fastqc_post = SharedCatalog.createSharedPreprocessingModules(template, prepocessingModules, paired);
		// 2- create mapper
		String mapper_jobid = SharedCatalog.addMapper(template, mapperJobId, fastqc_post, inputFastqVarKey, paired);

		// 3- create postprocessing-picard
		template.addTask("picardAddReplaceReadGroups");
		addTaskMetaInfo(template, "picardAddReplaceReadGroups");

		template.addMapping(mapper_jobid, outputBAMVarKey, "picardAddReplaceReadGroups",
				PicardAddReplaceReadGroupsJob.INPUT_BAM_FILES);

		template.addTask("picardMarkDuplicates");

		addTaskMetaInfo(template, "picardMarkDuplicates");
		template.addMapping("picardAddReplaceReadGroups", PicardAddReplaceReadGroupsJob.OUTPUT_BAM_FILES,
				"picardMarkDuplicates", PicardMarkDuplicatesJob.INPUT_BAM_FILES);
		// 4-create postprocessing-GATK
		String lastJobId = "picardMarkDuplicates";
		String lastJobVarKey = PicardMarkDuplicatesJob.OUTPUT_BAM_FILES;

		// GATKSplitNCigarReadsJob
		if (mapperJobId.equals("hisat2") || mapperJobId.equals("Tophat")
				|| mapperJobId.equals("STAR")) {
			template.addTask("splitNCigarReads");
			addTaskMetaInfo(template, "splitNCigarReads");
			template.addMapping(lastJobId, lastJobVarKey, "splitNCigarReads",
					GATKSplitNCigarReadsJob.INPUT_BAM_FILES);
			lastJobId = "splitNCigarReads";
			lastJobVarKey = GATKSplitNCigarReadsJob.OUTPUT_BAM_FILES;
		}
		// Call somaticVariantsMpileup
		template.addTask("somaticVarScan");
		addTaskMetaInfo(template, "somaticVarScan");

		// The chain's final BAM feeds somaticVarScan's "TUMOR_BAM"; as with Mutect2, only the
		// tumor input is mapped here.
		template.addMapping(lastJobId, lastJobVarKey, "somaticVarScan", "TUMOR_BAM");

		return template;
	}

	/**
	 * Fixed-id template 6001 for paired reads. It uses PipelineVariantStarter with true rather
	 * than the preprocessing starter, adds only the CUTADAPT module, and ignores the job id
	 * returned by createSharedPreprocessingModules.
	 */
	public static WorkflowTemplate createPreprocessing_PE() {
		WorkflowTemplate template;
		int pipelineID = 6001;
		template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));
		// The default name keeps its trailing underscore as given, unlike the single-end "PSE".
		template.setDefaultWorkflowName("PPE_");

		WorkflowMetadata metaData = template.getMetadata();
		metaData.setDesc("Preprocessing Only - optimized for PairEnd reads");
		metaData.setName("Preprocessing PE");
		metaData.setAuthor(sharedAuthor);
		metaData.setRef(sharedRef);
		metaData.addTag("cufflink");
		metaData.addCategory(TAG_All);
		template.addStarterTask(PipelineVariantStarter.JOB_ID, new Object[] { true });
		SharedCatalog.createSharedPreprocessingModules(template, new String[] { "CUTADAPT" }, true);

		return template;

	}

	/**
	 * Fixed-id single-end template 6002 with the module array CUTADAPT, PRINSEQ, trimmomatic.
	 * Unlike 6001, it adds no category or tag to the metadata.
	 */
	public static WorkflowTemplate createSample1_SE() {
		WorkflowTemplate template;
		int pipelineID = 6002;
		template = new WorkflowTemplate();
		template.setTemplateId(Integer.toString(pipelineID));
		template.setDefaultWorkflowName("PSE");
		WorkflowMetadata metaData = template.getMetadata();
		metaData.setDesc("Preprocessing Only - optimized for Single reads ");
		metaData.setName("Preprocessing SE");
		metaData.setAuthor(sharedAuthor);
		metaData.setRef(sharedRef);
		template.addStarterTask(PipelineVariantStarter.JOB_ID, new Object[] { false });
		SharedCatalog.createSharedPreprocessingModules(template,
				new String[] { "CUTADAPT", "PRINSEQ", "trimmomatic" }, false);

		return template;

	}

	/**
	 * Builds a paired-end preprocessing chain on a live Workflow rather than a template, using job
	 * objects instead of task names. The chain is FastQC, then CUTADAPT, PRINSEQ, a FASTQ
	 * intersect job and a second FastQC, each fed from the previous job's "OUTPUT_FILES". Returns
	 * the last FastQC job so a caller can connect the next step to its output.
	 */
	private static WorkflowJob createSharedPreprocessingModulesPE(Workflow workflow) {
		workflow.getMetadata().addTag("pairend");
		WorkflowJob setupJob = workflow.getStartupJob();
		WorkflowJob fastqc = new PreProcessingFASTAQCJob();
		workflow.addJob(fastqc);
		// The first FastQC reads the startup job's "INPUT_FILES", so the chain starts from
		// whatever the workflow's startup job exposes under that key.
		workflow.addMapping(setupJob, "INPUT_FILES", fastqc, "INPUT_FILES");

		WorkflowJob cutadapt = new PreProcessingCUTADAPTJob();
		workflow.addJob(cutadapt);
		workflow.addMapping(fastqc, "OUTPUT_FILES", cutadapt, "INPUT_FILES");
		// Switch values are passed as strings; cutadapt's --minimum-length 50 drops reads shorter
		// than 50 bases after trimming.
		cutadapt.setValueByCMDSwitch("--minimum-length", "50");

		WorkflowJob prinseq = new PreProcessingPRINSEQJob();
		workflow.addJob(prinseq);
		workflow.addMapping(cutadapt, "OUTPUT_FILES", prinseq, "INPUT_FILES");
		prinseq.setValueByCMDSwitch("-ns_max_p", "10");
		prinseq.setValueByCMDSwitch("-trim_ns_left", "1");
		prinseq.setValueByCMDSwitch("-trim_ns_right", "1");
		// -min_qual_mean and -trim_qual_right are PRINSEQ quality thresholds, filtering on mean
		// read quality and trimming low-quality bases from the 3' end.
		prinseq.setValueByCMDSwitch("-min_qual_mean", "20");
		prinseq.setValueByCMDSwitch("-trim_qual_right", "28");
		prinseq.setValueByCMDSwitch("-ns_max_p", "15");

		WorkflowJob intersect = new PreProcessingFastqIntersectJob();
		workflow.addJob(intersect);
		// The intersect job reads PRINSEQ output, and its own output is what the final FastQC
		// checks, so quality control is run on the reads left after filtering.
		workflow.addMapping(prinseq, "OUTPUT_FILES", intersect, "INPUT_FILES");

		WorkflowJob fastqc_post = new PreProcessingFASTAQCJob();
		workflow.addJob(fastqc_post);
		workflow.addMapping(intersect, "OUTPUT_FILES", fastqc_post, "INPUT_FILES");
		return fastqc_post;

	}

}
