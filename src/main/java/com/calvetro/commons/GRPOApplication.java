package com.calvetro.commons;

import com.calvetro.utils.Constants;

public class GRPOApplication implements IGproApp {

	/** The module name, read when asked, since the module sets it after creating the application. */
	public String getAppName() {
		// Always the same fixed string, whatever the module sets.
		return Constants.MODULE_ID;
	}

	public String getVersion() {
		return "1.0.0"; //$NON-NLS-1$
	}

}
