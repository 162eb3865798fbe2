/*
 * Loads the RAP application model from the plugin, runs its registered model processors with a
 * GRPOApplication in the context, then checks the processed model: the main window's label, the
 * layout and labels of the first menu, that each item's command has a handler and carries the
 * toolbox parameter, and the jobs view's icon.
 */
package com.calvetro.variantseq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.utils.Constants;

import java.io.IOException;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MCommand;
import org.eclipse.e4.ui.model.application.commands.MHandler;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.rap.e4.E4EntryPointFactory;
import org.junit.Test;

/** The model processor, found through plugin.xml, run on the shipped Application.e4xmi. */
public class VariantSeqE4AppModelTest {

	@Test
	public void titlesTheWindowAndAddsTheProtocolsMenu() throws IOException {
		// Assigned before the processors run; the window title expected below begins with this
		// value.
		Constants.MODULE_ID = "VariantSeq";
		MApplication application = E4EntryPointFactory
				.loadModel("platform:/plugin/com.calvetro.variantseq.rap.ui/Application.e4xmi");
		IEclipseContext context = E4EntryPointFactory.createContext(application);
		// Placed in the context before runProcessors so the processors can obtain it from there.
		context.set(GRPOApplication.class, new GRPOApplication());

		E4EntryPointFactory.runProcessors(context);

		MTrimmedWindow window = (MTrimmedWindow) context.get(EModelService.class).find("com.calvetro.ui.main.window",
				application);
		assertEquals("VariantSeq 1.0.0", window.getLabel());
		// Positions are fixed: the protocols menu must be the main menu's first child, pipeline
		// mode its first item and the step-by-step submenu its second.
		MMenu protocols = (MMenu) window.getMainMenu().getChildren().get(0);
		assertEquals("VariantSeq Protocols", protocols.getLabel());
		MHandledMenuItem pipelineMode = (MHandledMenuItem) protocols.getChildren().get(0);
		assertEquals("Pipeline Mode", pipelineMode.getLabel());
		assertHandled(application, pipelineMode, "com.calvetro.workflow.ui.command.show.AllPipelinesView");
		MMenu stepByStep = (MMenu) protocols.getChildren().get(1);
		assertEquals("Step by Step Mode", stepByStep.getLabel());
		MHandledMenuItem snpIndels = (MHandledMenuItem) stepByStep.getChildren().get(0);
		assertEquals("SNP/Indels", snpIndels.getLabel());
		assertHandled(application, snpIndels, "com.calvetro.workflow.ui.command.show.JobsView");
		assertEquals("com.calvetro.workflow.ui.command.show.JobsView.ToolboxId",
				snpIndels.getParameters().get(0).getName());
		assertEquals("SNP/Indels", snpIndels.getParameters().get(0).getValue());
		// The item parameter's name must be the element id of the command's first declared
		// parameter.
		assertEquals(snpIndels.getParameters().get(0).getName(),
				snpIndels.getCommand().getParameters().get(0).getElementId());

		MPartDescriptor jobsView = context.get(EModelService.class).getPartDescriptor("com.calvetro.workflow.ui.JobsView");
		assertEquals("platform:/plugin/com.calvetro.variantseq.plugin/icons/16x16.png", jobsView.getIconURI());
		// Besides the URI, the icon file itself must be found on the test class path.
		assertNotNull(getClass().getClassLoader().getResource("icons/16x16.png"));
	}

	private static void assertHandled(MApplication application, MHandledMenuItem item, String commandId) {
		MCommand command = item.getCommand();
		assertEquals(commandId, command.getElementId());
		boolean handled = false;
		for (MHandler handler : application.getHandlers()) {
			// Handlers match by object identity, not by id, and the loop checks every handler
			// without stopping early.
			handled |= handler.getCommand() == command;
		}
		assertTrue(commandId + " has no handler", handled);
	}

}
