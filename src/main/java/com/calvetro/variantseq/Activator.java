/*
 * Exposes the running application's Eclipse context to code outside dependency injection; the
 * bundle start and stop hooks do nothing.
 */
package com.calvetro.variantseq;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.IWorkbench;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;

public class Activator implements BundleActivator {
	
	public static String BUNDLE_ID = "com.calvetro.variantseq.plugin";
    /**
     * Walks from this bundle's OSGi context to its service context, then to the workbench and its
     * application, so a missing bundle context or workbench surfaces as a NullPointerException.
     */
    public static IEclipseContext getEclipseContext() {
    	FrameworkUtil.getBundle(Activator.class);
        BundleContext bundleContext = FrameworkUtil.getBundle(Activator.class).getBundleContext();
        IEclipseContext serviceContext = EclipseContextFactory.getServiceContext(bundleContext);
        return serviceContext.get(IWorkbench.class).getApplication().getContext();
    }
	@Override
	public void start(BundleContext context) throws Exception { 
	}

	@Override
	public void stop(BundleContext context) throws Exception { 
	}

}
