package org.eclipse.rap.e4;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Optional;

import org.eclipse.e4.core.contexts.ContextInjectionFactory;
import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.advanced.MPerspective;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MBasicFactory;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartStack;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.IPartListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;

/**
 * Part of the plain-JVM stand-in for RAP e4: the part service of a window. It creates parts from
 * the application's part descriptors, finds them in the window and shows them as tabs of the
 * window's first part stack. A shown part gets a child context of the window context holding
 * MPart and the tab's Composite, and its contribution class is made there with
 * ContextInjectionFactory.make; a class that cannot be made is logged and its tab stays empty.
 * Closing a tab removes the part and disposes its context. Members the project does not use throw
 * UnsupportedOperationException.
 */
class PartService implements EPartService {

	private final MWindow window;
	private final IEclipseContext windowContext;
	private final MPartStack stack;

	PartService(MWindow window, IEclipseContext windowContext) {
		this.window = window;
		this.windowContext = windowContext;
		stack = windowContext.get(EModelService.class).findElements(window, null, MPartStack.class).get(0);
	}

	@Override
	public MPart createPart(String id) {
		MPartDescriptor descriptor = windowContext.get(EModelService.class).getPartDescriptor(id);
		if (descriptor == null) {
			return null;
		}
		// Only the label, icon, contribution URI and closeable flag are copied from the
		// descriptor, while the e4 part service also copies the descriptor's tags, handlers and
		// other settings.
		MPart part = MBasicFactory.INSTANCE.createPart();
		part.setElementId(id);
		part.setLabel(descriptor.getLabel());
		part.setIconURI(descriptor.getIconURI());
		part.setContributionURI(descriptor.getContributionURI());
		part.setCloseable(descriptor.isCloseable());
		return part;
	}

	@Override
	public MPart findPart(String id) {
		MUIElement element = windowContext.get(EModelService.class).find(id, window);
		return element instanceof MPart ? (MPart) element : null;
	}

	@Override
	public MPart showPart(String id, PartState partState) {
		MPart part = findPart(id);
		if (part == null) {
			part = createPart(id);
		}
		return part == null ? null : showPart(part, partState);
	}

	@Override
	public MPart showPart(MPart part, PartState partState) {
		if (part.getParent() == null) {
			// A new part always goes into the window's first part stack, whereas e4 picks the
			// container from the descriptor's category when it can.
			stack.getChildren().add(part);
		}
		CTabFolder folder = (CTabFolder) stack.getWidget();
		if (part.getWidget() == null) {
			render(part, folder);
		}
		// ACTIVATE and VISIBLE both just select the tab here, while in e4 ACTIVATE also makes the
		// part the active part.
		if (partState != PartState.CREATE) {
			stack.setSelectedElement(part);
			for (CTabItem item : folder.getItems()) {
				if (item.getData() == part) {
					folder.setSelection(item);
				}
			}
		}
		return part;
	}

	private void render(MPart part, CTabFolder folder) {
		CTabItem item = new CTabItem(folder, part.isCloseable() ? SWT.CLOSE : SWT.NONE);
		item.setText(part.getLocalizedLabel());
		item.setData(part);
		Image icon = image(part.getIconURI(), folder);
		item.setImage(icon);
		Composite composite = new Composite(folder, SWT.NONE);
		composite.setLayout(new FillLayout());
		item.setControl(composite);
		part.setWidget(composite);
		IEclipseContext context = windowContext.createChild(part.getElementId());
		context.set(MPart.class, part);
		context.set(Composite.class, composite);
		part.setContext(context);
		item.addDisposeListener(event -> {
			stack.getChildren().remove(part);
			part.setObject(null);
			part.setWidget(null);
			part.setContext(null);
			context.dispose();
			composite.dispose();
			if (icon != null) {
				icon.dispose();
			}
		});
		try {
			part.setObject(ContextInjectionFactory.make(E4EntryPointFactory.loadClass(part.getContributionURI()), context));
		} catch (ClassNotFoundException | RuntimeException e) {
			System.err.println("Part " + part.getContributionURI() + " failed:"); //$NON-NLS-1$ //$NON-NLS-2$
			e.printStackTrace();
		}
		composite.layout();
	}

	private static Image image(String iconURI, CTabFolder folder) {
		if (iconURI == null) {
			return null;
		}
		try (InputStream in = E4EntryPointFactory.open(iconURI)) {
			return in == null ? null : new Image(folder.getDisplay(), in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	@Override
	public void addPartListener(IPartListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void removePartListener(IPartListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void activate(MPart part) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void activate(MPart part, boolean requiresFocus) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void requestActivation() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void bringToTop(MPart part) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<MPart> getParts() {
		throw new UnsupportedOperationException();
	}

	@Override
	public MPart getActivePart() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPartVisible(MPart part) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MPlaceholder createSharedPart(String id) {
		throw new UnsupportedOperationException();
	}

	@Override
	public MPlaceholder createSharedPart(String id, boolean force) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void hidePart(MPart part) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void hidePart(MPart part, boolean force) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Collection<MPart> getDirtyParts() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean savePart(MPart part, boolean confirm) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean saveAll(boolean confirm) {
		throw new UnsupportedOperationException();
	}

	@Override
	public void switchPerspective(MPerspective perspective) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Optional<MPerspective> switchPerspective(String perspectiveId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isPartOrPlaceholderInPerspective(String elementId, MPerspective perspective) {
		throw new UnsupportedOperationException();
	}

}
