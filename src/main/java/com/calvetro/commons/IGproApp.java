package com.calvetro.commons;

public interface IGproApp {

	/** Element id of the Directory menu; a module's menu goes after it when it is the first main menu. */
	String UI_DIRECTORY_MENU_ID = "com.calvetro.ui.menu.directory"; //$NON-NLS-1$

	/**
	 * URI of a bundle's icon, in the platform:/plugin form the e4 runtime resolves on the classpath.
	 */
	static String getIconURI(String bundleId, String path) {
		// Joined as given: getIconURI("a.b", "icons/x.png") gives
		// "platform:/plugin/a.b/icons/x.png", so path should not start with "/".
		return "platform:/plugin/" + bundleId + "/" + path; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
