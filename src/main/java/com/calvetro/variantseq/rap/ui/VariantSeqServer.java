package com.calvetro.variantseq.rap.ui;

import com.calvetro.users.FileUsersService;
import com.calvetro.users.IUsersService;
import com.calvetro.utils.Constants;
import com.calvetro.variantseq.workflow.manager.WorkflowManagerCreationFunction;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.rap.e4.E4EntryPointFactory;
import org.eclipse.rap.rwt.application.ApplicationConfiguration;
import org.eclipse.rap.rwt.engine.RWTServlet;
import org.eclipse.rap.rwt.engine.RWTServletContextListener;

/**
 * Starts the web application: RWT with E4Application, served by Jetty at /app on the address and
 * port of the settings "variantseq.host" (default 127.0.0.1) and "variantseq.port" (default
 * 8080). It hands over what OSGi and DS would: the sign-in service reading the users file of the
 * setting "variantseq.users" (default stubs/users.properties), and the workflow manager's context
 * function under the key its component declares.
 */
public class VariantSeqServer {

	public static void main(String[] args) throws Exception {
		// Both services go into the shared context before the server starts, so they are present
		// before any session is created.
		E4EntryPointFactory.SERVICE_CONTEXT.set(IUsersService.class,
				new FileUsersService(new File(Constants.setting("variantseq.users", "stubs/users.properties")))); //$NON-NLS-1$ //$NON-NLS-2$
		// The key is a literal string, not a class reference, so it must match the fully qualified
		// interface name exactly.
		E4EntryPointFactory.SERVICE_CONTEXT.set("com.calvetro.workflow.manager.IWorkflowManager", //$NON-NLS-1$
				new WorkflowManagerCreationFunction());

		Server server = new Server(new InetSocketAddress(Constants.setting("variantseq.host", "127.0.0.1"), //$NON-NLS-1$ //$NON-NLS-2$
				Integer.parseInt(Constants.setting("variantseq.port", "8080")))); //$NON-NLS-1$ //$NON-NLS-2$
		// SESSIONS turns on HTTP sessions, which RWT uses to keep each user's UI state.
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		// RWT writes its resources (scripts, images) under this folder; the default servlet serves them.
		String resources = Files.createTempDirectory("variantseq-rwt").toString(); //$NON-NLS-1$
		context.setResourceBase(resources);
		// The resource base and the RWT root point to the same folder, so the files RWT writes
		// there are the ones DefaultServlet serves at "/".
		context.setAttribute(ApplicationConfiguration.RESOURCE_ROOT_LOCATION, resources);
		context.setInitParameter(ApplicationConfiguration.CONFIGURATION_PARAM, E4Application.class.getName());
		context.addEventListener(new RWTServletContextListener());
		context.addServlet(RWTServlet.class, "/app"); //$NON-NLS-1$
		context.addServlet(DefaultServlet.class, "/"); //$NON-NLS-1$
		server.setHandler(context);
		server.start();
		// join blocks the main thread until the server stops.
		server.join();
	}

}
