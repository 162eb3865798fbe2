package com.calvetro.rap.ui;

import org.eclipse.rap.rwt.application.Application;

/**
 * Both methods do nothing, so callers may invoke them at any point in setup.
 */
public class ResourceRegisterer {

	/** This version has no custom themeable widgets, so there is nothing to register. */
	public static void registerThemeableWidgets(Application application) {
	}

	/** Images are read from the classpath where they are used, so there is nothing to register. */
	public static void registerResources(Application application) {
	}

}
