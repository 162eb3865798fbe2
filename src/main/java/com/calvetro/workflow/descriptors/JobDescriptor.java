package com.calvetro.workflow.descriptors;

import java.util.ArrayList;
import java.util.List;

/**
 * What a job shows and declares: description, references, and its variable descriptors in the
 * order they were added.
 */
public class JobDescriptor {

	private String desc;
	private String ref;
	private String toolGroup;
	private List<VariableDescriptor> variables = new ArrayList<VariableDescriptor>();
	private List<Publication> publications = new ArrayList<Publication>();
	private List<JobLink> links = new ArrayList<JobLink>();
	private List<CLIToolInfo> cliTools = new ArrayList<CLIToolInfo>();

	/**
	 * An "auto" key is reused by many options of one job, so it is replaced here by a key unique
	 * in the job that is also a bash identifier (auto_&lt;position&gt;).
	 */
	public void addVariable(VariableDescriptor variable) {
		// The position counts all descriptors added so far. For example, an "auto" descriptor
		// added when two descriptors are already present becomes auto_2.
		if ("auto".equals(variable.key))
			variable.key = "auto_" + variables.size();
		variables.add(variable);
	}

	public List<VariableDescriptor> getVariables() {
		return variables;
	}

	/**
	 * The most recently added descriptor with this command parameter, or null.
	 */
	public VariableDescriptor getVariableDescByCMDSwitch(String cmdSwitch) {
		// Searches backwards, so a later descriptor with the same switch hides an earlier one.
		// cmdSwitch must not be null.
		for (int i = variables.size() - 1; i >= 0; i--) {
			if (cmdSwitch.equals(variables.get(i).getCommandParamater()))
				return variables.get(i);
		}
		return null;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public void setToolGroup(String toolGroup) {
		this.toolGroup = toolGroup;
	}

	public void addPublication(Publication publication) {
		publications.add(publication);
	}

	public void addLink(JobLink link) {
		links.add(link);
	}

	public void addCLITool(CLIToolInfo tool) {
		cliTools.add(tool);
	}

	/**
	 * A command-line program a job runs.
	 */
	public static class CLIToolInfo {

		private String id;
		private String name;
		private String baseCLI;
		private String baseCLISubtool;

		/**
		 * The setters return this, so a tool can be described in one chained expression.
		 */
		public CLIToolInfo setId(String id) {
			this.id = id;
			return this;
		}

		public CLIToolInfo setName(String name) {
			this.name = name;
			return this;
		}

		public CLIToolInfo setBaseCLI(String baseCLI) {
			this.baseCLI = baseCLI;
			return this;
		}

		public CLIToolInfo setBaseCLISubtool(String baseCLISubtool) {
			this.baseCLISubtool = baseCLISubtool;
			return this;
		}
	}
}
