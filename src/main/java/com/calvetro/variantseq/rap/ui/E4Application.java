/*
 * Sets up the RAP web application. One E4 entry point is registered at /app, built from the
 * bundle's application model and a lifecycle class. The application then gets SWT compatibility
 * mode, a custom setting store factory, themed widgets and shared resources, an exception handler
 * and the favicon resource. The page title and favicon path are passed as properties of that entry
 * point.
 */
package com.calvetro.variantseq.rap.ui;

import com.calvetro.rap.service.CustomFileSettingStoreFactory;
import com.calvetro.rap.ui.ResourceRegisterer;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.rap.e4.E4ApplicationConfig;
import org.eclipse.rap.e4.E4EntryPointFactory;
import org.eclipse.rap.rwt.application.Application;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.application.ExceptionHandler;
import org.eclipse.rap.rwt.client.WebClient;
import org.eclipse.rap.rwt.service.ResourceLoader;

public class E4Application implements ApplicationConfiguration {

	private static final String E4XMI = "platform:/plugin/com.calvetro.variantseq.rap.ui/Application.e4xmi";

	@Override
	public void configure(Application application) {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(WebClient.PAGE_TITLE, "GPRO VariantSeq"); //$NON-NLS-1$
		properties.put(WebClient.FAVICON, "images/favicon.png"); //$NON-NLS-1$
		// The bundleclass URI names VariantSeqInit as the lifecycle handler, so its
		// @PostContextCreate login runs for each new workbench.
		E4ApplicationConfig config = E4ApplicationConfig.create(E4XMI,
				"bundleclass://com.calvetro.variantseq.rap.ui/com.calvetro.variantseq.rap.ui.VariantSeqInit"); //$NON-NLS-1$
		E4EntryPointFactory applicationFactory = new E4EntryPointFactory(config);

		application.addEntryPoint("/app", applicationFactory, properties); //$NON-NLS-1$
		// SWT_COMPATIBILITY allows blocking UI-thread loops such as modal dialogs, which JEE mode
		// would not support.
		application.setOperationMode(Application.OperationMode.SWT_COMPATIBILITY);
		System.out.println("Application Starting"); //$NON-NLS-1$
		application.setSettingStoreFactory(new CustomFileSettingStoreFactory());
		ResourceRegisterer.registerThemeableWidgets(application);
		ResourceRegisterer.registerResources(application);
		// Uncaught errors are only printed to standard error.
		application.setExceptionHandler(new ExceptionHandler() {
			public void handleException(Throwable throwable) {
				throwable.printStackTrace(System.err);
			}
		});
		// The favicon.png path in the page properties is served from the classpath image
		// 16x16.png.
		application.addResource("images/favicon.png", new ResourceLoader() { //$NON-NLS-1$
			@Override
			public InputStream getResourceAsStream(String resourceName) throws IOException {
				return this.getClass().getClassLoader().getResourceAsStream("images/16x16.png"); //$NON-NLS-1$
			}
		});
	}

}
