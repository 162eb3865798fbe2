/*
 * OSGi bundle activator with empty start and stop callbacks; it only holds the bundle's symbolic
 * identifier as a constant.
 */
package com.calvetro.variantseq.rap.ui;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

	public static final String BUNDLE_ID = "com.calvetro.variantseq.rap.ui"; //$NON-NLS-1$

	@Override
	public void start(BundleContext context) throws Exception {
	}

	@Override
	public void stop(BundleContext context) throws Exception {
	}

}
