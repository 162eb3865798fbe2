package com.calvetro.rap.ui;

import com.calvetro.users.IUsersService;
import com.calvetro.utils.Constants;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Base of a module's e4 lifecycle class: a login dialog that opens before the workbench does.
 * Subclasses carry the lifecycle annotations.
 */
public class LoginLifcecycle {

	/**
	 * Set before login is called. If it is null, the title shows "null".
	 */
	protected String serverInfo;

	/**
	 * Blocks until the user has signed in. The dialog has no cancel: a wrong entry shows a
	 * message and can be tried again. Gives false only if the dialog is disposed otherwise, e.g.
	 * when the session ends.
	 */
	protected boolean login(Display d, IUsersService usersService) {
		// Opens with no parent shell, because no workbench window exists yet.
		return new LoginDialog(usersService).open() == Window.OK;
	}

	/**
	 * A dialog with only a Login button. It stays open until authentication succeeds.
	 */
	private class LoginDialog extends Dialog {

		private final IUsersService usersService;
		private Text userText;
		private Text passwordText;
		private Label messageLabel;

		LoginDialog(IUsersService usersService) {
			// The null parent makes this a top-level shell.
			super((Shell) null);
			this.usersService = usersService;
			// No SWT.CLOSE flag, so the shell has no close box.
			setShellStyle(SWT.TITLE | SWT.APPLICATION_MODAL);
			// A dialog disposed without signing in must not answer OK, the return code's default.
			setReturnCode(CANCEL);
		}

		@Override
		protected void configureShell(Shell shell) {
			super.configureShell(shell);
			// For example, "Login to <module id> on localhost:8080".
			shell.setText("Login to " + Constants.MODULE_ID + " on " + serverInfo); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			// Two columns: a label, then its field.
			area.setLayout(new GridLayout(2, false));
			new Label(area, SWT.NONE).setText("User name:"); //$NON-NLS-1$
			userText = new Text(area, SWT.BORDER);
			userText.setLayoutData(textLayout());
			new Label(area, SWT.NONE).setText("Password:"); //$NON-NLS-1$
			passwordText = new Text(area, SWT.BORDER | SWT.PASSWORD);
			passwordText.setLayoutData(textLayout());
			// Created empty, so it takes no visible space until showMessage sets its text.
			messageLabel = new Label(area, SWT.NONE);
			messageLabel.setForeground(area.getDisplay().getSystemColor(SWT.COLOR_RED));
			// Spans both columns, below the two fields.
			messageLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
			return area;
		}

		/**
		 * Each field gets a new GridData, because SWT layout data must not be shared between
		 * controls.
		 */
		private GridData textLayout() {
			GridData layout = new GridData(SWT.FILL, SWT.CENTER, true, false);
			// Width in pixels.
			layout.widthHint = 250;
			return layout;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			// The only button, and the default one, so Enter submits.
			createButton(parent, IDialogConstants.OK_ID, "Login", true); //$NON-NLS-1$
		}

		@Override
		protected void okPressed() {
			// The user name is trimmed, and an empty name never reaches the service. The password
			// is passed exactly as typed.
			String user = userText.getText().trim();
			if (user.isEmpty()) {
				showMessage("Enter a user name."); //$NON-NLS-1$
			} else if (!usersService.authenticate(user, passwordText.getText())) {
				// The user name is kept and only the password is cleared, so the user can retype
				// it.
				showMessage("Wrong user name or password."); //$NON-NLS-1$
				passwordText.setText(""); //$NON-NLS-1$
			} else {
				// Only this branch closes the dialog, with the return code set to OK.
				super.okPressed();
			}
		}

		private void showMessage(String message) {
			messageLabel.setText(message);
			// Relays out the whole shell so the label grows to fit the new text.
			getShell().layout(true, true);
		}

		/** Closing the dialog without signing in is not offered. */
		@Override
		protected void handleShellCloseEvent() {
		}

	}

}
