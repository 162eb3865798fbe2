package com.calvetro.workflow.ui.handlers;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.e4.ui.workbench.modeling.EPartService.PartState;

/**
 * Shows the jobs view of the toolbox the command parameter names (a key of
 * JobsCatalog.toolboxPerApp): one part per toolbox, made from the JobsView descriptor, which reads
 * the toolbox id from the part's transient data.
 */
public class ShowJobsViewHandler {

	public static final String PART_ID = "com.calvetro.workflow.ui.JobsView";
	public static final String TOOLBOX_ID = "com.calvetro.workflow.ui.command.show.JobsView.ToolboxId";

	@Execute
	public void execute(EPartService partService, @Named(TOOLBOX_ID) String toolboxId) {
		// One element id per toolbox, so each toolbox gets its own part and a repeated command
		// brings back the same one.
		String partId = PART_ID + ":" + toolboxId;
		MPart part = partService.findPart(partId);
		if (part == null) {
			part = partService.createPart(PART_ID);
			part.setElementId(partId);
			// The descriptor's label followed by the toolbox id.
			part.setLabel(part.getLabel() + " - " + toolboxId);
			// Put before showPart, so JobsView finds the id when it is created.
			part.getTransientData().put(TOOLBOX_ID, toolboxId);
		}
		partService.showPart(part, PartState.ACTIVATE);
	}
}
