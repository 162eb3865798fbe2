package com.calvetro.workflow.manager;

import com.calvetro.workflow.template.WorkflowTemplate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The pipeline templates an application offers, in the order they were added (template ids may
 * repeat), and the configuration and wizard classes bound to each starter class. The workflow
 * manager sets itself as workflowManager, then calls initCatalog and setConfigurationImlp.
 */
public abstract class WorkflowCatalog {

	protected IWorkflowManager workflowManager;
	private List<WorkflowTemplate> templates = new ArrayList<WorkflowTemplate>();
	/**
	 * Bindings use the exact starter class as the key: a subclass of a bound class finds nothing.
	 */
	private Map<Class<?>, Class<?>> configurations = new HashMap<Class<?>, Class<?>>();
	private Map<Class<?>, Class<?>> wizards = new HashMap<Class<?>, Class<?>>();

	protected abstract void initCatalog();

	protected abstract void setConfigurationImlp();

	/**
	 * Nothing checks for duplicates; the same template or id can be added twice.
	 */
	protected void addtemplateWorkflow(WorkflowTemplate t) {
		templates.add(t);
	}

	protected void addConfigurationImlp(Class<?> starterJobClass, Class<?> configurationClass) {
		configurations.put(starterJobClass, configurationClass);
	}

	/**
	 * A wizard is bound only together with a configuration class.
	 */
	protected void addConfigurationImlp(Class<?> starterJobClass, Class<?> configurationClass, Class<?> wizardClass) {
		addConfigurationImlp(starterJobClass, configurationClass);
		wizards.put(starterJobClass, wizardClass);
	}

	public List<WorkflowTemplate> getTemplates() {
		// This is the list itself, not a copy; AllPipelinesView uses it as the table's input.
		return templates;
	}

	/** The configuration class bound to the starter class, or null. */
	public Class<?> getConfigurationClass(Class<?> starterJobClass) {
		return configurations.get(starterJobClass);
	}

	/** The wizard class bound to the starter class, or null. */
	public Class<?> getWizardClass(Class<?> starterJobClass) {
		return wizards.get(starterJobClass);
	}
}
