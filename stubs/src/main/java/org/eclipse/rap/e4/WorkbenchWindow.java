package org.eclipse.rap.e4;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MHandler;
import org.eclipse.e4.ui.model.application.commands.MParameter;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.model.application.ui.basic.MWindowElement;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

/**
 * Part of the plain-JVM stand-in for RAP e4: renders a window of the application model as a
 * maximized Shell titled with the window's label, its main menu as the menu bar (menus and
 * handled menu items; invisible elements skipped) and its part stacks as tab folders. The
 * window context holds MWindow, Shell and EPartService (PartService). A handled menu item runs
 * its command's handler: made once with ContextInjectionFactory.make in the window context, its
 * {@code @Execute} invoked in a child context holding each item parameter under its name. A
 * handler that cannot be made or fails is logged and the window goes on.
 */
class WorkbenchWindow {

	private final MApplication application;
	private final IEclipseContext context;
	private final Shell shell;

	WorkbenchWindow(MApplication application, MWindow window, IEclipseContext parent) {
		this.application = application;
		context = parent.createChild(window.getElementId());
		context.set(MWindow.class, window);
		window.setContext(context);
		shell = new Shell(parent.get(Display.class), SWT.TITLE);
		shell.setText(window.getLocalizedLabel());
		shell.setLayout(new FillLayout());
		context.set(Shell.class, shell);
		window.setWidget(shell);
		if (window.getMainMenu() != null) {
			Menu menuBar = new Menu(shell, SWT.BAR);
			fillMenu(menuBar, window.getMainMenu());
			shell.setMenuBar(menuBar);
		}
		for (MWindowElement element : window.getChildren()) {
			if (element instanceof MPartStack) {
				element.setWidget(new CTabFolder(shell, SWT.BORDER));
			}
		}
		context.set(EPartService.class, new PartService(window, context));
		shell.setMaximized(true);
		shell.open();
	}

	Shell getShell() {
		return shell;
	}

	private void fillMenu(Menu menu, MMenu model) {
		for (MMenuElement element : model.getChildren()) {
			if (!element.isToBeRendered() || !element.isVisible()) {
				continue;
			}
			if (element instanceof MMenu) {
				MenuItem item = new MenuItem(menu, SWT.CASCADE);
				item.setText(element.getLocalizedLabel());
				Menu subMenu = new Menu(shell, SWT.DROP_DOWN);
				fillMenu(subMenu, (MMenu) element);
				item.setMenu(subMenu);
			} else if (element instanceof MHandledMenuItem) {
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				item.setText(element.getLocalizedLabel());
				item.addListener(SWT.Selection, event -> execute((MHandledMenuItem) element));
			}
		}
	}

	private void execute(MHandledMenuItem item) {
		// Only the application's handlers are searched; e4 also finds handlers of windows and
		// parts.
		for (MHandler handler : application.getHandlers()) {
			if (item.getCommand() == null || handler.getCommand() != item.getCommand()) {
				continue;
			}
			try {
				if (handler.getObject() == null) {
					handler.setObject(ContextInjectionFactory.make(
							E4EntryPointFactory.loadClass(handler.getContributionURI()), context));
				}
				IEclipseContext executionContext = context.createChild("execution"); //$NON-NLS-1$
				for (MParameter parameter : item.getParameters()) {
					executionContext.set(parameter.getName(), parameter.getValue());
				}
				try {
					// @CanExecute is never asked, so an item always runs; e4 runs @Execute only
					// when @CanExecute allows it.
					ContextInjectionFactory.invoke(handler.getObject(), Execute.class, executionContext);
				} finally {
					executionContext.dispose();
				}
			} catch (ClassNotFoundException | RuntimeException e) {
				System.err.println("Handler " + handler.getContributionURI() + " failed:"); //$NON-NLS-1$ //$NON-NLS-2$
				e.printStackTrace();
			}
			return;
		}
		System.err.println("No handler for the menu item " + item.getLabel()); //$NON-NLS-1$
	}

}
