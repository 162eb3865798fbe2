/*
 * Fills the variant-seq workflow catalog with template workflows and links each pipeline starter
 * class to its configuration class. initCatalog first gives the creator helper this catalog's
 * workflowManager. It then adds templates in a fixed order: four preprocessing-only templates,
 * then blocks that pair each of the two preprocessing module sets with each mapper id in a list,
 * adding one template with false and one with true for every pair. The GATK pair and a final VQS
 * template are added outside any loop. setConfigurationImlp pairs the starter classes with
 * configuration classes, and two of them also with wizard classes.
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

/**
 * Catalog of all variant-seq workflows.
 */
public class VariantSeqWorkflowCatalog extends WorkflowCatalog {

	protected void initCatalog() {
		// Assigned before any template is created, so the helper's manager field already holds
		// this catalog's workflowManager when the create calls below run.
		VariantPipelinesCreatorHelper.manager = workflowManager;

		
/**
 * Preprocessing-only workflows
 */
		 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_CPO(false));
		 // Each preprocessing-only creator is called twice, first with false and then with true,
		 // which gives four templates here.
		 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_CPO(true));
		 
		 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_TO(false));
		 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_TO(true));
		 
/**
 * align with mapper =>a Pre-Preprocessing, Mapping 
 */		 
		 String[][] preprocessingModuleSets = { 
				 VariantPipelinesCreatorHelper.PrePocessingModules_CP,
				 VariantPipelinesCreatorHelper.PrePocessingModules_T};
		 // mapper ids
		 Integer[] mapperps = new Integer[] { 
				 5, 
				 1, 
				 3,
				 4,
				 2,
				
			};
		 // Two module sets by five mapper ids, with two templates per pair, adds 20 templates in
		 // this block.
		 for (String[] ps : preprocessingModuleSets) {
			 for (Integer mapperp : mapperps) {
				 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping(ps, mapperp,false));
				 
				 String[] ps1=ps;
				 // This is a reference comparison, not a content comparison: only the CP array
				 // itself is swapped for the P array in the true variant, while the T set goes
				 // unchanged into both calls.
				 if( ps1==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
					 ps1=VariantPipelinesCreatorHelper.PrePocessingModules_P;
				 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping(ps1, mapperp,true));
			 }
		 }

		 
		 // Germline and somatic variants
		 mapperps = new Integer[] { 
				 5, 
				 1, 
				 3,
				 4,
				 2,
			};
		 // Same grid as above for the germline and somatic stage: 2 sets by 5 ids by 2 flags gives
		 // 20 templates.
		 for (String[] ps : preprocessingModuleSets) {
			 for (Integer mapperp : mapperps) {
				 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GermlineSomaticVariants(ps, mapperp,false));
				 
				 String[] ps1=ps;
				 if( ps1==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
					 ps1=VariantPipelinesCreatorHelper.PrePocessingModules_P;
				 
				 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GermlineSomaticVariants(ps1, mapperp,true));
			 }
		 }	 
		 

		 
		 // Added once with false and once with true, with no module set or mapper id passed.
		 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_GermlineSomaticVariantsGATK(false));
		 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_GermlineSomaticVariantsGATK(true));
		 	 
		 
		 // Somatic variants with Mutect2
		 mapperps = new Integer[] { 
				 5, 
				 1,
			};
		 // Only two mapper ids here, so this block adds 2 by 2 by 2, or 8 templates; the
		 // genotyping block below adds 8 the same way.
		 for (String[] ps : preprocessingModuleSets) {
			 for (Integer mapperp : mapperps) {
				 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GE_SomaticMutect2(ps, mapperp,false));
			
				 String[] ps1=ps;
				 if( ps1==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
					 ps1=VariantPipelinesCreatorHelper.PrePocessingModules_P;
				 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GE_SomaticMutect2(ps1, mapperp,true));
				 
			 }
		 }
		 
			// Genotyping of germline and somatic variants
			mapperps = new Integer[] { 
					 5, 
					 1,
				};
			 for (String[] ps : preprocessingModuleSets) {
				 for (Integer mapperp : mapperps) {
					 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GE_GenotypingGermlineSomaticVariants(ps, mapperp,false));

					 String[] ps1=ps;
					 if( ps1==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
						 ps1=VariantPipelinesCreatorHelper.PrePocessingModules_P;	 
					 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GE_GenotypingGermlineSomaticVariants(ps1, mapperp,true));
				 }
			 }
		

			// Somatic variants with VarScan
			 mapperps = new Integer[] { 
					 5, 
					 1, 
					 3,
					 4,
					 2,
				};
			 // Somatic VarScan reuses the five-id list for 20 templates, and the germline VarScan
			 // block after it adds another 20.
			 for (String[] ps : preprocessingModuleSets) {
				 for (Integer mapperp : mapperps) {
					 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_SomaticVariants_varscan(ps, mapperp,false));
					 String[] ps1=ps;
					 if( ps1==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
						 ps1=VariantPipelinesCreatorHelper.PrePocessingModules_P;	 
					 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_SomaticVariants_varscan(ps1, mapperp,true));
				 }
			 }		 

			 
		 
		 
		 // Germline variants with VarScan
		 
		 mapperps = new Integer[] { 
				 5, 
				 1, 
				 3,
				 4,
				 2,
			};
		 for (String[] ps : preprocessingModuleSets) {
			 for (Integer mapperp : mapperps) {
				 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GermlineVariants_varscan(ps, mapperp,false));
				 String[] ps1=ps;
				 if( ps1==VariantPipelinesCreatorHelper.PrePocessingModules_CP)
					 ps1=VariantPipelinesCreatorHelper.PrePocessingModules_P;	 
				 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_Preprocessing_Mapping_GermlineVariants_varscan(ps1, mapperp,true));
			 }
		 }
		 

		 
		 // Added last with no arguments, which brings the addtemplateWorkflow calls to 103 in all
		 // (4+20+20+2+8+8+20+20+1).
		 addtemplateWorkflow(VariantPipelinesCreatorHelper.createWorkflow_VQS_pipeline());
	}

	/**
	 * Only the mapping-only and preprocessing-only starters get a wizard class; the variant
	 * starter is registered with its configuration class alone.
	 */
	protected void setConfigurationImlp() {
		addConfigurationImlp(PipelineVariantStarter.class, VariantExperimentConfiguration.class);
		
		addConfigurationImlp(MappingPipelineStarter.class, MappingPipelineConfiguration.class, MappingOnlyWorkflowWizard.class);
		addConfigurationImlp(PreprocessingPipelineStarter.class, InputProcessingWorkflowConfiguration.class, PrepreprocessOnlyWorkflowWizard.class);
	}
}
