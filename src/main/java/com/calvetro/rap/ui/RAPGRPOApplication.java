package com.calvetro.rap.ui;

import com.calvetro.commons.GRPOApplication;

import org.eclipse.rap.rwt.RWT;

public class RAPGRPOApplication extends GRPOApplication implements IGproRapApp {

	/** Host and port the browser reached this server on, taken from the current request. */
	public String getServerInfo() {
		// Reads the request being served, so it only works during one. For example it gives
		// "localhost:8080".
		return RWT.getRequest().getServerName() + ":" + RWT.getRequest().getServerPort(); //$NON-NLS-1$
	}

}
