package com.calvetro.shared.jobs;

import com.calvetro.shared.jobs.mapping.MappingBowtie2Job;
import com.calvetro.shared.jobs.mapping.MappingBwaJob;
import com.calvetro.shared.jobs.mapping.MappingJob;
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
import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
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
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.template.WorkflowTemplate;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the shared preprocessing and mapping jobs have in common: their catalog entries, and the
 * building blocks of pipeline templates (preprocessing chain, mapper, wiring to the starter).
 */
public class SharedCatalog {

	/**
	 * Reference entry for the samtools used to sort the mappers' BAM output.
	 */
	public static Publication getSamtoolsCitation() {
		return new Publication()
				.setAuthers("Li, H., Handsaker, B., Wysoker, A., Fennell, T., Ruan, J., Homer, N., Marth, G., "
						+ "Abecasis, G., Durbin, R. and 1000 Genome Project Data Processing Subgroup")
				.setTitle("The Sequence Alignment/Map format and SAMtools").setJournal("Bioinformatics").setVolume(25)
				.setIssue(16).setYear(2009).setPages("2078-2079").setDOI("10.1093/bioinformatics/btp352")
				.setPubmed("19505943");
	}

	/**
	 * Must be set before any template is built, since inputKeysOf creates jobs through its
	 * catalog.
	 */
	public static IWorkflowManager manager;

	protected static String TAG_All = "all";

	/** The preprocessing modules by job id: CUTADAPT then PRINSEQ, for paired reads followed by the pair intersect, or trimmomatic. */
	public static String[] PrePocessingModules_CP = new String[] { PreProcessingCUTADAPTJob.JOB_ID, PreProcessingPRINSEQJob.JOB_ID };
	/**
	 * Same as _CP, plus the intersect of the pair files.
	 */
	public static String[] PrePocessingModules_P = new String[] { PreProcessingCUTADAPTJob.JOB_ID, PreProcessingPRINSEQJob.JOB_ID,
			PreProcessingFastqIntersectJob.JOB_ID };
	public static String[] PrePocessingModules_T = new String[] { PreProcessingTrimmomaticJob.JOB_ID };

	/** The mapper job ids, in the order of the templates' 1-based mapper numbers. */
	protected static String[] mappersId = new String[] { MappingBowtie2Job.JOB_ID, MappingTophatJob.JOB_ID, MappingHisat2Job.JOB_ID,
			MappingSTARJob.JOB_ID, MappingBwaJob.JOB_ID };

	/**
	 * Registers the shared jobs: the two starters, the preprocessing, FASTX toolkit and mapping jobs.
	 */
	public static void initCatalog(JobsCatalog catalog) {
		// Both starters get the same label and are told apart only by job id.
		addItem(catalog, "Pipeline Configuration", PreprocessingPipelineStarter.JOB_ID, PreprocessingPipelineStarter.class);
		addItem(catalog, "Pipeline Configuration", MappingPipelineStarter.JOB_ID, MappingPipelineStarter.class);

		addItem(catalog, "FASTQC", PreProcessingFASTAQCJob.JOB_ID, PreProcessingFASTAQCJob.class);
		addItem(catalog, "CUTADAPT", PreProcessingCUTADAPTJob.JOB_ID, PreProcessingCUTADAPTJob.class);
		addItem(catalog, "PRINSEQ", PreProcessingPRINSEQJob.JOB_ID, PreProcessingPRINSEQJob.class);
		addItem(catalog, "Trimmomatic", PreProcessingTrimmomaticJob.JOB_ID, PreProcessingTrimmomaticJob.class);
		addItem(catalog, "FastqMidCleaner", PreProcessingFastqMidCleanerJob.JOB_ID, PreProcessingFastqMidCleanerJob.class);
		addItem(catalog, "FastqCollapser", PreProcessingFastqCollapserJob.JOB_ID, PreProcessingFastqCollapserJob.class);
		addItem(catalog, "FastqIntersect", PreProcessingFastqIntersectJob.JOB_ID, PreProcessingFastqIntersectJob.class);

		addItem(catalog, "FASTXTOOLKIT: FASTA Clipping Histogram", FastxtoolkitFastaClippingHistogramJob.JOB_ID, FastxtoolkitFastaClippingHistogramJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTA Formatter", FastxtoolkitFastaFormatterJob.JOB_ID, FastxtoolkitFastaFormatterJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTA Nucleotides Changer", FastxtoolkitFastaNucleotidesChangerJob.JOB_ID, FastxtoolkitFastaNucleotidesChangerJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTQ Quality Chart", FastxtoolkitFastqQualityChartJob.JOB_ID, FastxtoolkitFastqQualityChartJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTQ Quality Filter", FastxtoolkitFastqQualityFilterJob.JOB_ID, FastxtoolkitFastqQualityFilterJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTQ to FASTA", FastxtoolkitFastqToFastaJob.JOB_ID, FastxtoolkitFastqToFastaJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTX Artifacts Filter", FastxtoolkitFastxArtifactsFilterJob.JOB_ID, FastxtoolkitFastxArtifactsFilterJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTX Barcode Splitter", FastxtoolkitFastxBarcodeSplitterJob.JOB_ID, FastxtoolkitFastxBarcodeSplitterJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTX Clipper", FastxtoolkitFastxClipperJob.JOB_ID, FastxtoolkitFastxClipperJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTX Collapser", FastxtoolkitFastxCollapserJob.JOB_ID, FastxtoolkitFastxCollapserJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTX Nucleotide Distribution", FastxtoolkitFastxNucleotideDistJob.JOB_ID, FastxtoolkitFastxNucleotideDistJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTX Renamer", FastxtoolkitFastxRenamerJob.JOB_ID, FastxtoolkitFastxRenamerJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTX Reverse Complement", FastxtoolkitFastxReverseComplementjOB.JOB_ID, FastxtoolkitFastxReverseComplementjOB.class);
		addItem(catalog, "FASTXTOOLKIT: FASTX Statistics", FastxtoolkitFastxStatisticsJob.JOB_ID, FastxtoolkitFastxStatisticsJob.class);
		addItem(catalog, "FASTXTOOLKIT: FASTX Trimmer", FastxtoolkitFastxTrimmerJob.JOB_ID, FastxtoolkitFastxTrimmerJob.class);

		addItem(catalog, "Bowtie2", MappingBowtie2Job.JOB_ID, MappingBowtie2Job.class);
		addItem(catalog, "Tophat2", MappingTophatJob.JOB_ID, MappingTophatJob.class);
		addItem(catalog, "Hisat2", MappingHisat2Job.JOB_ID, MappingHisat2Job.class);
		addItem(catalog, "STAR", MappingSTARJob.JOB_ID, MappingSTARJob.class);
		addItem(catalog, "Bwa", MappingBwaJob.JOB_ID, MappingBwaJob.class);
	}

	/**
	 * Only the class name is stored, not the class itself.
	 */
	private static void addItem(JobsCatalog catalog, String label, String jobId, Class<?> jobClass) {
		catalog.jobsItems.add(new JobsCatalog.JobCatalogItem(catalog, label, jobId, jobClass.getName()));
	}

	/** n followed by zeros zeros. */
	protected static int getNXZero(int n, int zeros) {
		// For example, getNXZero(3, 2) gives 300. With zeros of 0 or less, n is returned
		// unchanged.
		for (int i = 0; i < zeros; i++)
			n *= 10;
		return n;
	}

	/**
	 * Element 0 is the mapper's input FASTQ variable key, element 1 its output BAM variable key;
	 * all the mapping jobs use the same keys.
	 */
	protected static String[] getMapperInputOutputKeys(String mapperJobId) {
		return new String[] { MappingJob.INPUT_FILES, MappingJob.OUTPUT_BAM_FILES };
	}

	/**
	 * Wires a task to the starter: each input the task shares by key with the starter (the
	 * reference, the paired flag, ...) takes the starter's value. The starter's files reach the
	 * tasks through the template's own mappings, and a later mapping to the same input replaces
	 * this one.
	 */
	protected static void addTaskMetaInfo(WorkflowTemplate template, String taskId) {
		// The starter's keys come from a job built with the template's starter arguments.
		String starterId = template.getStarterJobId();
		List<String> starterKeys = inputKeysOf(starterId, template.getStarterArgs());
		// Falls back to treating the task id as a job id when no task has this id. If several
		// tasks match, the last one wins.
		String jobId = taskId;
		for (WorkflowTemplate.Task task : template.getTasks()) {
			if (task.taskId.equals(taskId))
				jobId = task.jobId;
		}
		// Tasks are built with no arguments, so every job in the catalog needs a no-argument
		// constructor.
		for (String key : inputKeysOf(jobId, new Object[0])) {
			// INPUT_FILES is left out because the caller maps each task's files from the previous
			// task's OUTPUT_FILES.
			if (!key.equals(PreprocessingHelper.INPUT_FILES) && starterKeys.contains(key))
				template.addMapping(starterId, key, taskId, key);
		}
	}

	/**
	 * Filled on first use and never cleared. It is shared by every template and session.
	 */
	private static Map<String, List<String>> inputKeys = new HashMap<String, List<String>>();

	/** The keys of the job's input variables; each job is made once, through the manager's catalog. */
	private static synchronized List<String> inputKeysOf(String jobId, Object[] ctorArgs) {
		// Cached by job id alone, so the arguments of later calls for the same id are ignored.
		List<String> keys = inputKeys.get(jobId);
		if (keys == null) {
			keys = new ArrayList<String>();
			// Builds a full job only to read which of its variables are inputs.
			for (JobVariable variable : manager.getJobsCatalog().createJob(jobId, ctorArgs).getVariables()) {
				if (variable.getDescriptor().getRole() == VariableRole.Input)
					keys.add(variable.getKey());
			}
			inputKeys.put(jobId, keys);
		}
		return keys;
	}

	/**
	 * Chains FASTQC, the modules (job ids) and a second FASTQC after the starter, each taking the
	 * previous one's OUTPUT_FILES, and tags the template with the read layout and the modules.
	 * Returns the id of the last task.
	 */
	protected static String createSharedPreprocessingModules(WorkflowTemplate template, String[] modules, boolean paired) {
		// Exactly one of "pairend" and "singleend" is added.
		template.getMetadata().addTag(paired ? "pairend" : "singleend");
		String lastTaskId = template.getStarterJobId();
		// The first FASTQC uses its job id as its task id.
		lastTaskId = addPreprocessingTask(template, PreProcessingFASTAQCJob.JOB_ID, PreProcessingFASTAQCJob.JOB_ID, lastTaskId);
		for (String module : modules) {
			template.getMetadata().addTag(module);
			lastTaskId = addPreprocessingTask(template, module, module, lastTaskId);
		}
		// The second FASTQC needs a task id of its own, because the first already uses the job id.
		// The module task ids are their job ids too, so listing a module twice gives two tasks the
		// same id.
		return addPreprocessingTask(template, PreProcessingFASTAQCJob.JOB_ID, "fastqc_post", lastTaskId);
	}

	private static String addPreprocessingTask(WorkflowTemplate template, String jobId, String taskId, String prevTaskId) {
		// The task must exist before the wiring and the mapping refer to it.
		template.addTask(jobId, taskId);
		addTaskMetaInfo(template, taskId);
		// Joins the chain: each task's files come from the previous task.
		template.addMapping(prevTaskId, PreprocessingHelper.OUTPUT_FILES, taskId, PreprocessingHelper.INPUT_FILES);
		return taskId;
	}

	/**
	 * Adds the mapper after prevTaskId, its FASTQ input taking that task's OUTPUT_FILES, and tags
	 * the template with it. Returns the mapper's task id.
	 */
	protected static String addMapper(WorkflowTemplate template, String mapperJobId, String prevTaskId, String inputFastqVarKey, boolean paired) {
		// The mapper's task id is its job id, so a template holds at most one task per mapper.
		template.addTask(mapperJobId);
		// The FASTQ input key equals INPUT_FILES, so this wiring leaves it to the mapping below.
		addTaskMetaInfo(template, mapperJobId);
		template.addMapping(prevTaskId, PreprocessingHelper.OUTPUT_FILES, mapperJobId, inputFastqVarKey);
		template.getMetadata().addTag(mapperJobId);
		return mapperJobId;
	}

	/** Preprocessing then the mapper. Returns the mapper's task id. */
	protected static String get_PM_Module(WorkflowTemplate template, String[] modules, String mapperJobId, boolean paired) {
		// The mapper takes the second FASTQC's output.
		String lastTaskId = createSharedPreprocessingModules(template, modules, paired);
		// Element 0 is the FASTQ input key.
		return addMapper(template, mapperJobId, lastTaskId, getMapperInputOutputKeys(mapperJobId)[0], paired);
	}
}
