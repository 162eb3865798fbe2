/*
 * Drives VariantSeqInit.init through its login dialog on an RWT test display. Each test queues its
 * dialog actions with asyncExec, calls init, and then checks two things: the messages the dialog
 * showed and what init left in the workbench context. The helpers do the dialog work. submit,
 * loginShells and controls find the open shell by its title, walk its widget tree, fill the two
 * Text fields, fire Login and collect the feedback labels into messages. That list is shared by
 * the helpers and the asserts of one test.
 */
package com.calvetro.variantseq.rap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGproApp;
import com.calvetro.rap.ui.IGproRapApp;
import com.calvetro.users.IUsersService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.e4.core.contexts.EclipseContextFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.rap.rwt.testfixture.TestContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;

/**
 * The login lifecycle as the e4 runtime calls it. The dialog blocks in its own event loop, so each
 * answer is queued with asyncExec before init runs; the loop runs them in turn.
 */
public class VariantSeqInitTest {

	/**
	 * Supplies the RWT session that creating a Display and shells needs outside a running server.
	 */
	@Rule
	public TestContext testContext = new TestContext();

	/**
	 * Accepts only the pair demo/secret, compared case-sensitively, so "Secret" in the first test
	 * counts as a wrong password.
	 */
	private final IUsersService users = (name, password) -> "demo".equals(name) && "secret".equals(password);
	/**
	 * Holds the feedback texts gathered by submit, in the order the attempts ran. JUnit builds a
	 * new instance for each test, so every test starts with an empty list.
	 */
	private final List<String> messages = new ArrayList<>();

	@Test
	public void refusesEmptyNameAndWrongPasswordThenTakesTheUser() {
		Display display = new Display();
		IEclipseContext workbenchContext = EclipseContextFactory.create();
		// These are queued before init because init does not come back until the dialog ends. A
		// name of only a blank is the first attempt and is expected to draw "Enter a user name.".
		display.asyncExec(() -> submit(display, " ", "secret"));
		display.asyncExec(() -> submit(display, "demo", "Secret"));
		// The third attempt matches the users lambda, so the dialog can end with a login and init
		// goes on to register the application.
		display.asyncExec(() -> submit(display, "demo", "secret"));

		new VariantSeqInit().init(display, users, workbenchContext);

		// There are only two messages. After the successful login the shell's labels are disposed,
		// and submit skips disposed controls, so the third call adds nothing.
		assertEquals(Arrays.asList("Enter a user name.", "Wrong user name or password."), messages);
		assertTrue(loginShells(display).isEmpty());
		// The same GRPOApplication instance must be reachable under both interface keys as well.
		GRPOApplication app = workbenchContext.get(GRPOApplication.class);
		assertEquals("VariantSeq", app.getAppName());
		assertSame(app, workbenchContext.get(IGproApp.class));
		assertSame(app, workbenchContext.get(IGproRapApp.class));
	}

	@Test
	public void registersNothingWhenTheDialogEndsWithoutLogin() {
		Display display = new Display();
		IEclipseContext workbenchContext = EclipseContextFactory.create();
		display.asyncExec(() -> submit(display, "demo", "wrong"));
		// Disposing the login shell ends the dialog without a user, so init must put none of the
		// three keys into the context.
		display.asyncExec(() -> loginShells(display).get(0).dispose());

		new VariantSeqInit().init(display, users, workbenchContext);

		assertEquals(Arrays.asList("Wrong user name or password."), messages);
		assertNull(workbenchContext.get(GRPOApplication.class));
		assertNull(workbenchContext.get(IGproApp.class));
		assertNull(workbenchContext.get(IGproRapApp.class));
	}

	/** Fills the open login dialog, presses Login and records the message the dialog then shows. */
	private void submit(Display display, String user, String password) {
		// The fields are found by their order in a depth-first walk: the first Text is the user
		// name and the second is the password.
		List<Control> controls = controls(loginShells(display).get(0));
		List<Text> texts = new ArrayList<>();
		for (Control control : controls) {
			if (control instanceof Text) {
				texts.add((Text) control);
			}
		}
		texts.get(0).setText(user);
		texts.get(1).setText(password);
		for (Control control : controls) {
			// Firing Selection runs the Login button's listeners at once, so the dialog has
			// answered before its labels are read below.
			if (control instanceof Button && "Login".equals(((Button) control).getText())) {
				control.notifyListeners(SWT.Selection, new Event());
			}
		}
		for (Control control : controls) {
			// Empty labels and labels ending in ':' (field captions) are skipped. Any other live
			// label is taken as the dialog's feedback.
			if (!control.isDisposed() && control instanceof Label && !((Label) control).getText().isEmpty()
					&& !((Label) control).getText().endsWith(":")) {
				messages.add(((Label) control).getText());
			}
		}
	}

	/**
	 * The dialog is found by a title starting with Login, because it is created inside init and no
	 * reference to it is returned.
	 */
	private static List<Shell> loginShells(Display display) {
		List<Shell> shells = new ArrayList<>();
		for (Shell shell : display.getShells()) {
			if (shell.getText().startsWith("Login")) {
				shells.add(shell);
			}
		}
		return shells;
	}

	/**
	 * Walks depth-first, adding a parent before its children, so Text order follows the layout
	 * tree.
	 */
	private static List<Control> controls(Composite composite) {
		List<Control> controls = new ArrayList<>();
		for (Control child : composite.getChildren()) {
			controls.add(child);
			if (child instanceof Composite) {
				controls.addAll(controls((Composite) child));
			}
		}
		return controls;
	}

}
