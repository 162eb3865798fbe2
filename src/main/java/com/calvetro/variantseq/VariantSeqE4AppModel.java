/*
 * Adjusts the e4 application model at startup: it gives the jobs view descriptor an icon, titles
 * the main window with the application name and version, and inserts a protocols menu into the
 * main menu. That menu holds a "Pipeline Mode" item bound to an existing command and a "Step by
 * Step Mode" submenu whose item runs the jobs view command with a toolbox parameter. Everything is
 * looked up by element ID, so the window, commands and descriptor must already be in the model
 * when this runs.
 */
package com.calvetro.variantseq;

import com.calvetro.commons.GRPOApplication;
import com.calvetro.commons.IGproApp;

import java.util.Collections;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.commands.MCommand;
import org.eclipse.e4.ui.model.application.commands.MCommandsFactory;
import org.eclipse.e4.ui.model.application.commands.MParameter;
import org.eclipse.e4.ui.model.application.descriptor.basic.MPartDescriptor;
import org.eclipse.e4.ui.model.application.ui.basic.MTrimmedWindow;
import org.eclipse.e4.ui.model.application.ui.menu.MHandledMenuItem;
import org.eclipse.e4.ui.model.application.ui.menu.MMenu;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuElement;
import org.eclipse.e4.ui.model.application.ui.menu.MMenuFactory;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

public class VariantSeqE4AppModel {
	
	@Execute
    public void init( 
    		MApplication application,
    		EModelService modelSer,
    		GRPOApplication app) {
    	// Jobs view part icon
    	for(MPartDescriptor x:application.getDescriptors()) {
    		// Every descriptor is visited; only the one with the jobs view ID gets the icon from
    		// this bundle, and all others keep theirs.
    		if(x.getElementId()
    				.equals("com.calvetro.workflow.ui.JobsView") ) {
    			x.setIconURI(IGproApp.getIconURI(Activator.BUNDLE_ID, "icons/16x16.png"));
    			
    		}
    	}
    	//Main Window title 
    	MTrimmedWindow window=
    			(MTrimmedWindow) modelSer.find("com.calvetro.ui.main.window", application);
    	window.setLabel(app.getAppName() + " " + app.getVersion());
    	
    	//Main menu
		MMenu mainMenu = window.getMainMenu();
		// Assumes the main menu has at least one child; an empty menu throws
		// IndexOutOfBoundsException here.
		MMenuElement firstMenu = mainMenu.getChildren().get(0);
		
		// Index 0 puts the protocols menu first; if the first menu is the directory menu the index
		// becomes 1, giving Directory, VariantSeq Protocols, then the remaining menus.
		int menuIndx = 0;
		// check if first menu is the Directory Menu
		// to add protocolsMenu after Directory Menu
		if(firstMenu.getElementId().equals(IGproApp.UI_DIRECTORY_MENU_ID)) {
			menuIndx = 1;
		}
		
		// create VariantSeq protocols menu
		MMenu protocolsMenu = MMenuFactory.INSTANCE.createMenu();
		protocolsMenu.setLabel("VariantSeq Protocols");
		protocolsMenu.setElementId("VariantSeq.protocols");
		// add to main menu
		mainMenu.getChildren().add(menuIndx, protocolsMenu);
		
		// create and add Pipeline Mode menu item
		MHandledMenuItem showAllPipelinesItem = MMenuFactory.INSTANCE.createHandledMenuItem();
		showAllPipelinesItem.setLabel("Pipeline Mode");
		// findElements searches the whole model for the ID and get(0) takes the first match,
		// throwing if the command is absent.
		MCommand mCommand = (MCommand)modelSer.findElements(
				application,
				"com.calvetro.workflow.ui.command.show.AllPipelinesView",
				MCommand.class,
				Collections.EMPTY_LIST)
				.get(0);
		showAllPipelinesItem.setCommand(mCommand);
		protocolsMenu.getChildren().add(showAllPipelinesItem);
		
		
		// create and add step by step mode menu
		MMenu menuItemStepByStepMode = MMenuFactory.INSTANCE.createMenu();
		menuItemStepByStepMode.setLabel("Step by Step Mode");
		protocolsMenu.getChildren().add(menuItemStepByStepMode);
		

		MHandledMenuItem protocalAItem = MMenuFactory.INSTANCE.createHandledMenuItem();
		protocalAItem.setLabel("SNP/Indels");
		MCommand cmd = application.getCommand("com.calvetro.workflow.ui.command.show.JobsView");
		protocalAItem.setCommand(cmd);
        // The parameter name is the jobs view command's parameter key, and its value "SNP/Indels"
        // is the toolbox ID passed along when the item runs.
        MParameter parameter = MCommandsFactory.INSTANCE.createParameter();
        parameter.setName("com.calvetro.workflow.ui.command.show.JobsView.ToolboxId");
        parameter.setValue("SNP/Indels");
        protocalAItem.getParameters().add(parameter);
		
		menuItemStepByStepMode.getChildren().add(protocalAItem);
		
		
	}

}
