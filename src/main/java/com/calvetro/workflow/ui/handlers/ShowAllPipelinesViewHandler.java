/*
 * Opens the all-pipelines view, reusing the part with PART_ID if one exists and creating it
 * otherwise, then shows and activates it.
 */
package com.calvetro.workflow.ui.handlers;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;

public class ShowAllPipelinesViewHandler {

	public static final String PART_ID = "com.calvetro.workflow.ui.AllPipelinesView";

	@Execute
	public void execute(EPartService partService) {
		MPart part = partService.findPart(PART_ID);
		if (part == null)
			part = partService.createPart(PART_ID);
		partService.showPart(part, PartState.ACTIVATE);
	}
}
