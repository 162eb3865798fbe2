/*
 * Builds the variant-sequencing workflow manager when the IWorkflowManager key is looked up in an
 * Eclipse context. The job catalog, workflow catalog, pipelines creator helper and then the
 * manager are each set into the context before the next is made. This order lets
 * ContextInjectionFactory.make inject the earlier objects into the later ones.
 */
package com.calvetro.variantseq.workflow.manager;

import com.calvetro.workflow.manager.IWorkflowManager;
import com.calvetro.workflow.manager.JobsCatalog;
import com.calvetro.workflow.manager.PipelinesCreatorHelper;
import com.calvetro.workflow.manager.WorkflowCatalog;
import com.calvetro.workflow.manager.WorkflowManager;
import com.calvetro.workflow.ui.WorkflowSelectionViewfilters;

import org.eclipse.e4.core.contexts.ContextFunction;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IContextFunction;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.InjectorFactory;
import org.osgi.service.component.annotations.Component;

@Component(service = IContextFunction.class, property = "service.context.key=com.calvetro.workflow.manager.IWorkflowManager")
public class WorkflowManagerCreationFunction extends ContextFunction {

	@Override
	public Object compute(IEclipseContext context, String contextKey) {
		final JobsCatalog jobCatalog = new VariantSeqJobsCatalog(VariantSeqJobsCatalog.class.getClassLoader());
		context.set(JobsCatalog.class,jobCatalog);
		WorkflowCatalog workflowCatalog = new VariantSeqWorkflowCatalog();
		context.set(WorkflowCatalog.class, workflowCatalog);
		PipelinesCreatorHelper pipelinesCreatorHelper = ContextInjectionFactory.make(PipelinesCreatorHelper.class, context);
		context.set(PipelinesCreatorHelper.class,pipelinesCreatorHelper);
		IWorkflowManager workflowManager = ContextInjectionFactory.make(WorkflowManager.class, context);
		context.set(IWorkflowManager.class, workflowManager);
		// Registers VariantSeqWorkflowsSelectionFilters as the class to inject wherever
		// WorkflowSelectionViewfilters is requested, each time compute runs.
		InjectorFactory.getDefault().addBinding(WorkflowSelectionViewfilters.class).implementedBy(VariantSeqWorkflowsSelectionFilters.class);

		return workflowManager;
	}

}
