/*
 * E4 lifecycle hook that runs once the workbench context exists. It reads server info, sets the
 * module identifier and asks the user to log in. Only after a successful login is one application
 * object put into the context under three types.
 */
package com.calvetro.variantseq.rap.ui;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGproApp;
import com.calvetro.rap.ui.IGproRapApp;
import com.calvetro.rap.ui.LoginLifcecycle;
import com.calvetro.rap.ui.RAPGRPOApplication;
import com.calvetro.users.IUsersService;
import com.calvetro.utils.Constants;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.workbench.lifecycle.PostContextCreate;
import org.eclipse.swt.widgets.Display;

public class VariantSeqInit extends LoginLifcecycle {

	@PostContextCreate
	public void init(Display d, IUsersService usersService, IEclipseContext workbenchContext) {
		RAPGRPOApplication rapApp = new RAPGRPOApplication();
		serverInfo = rapApp.getServerInfo();
		Constants.MODULE_ID = "VariantSeq";
		// If login fails, none of the three types is set in the context.
		if (login(d, usersService)) {
			workbenchContext.set(GRPOApplication.class, rapApp);
			workbenchContext.set(IGproApp.class, rapApp);
			workbenchContext.set(IGproRapApp.class, rapApp);
		}
	}
	
}
