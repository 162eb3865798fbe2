/*
 * Fills the workflow catalog with variant-analysis pipeline templates and maps each pipeline
 * starter class to its configuration class. initCatalog first hands the workflow manager to
 * VariantPipelinesCreatorHelper through a static field. It then registers four preprocessing-only
 * templates and six families of preprocessing-mapping-calling templates, built by nested loops
 * over preprocessing module sets and mapper ids. Each loop pass registers a single-end and a
 * paired-end template, so a family yields sets × mappers × 2 templates. setConfigurationImlp is
 * separate and only declares which configuration and wizard classes go with each starter.
 */
package com.calvetro.variantseq.workflow.manager;

import com.calvetro.shared.InputProcessingWorkflowConfiguration;
import com.calvetro.shared.MappingPipelineConfiguration;
import com.calvetro.shared.jobs.MappingPipelineStarter;
import com.calvetro.shared.jobs.PreprocessingPipelineStarter;
import com.calvetro.variantseq.workflow.starters.PipelineVariantStarter;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.wizards.MappingOnlyWorkflowWizard;
import com.calvetro.workflow.wizards.PrepreprocessOnlyWorkflowWizard;

public class VariantSeqWorkflowCatalog extends WorkflowCatalog {

	@Override
	protected void initCatalog() {
		// Assigned before any template is created, so that every create call below runs with this
		// catalog's manager in the helper's shared static field.
		VariantPipelinesCreatorHelper.manager = workflowManager;
		
		/////////////////////
		//	Preprocessing	
		////////////////////
		
		//Concatenating Paired Ends Reads
		addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_CPO(false));
		//Concatenating Paired Ends Reads ONLY
		addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_CPO(true));
		//Trimming Reads
		addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_TO(false));
		//Trimming Reads ONLY
		addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_TO(true));
		

		// Each pipeline family below is generated once with the CUTADAPT and PRINSEQ modules and
		// once with the trimmomatic module.
		String[][] preprocessingModuleSets = new String[][]{VariantPipelinesCreatorHelper.PrePocessingModules_CP, VariantPipelinesCreatorHelper.PrePocessingModules_T};
		
		
		/////////////////////
		//	Preprocessing-Mapping
		////////////////////
		// mapper ids
		Integer[] mapers = new Integer[]{5, 1, 3, 4, 2};
		// For every set of preprocessing modules and mapper id this registers two templates: the
		// single-end one and the paired-end one, flagged false and true.
		for(String[] moduleSet :preprocessingModuleSets) {
			// Mapper ids are used as given and in this order, which is also the order the
			// templates are added in; with two module sets this block adds 2 × 5 × 2 = 20
			// templates.
			for(int mapperId : mapers) {
				// Declared inside the loop, so the swap to the paired set below lasts for one
				// mapper id only, and the next pass starts again from moduleSet.
				String[] modules = moduleSet;
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping(modules,mapperId, false));
				// Reference comparison against the shared array: only the CUTADAPT and PRINSEQ set
				// is swapped for the paired set in the paired-end variant, while the trimmomatic
				// set is kept.
				if(modules==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
					modules = VariantPipelinesCreatorHelper.PrePocessingModules_P;
				
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping(modules,mapperId, true));
			}
		}
		
		/////////////////////
		//	Preprocessing-Mapping-GATK
		////////////////////
		mapers = new Integer[]{5, 1, 3, 4, 2};
		for(String[] moduleSet :preprocessingModuleSets) {
			for(int mapperId : mapers) {
				String[] modules = moduleSet;
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GermlineSomaticVariants(modules,mapperId, false));
				if(modules==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
					modules = VariantPipelinesCreatorHelper.PrePocessingModules_P;
				
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GermlineSomaticVariants(modules,mapperId, true));
			}
		}
		
		// The two GATK calling templates that take no preprocessing modules or mapper id are added
		// once each, with the flag false and then true, making this family 20 + 2 = 22 templates.
		addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_GermlineSomaticVariantsGATK(false));
		addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_GermlineSomaticVariantsGATK(true));
		
		/////////////////////
		//	Preprocessing-Mapping-Somatic_Mutect2
		////////////////////
		mapers = new Integer[]{5, 1};
		// Only mapper ids 5 and 1 are used here and in the next family, giving 2 × 2 × 2 = 8
		// templates each.
		for(String[] moduleSet :preprocessingModuleSets) {
			for(int mapperId : mapers) {
				String[] modules = moduleSet;
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GE_SomaticMutect2(modules,mapperId, false));
				if(modules==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
					modules = VariantPipelinesCreatorHelper.PrePocessingModules_P;
				
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GE_SomaticMutect2(modules,mapperId, true));
			}
		}
		
		/////////////////////
		//	Preprocessing-Mapping-Germline Genotype Gene-expression
		////////////////////
		mapers = new Integer[]{5, 1};
		for(String[] moduleSet :preprocessingModuleSets) {
			for(int mapperId : mapers) {
				String[] modules = moduleSet;
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GE_GenotypingGermlineSomaticVariants(modules,mapperId, false));
				if(modules==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
					modules = VariantPipelinesCreatorHelper.PrePocessingModules_P;
				
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GE_GenotypingGermlineSomaticVariants(modules,mapperId, true));
			}
		}
		
		/////////////////////
		//	Preprocessing-Mapping-Somatic Variants-Varscan
		////////////////////
		mapers = new Integer[]{5, 1, 3, 4, 2};
		// Both VarScan families use all five mapper ids again, 20 templates each; with the 4
		// preprocessing, 20 mapping, 22 GATK and two families of 8, the catalog holds 102
		// templates when initCatalog ends.
		for(String[] moduleSet :preprocessingModuleSets) {
			for(int mapperId : mapers) {
				String[] modules = moduleSet;
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_SomaticVariants_varscan(modules,mapperId, false));
				if(modules==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
					modules = VariantPipelinesCreatorHelper.PrePocessingModules_P;
				
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_SomaticVariants_varscan(modules,mapperId, true));
			}
		}
		
		/////////////////////
		//	Preprocessing-Mapping-Germline Variants-Varscan
		////////////////////
		mapers = new Integer[]{5, 1, 3, 4, 2};
		for(String[] moduleSet :preprocessingModuleSets) {
			for(int mapperId : mapers) {
				String[] modules = moduleSet;
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GermlineVariants_varscan(modules,mapperId, false));
				if(modules==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
					modules = VariantPipelinesCreatorHelper.PrePocessingModules_P;
				
				addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GermlineVariants_varscan(modules,mapperId, true));
			}
		}
	}


	/**
	 * Each call links a starter class to the configuration class built for it; the mapping and
	 * preprocessing starters also name a wizard class, while the variant starter gets none.
	 */
	@Override
	protected void setConfigurationImlp() {
		addConfigurationImlp(PipelineVariantStarter.class, VariantExperimentConfiguration.class);
		addConfigurationImlp(MappingPipelineStarter.class, MappingPipelineConfiguration.class, MappingOnlyWorkflowWizard.class);
		addConfigurationImlp(PreprocessingPipelineStarter.class, InputProcessingWorkflowConfiguration.class,PrepreprocessOnlyWorkflowWizard.class);
	}

}
