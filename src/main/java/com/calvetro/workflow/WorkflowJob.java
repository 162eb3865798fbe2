package com.calvetro.workflow;

import com.calvetro.workflow.VariablesRule.Action;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.variables.FileVariable;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.FolderVariable;
import com.calvetro.workflow.variables.JobVariable;
import com.calvetro.workflow.variables.StringsJobVariable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A task of a workflow: its descriptor, one variable per variable descriptor, the rules between
 * them, and its part of the run script.
 */
public abstract class WorkflowJob {

	private String id;
	private final String name;
	/**
	 * Filled by the hooks of the subclass before the variables are made from it.
	 */
	protected JobDescriptor jobDesc = new JobDescriptor();
	private final List<JobVariable> variables = new ArrayList<JobVariable>();
	private final List<VariablesRule> rules = new ArrayList<VariablesRule>();

	protected WorkflowJob(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	/**
	 * A template may hold one job class under two task ids; the bash names follow the id.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public JobDescriptor getJobDescriptor() {
		return jobDesc;
	}

	public List<JobVariable> getVariables() {
		return variables;
	}

	/**
	 * The variables follow the descriptor order, which fixes the order of the options and of the
	 * script assignments. Types without a class of their own get a plain JobVariable.
	 */
	void createVariables() {
		for (VariableDescriptor desc : jobDesc.getVariables()) {
			switch (desc.getType()) {
			case File:
				variables.add(new FileVariable(this, desc));
				break;
			case Files:
				variables.add(new FilesVariable(this, desc));
				break;
			case Folder:
				variables.add(new FolderVariable(this, desc));
				break;
			case Strings:
				variables.add(new StringsJobVariable(this, desc));
				break;
			default:
				variables.add(new JobVariable(this, desc));
			}
		}
	}

	/**
	 * Null when the job declares no such variable.
	 */
	public JobVariable getVariable(String key) {
		for (JobVariable var : variables) {
			if (var.getKey().equals(key))
				return var;
		}
		return null;
	}

	/**
	 * The variable of the most recently added descriptor with this switch, or null.
	 */
	public JobVariable getVariableByCMDSwitch(String cmdSwitch) {
		// Compared by identity, to find the variable built from that very descriptor.
		VariableDescriptor desc = jobDesc.getVariableDescByCMDSwitch(cmdSwitch);
		for (JobVariable var : variables) {
			if (var.getDescriptor() == desc)
				return var;
		}
		return null;
	}

	/**
	 * Never null: "" for an unset value or an undeclared key.
	 */
	public String getValue(String key) {
		JobVariable var = getVariable(key);
		return var == null ? "" : var.getValue();
	}

	/**
	 * Sets a design-time value (for a list, one value per line) as an edit would.
	 */
	public void setValue(String key, String value) {
		JobVariable var = getVariable(key);
		// The key must be declared here, unlike for getValue, or this throws a
		// NullPointerException.
		var.setValue(value);
		// Goes through the same path as an edit, so that the rules are re-applied.
		notifyVarValueChanged(var.getKey(), value);
	}

	public void setValueByCMDSwitch(String cmdSwitch, String value) {
		// An unknown switch throws, because the lookup returns null.
		setValue(getVariableByCMDSwitch(cmdSwitch).getKey(), value);
	}

	/**
	 * Marks a variable whose value another job's variable gives at run time.
	 */
	public void setMapping(String key, boolean mapped) {
		getVariable(key).setMapping(mapped);
	}

	/**
	 * Called after a value is edited, with the stored key instance. Stores the value if it was not
	 * yet and re-applies the rules.
	 */
	public boolean notifyVarValueChanged(String varKey, String value) {
		JobVariable var = getVariable(varKey);
		// A null value only re-applies the rules and leaves the stored value as it is.
		if (value != null && !value.equals(var.getValue()))
			var.setValue(value);
		applyRules(var);
		return true;
	}

	void addRule(VariablesRule rule) {
		rules.add(rule);
		// The rule is applied at once, so its target reflects the rule from the moment it is
		// created.
		applyRules(rule.source);
	}

	void applyRules(JobVariable changed) {
		for (VariablesRule rule : rules) {
			// Reset rules run first, so the Enable rules below see the values already cleared.
			if (rule.action == Action.Reset && rule.source == changed && rule.holds())
				rule.target.setValue("");
		}
		// A target with no holding rule and no reversible rule keeps its current enabled state.
		// With one reversible rule among several and none holding, the target is disabled.
		for (JobVariable var : variables) {
			boolean holds = false;
			boolean reverse = false;
			for (VariablesRule rule : rules) {
				if (rule.action == Action.Enable && rule.target == var) {
					holds |= rule.holds();
					reverse |= rule.reverse;
				}
			}
			if (holds)
				var.setEnabled(true);
			else if (reverse)
				var.setEnabled(false);
		}
	}

	/**
	 * Fills each variable's error message; false if any has one.
	 */
	public boolean isValid() {
		boolean valid = true;
		for (JobVariable var : variables)
			valid &= var.validate();
		return valid;
	}

	/**
	 * This job's part of a run script, without the common header: its folders, each variable as
	 * &lt;id&gt;_&lt;key&gt;, then the job's commands. Outputs, internal and disabled variables
	 * start empty; mapped variables are assigned by the workflow before the job.
	 */
	public String getScript() {
		StringBuilder builder = new StringBuilder();
		builder.append("outputFolder=\"${runFolder}/" + id + "\"\n");
		builder.append("tmpFolder=\"${outputFolder}/tmp\"\n");
		builder.append("mkdir -p \"${outputFolder}\" \"${tmpFolder}\"\n");
		for (JobVariable var : variables) {
			// The workflow assigns mapped variables before this script, and an assignment here
			// would overwrite that value.
			if (var.hasMapping())
				continue;
			VariableRole role = var.getDescriptor().getRole();
			List<String> values = new ArrayList<String>();
			// Outputs and internal variables start empty, for the commands to fill.
			if (var.isEnabled() && role != VariableRole.Output && role != VariableRole.Internal)
				values = var.getValues();
			builder.append(var.getBashVarName()).append('=');
			if (var.isList()) {
				builder.append('(');
				for (String value : values)
					builder.append(' ').append(sq(value));
				builder.append(" )");
			} else
				builder.append(sq(values.isEmpty() ? "" : values.get(0)));
			builder.append('\n');
		}
		generateCommand(builder);
		// The next job's lines must start on a new line, even when the command does not end with
		// one. The folder lines mean the builder is never empty here.
		if (builder.charAt(builder.length() - 1) != '\n')
			builder.append('\n');
		return builder.toString();
	}

	/**
	 * Appends the job's bash commands; a job that runs nothing keeps this empty default.
	 */
	protected void generateCommand(StringBuilder builder) {
	}

	static String sq(String value) {
		// Closes the quote, adds an escaped quote and reopens, so a'b becomes 'a'\''b'.
		return "'" + value.replace("'", "'\\''") + "'";
	}

	/**
	 * The lines of the classpath resource &lt;folder&gt;/&lt;name&gt;; empty if there is none.
	 */
	public static List<String> loadJobResource(String folder, String name, ClassLoader cl) {
		List<String> lines = new ArrayList<String>();
		// The name is resolved from the classpath root, with / as the separator.
		InputStream in = cl.getResourceAsStream(folder + "/" + name);
		if (in == null)
			return lines;
		// Try-with-resources closes the stream even when reading fails.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null)
				lines.add(line);
		} catch (IOException ex) {
			// what was read so far is kept
		}
		return lines;
	}
}
