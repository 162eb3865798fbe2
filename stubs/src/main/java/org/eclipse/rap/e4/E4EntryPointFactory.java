package org.eclipse.rap.e4;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.services.events.IEventBroker;
import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.internal.workbench.ModelServiceImpl;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.impl.ApplicationPackageImpl;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.rap.rwt.application.EntryPoint;
import org.eclipse.rap.rwt.application.EntryPointFactory;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.event.EventHandler;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Plain-JVM stand-in for RAP e4's entry point factory (the real one needs OSGi and is served by
 * no registry). For each UI session it loads the application model (e4xmi) from the classpath
 * with the e4 model and EMF, makes the application context a child of SERVICE_CONTEXT, makes the
 * lifecycle class and invokes its @PostContextCreate, runs the model processors that the
 * plugin.xml files on the classpath list (extension org.eclipse.e4.workbench.model), renders the
 * first window (WorkbenchWindow) and runs the event loop.
 */
public class E4EntryPointFactory implements EntryPointFactory {

	/**
	 * Stands in for the OSGi service context: the start puts the services and context functions
	 * here, and every session's application context is a child of it.
	 */
	public static final IEclipseContext SERVICE_CONTEXT = EclipseContextFactory.create("services"); //$NON-NLS-1$

	private static final String PLATFORM_PLUGIN = "platform:/plugin/"; //$NON-NLS-1$

	private final E4ApplicationConfig config;

	public E4EntryPointFactory(E4ApplicationConfig config) {
		this.config = config;
	}

	@Override
	public EntryPoint create() {
		return this::createUI;
	}

	private int createUI() {
		Display display = new Display();
		try {
			MApplication application = loadModel(config.getXmiURI());
			IEclipseContext context = createContext(application);
			context.set(Display.class, display);
			Object lifecycle = ContextInjectionFactory.make(loadClass(config.getLifecycleURI()), context);
			ContextInjectionFactory.invoke(lifecycle, PostContextCreate.class, context, null);
			runProcessors(context);
			// Only the first window is rendered; the e4 workbench renders every window of the
			// model that is to be rendered.
			Shell shell = new WorkbenchWindow(application, application.getChildren().get(0), context).getShell();
			while (!shell.isDisposed()) {
				if (!display.readAndDispatch()) {
					display.sleep();
				}
			}
			context.dispose();
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		display.dispose();
		return 0;
	}

	/** Loads the model named platform:/plugin/&lt;bundle&gt;/&lt;path&gt; from the classpath file &lt;path&gt;. */
	public static MApplication loadModel(String xmiURI) throws IOException {
		ApplicationPackageImpl.init();
		Resource resource = new E4XMIResourceFactory().createResource(URI.createURI(xmiURI));
		try (InputStream in = open(xmiURI)) {
			if (in == null) {
				throw new FileNotFoundException(xmiURI);
			}
			resource.load(in, null);
		}
		return (MApplication) resource.getContents().get(0);
	}

	/**
	 * The application context of a session: MApplication and the e4 model service. The model
	 * service is given what its constructor asks for outside OSGi in a context of its own: an
	 * event broker that delivers nothing (nothing here sends events) and an empty extension
	 * registry.
	 */
	public static IEclipseContext createContext(MApplication application) {
		IEclipseContext context = SERVICE_CONTEXT.createChild("application"); //$NON-NLS-1$
		context.set(MApplication.class, application);
		application.setContext(context);
		IEclipseContext modelServiceContext = context.createChild("model service"); //$NON-NLS-1$
		modelServiceContext.set(IEventBroker.class, new IEventBroker() {
			@Override
			public boolean send(String topic, Object data) {
				return false;
			}

			@Override
			public boolean post(String topic, Object data) {
				return false;
			}

			@Override
			public boolean subscribe(String topic, EventHandler eventHandler) {
				return true;
			}

			@Override
			public boolean subscribe(String topic, String filter, EventHandler eventHandler, boolean headers) {
				return true;
			}

			@Override
			public boolean unsubscribe(EventHandler eventHandler) {
				return true;
			}
		});
		modelServiceContext.set(IExtensionRegistry.class, RegistryFactory.createRegistry(null, null, null));
		context.set(EModelService.class, new ModelServiceImpl(modelServiceContext));
		return context;
	}

	/**
	 * Makes each model processor that a plugin.xml on the classpath lists and invokes its
	 * {@code @Execute} in the context. A processor that fails is logged and skipped.
	 */
	public static void runProcessors(IEclipseContext context) throws IOException {
		Enumeration<URL> pluginXmls = E4EntryPointFactory.class.getClassLoader().getResources("plugin.xml"); //$NON-NLS-1$
		while (pluginXmls.hasMoreElements()) {
			NodeList extensions;
			try (InputStream in = pluginXmls.nextElement().openStream()) {
				extensions = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
						.getElementsByTagName("extension"); //$NON-NLS-1$
			} catch (Exception e) {
				throw new IOException(e);
			}
			for (int i = 0; i < extensions.getLength(); i++) {
				Element extension = (Element) extensions.item(i);
				// Only processor elements are run; fragments under this point, which e4 merges
				// into the model, are not applied.
				if (!"org.eclipse.e4.workbench.model".equals(extension.getAttribute("point"))) { //$NON-NLS-1$ //$NON-NLS-2$
					continue;
				}
				NodeList processors = extension.getElementsByTagName("processor"); //$NON-NLS-1$
				for (int j = 0; j < processors.getLength(); j++) {
					String className = ((Element) processors.item(j)).getAttribute("class"); //$NON-NLS-1$
					try {
						Object processor = ContextInjectionFactory.make(Class.forName(className), context);
						ContextInjectionFactory.invoke(processor, Execute.class, context);
					} catch (ClassNotFoundException | RuntimeException e) {
						System.err.println("Model processor " + className + " failed:"); //$NON-NLS-1$ //$NON-NLS-2$
						e.printStackTrace();
					}
				}
			}
		}
	}

	/** The class named by bundleclass://&lt;bundle&gt;/&lt;class name&gt;, from the classpath. */
	static Class<?> loadClass(String bundleclassURI) throws ClassNotFoundException {
		// The bundle name is ignored and the class comes from this class loader; e4 loads it from
		// the named bundle.
		return Class.forName(bundleclassURI.substring(bundleclassURI.lastIndexOf('/') + 1));
	}

	/** The classpath file &lt;path&gt; of platform:/plugin/&lt;bundle&gt;/&lt;path&gt;, or null. */
	static InputStream open(String platformURI) {
		// The bundle is ignored here too: any classpath file at that path is read.
		String path = platformURI.substring(platformURI.indexOf('/', PLATFORM_PLUGIN.length()) + 1);
		return E4EntryPointFactory.class.getClassLoader().getResourceAsStream(path);
	}

}
