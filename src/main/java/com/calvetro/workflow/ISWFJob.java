package com.calvetro.workflow;

import com.calvetro.utils.FilenameUtils;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the tool jobs. The constructor fills the descriptor through the hooks, in this order:
 * initJobDescriptor, createInputs, createOutputs, createOptions; then makes one variable per
 * descriptor, then calls createRules, whose rules look the variables up.
 */
public abstract class ISWFJob extends WorkflowJob {

	public ISWFJob(String jobId, String jobName) {
		this(jobId, jobName, false);
	}

	/**
	 * The flag is not read here. The hooks run inside this constructor, before any field
	 * initialisers of the subclass, so they must not rely on those fields.
	 */
	public ISWFJob(String jobId, String jobName, boolean flag) {
		super(jobId, jobName);
		initJobDescriptor();
		createInputs();
		createOutputs();
		createOptions();
		// Variables are made from the descriptors the hooks added, so this step must follow them;
		// createRules comes last because its rules look the variables up.
		createVariables();
		createRules();
	}

	protected void initJobDescriptor() {
	}

	protected abstract void createInputs();

	protected abstract void createOutputs();

	protected abstract void createOptions();

	protected abstract void createRules();

	protected static String st(String statement) {
		return BashHelper.st(statement);
	}

	/**
	 * The value is wrapped as it is, so bash still expands a dollar or backquote inside it, and a
	 * double quote in it ends the word.
	 */
	protected static String qt(String value) {
		return "\"" + value + "\"";
	}

	protected static String $(String bashVarName) {
		return BashHelper.$(bashVarName);
	}

	protected List<String> loadJobResource(String folder, String name) {
		return loadJobResource(folder, name, getClass().getClassLoader());
	}

	public String getOptionParamatersStrAs$() {
		return getOptionParamatersStrAs$(null);
	}

	/**
	 * The command-line options of the variables that have a command parameter and the given
	 * sub-program (none for null), in the order they were added. Unset and disabled variables are
	 * left out, a mapped one is kept as its value comes at run time. Values are bash references,
	 * so the string holds no double quote of its own; it starts and ends with a space, or is empty.
	 */
	public String getOptionParamatersStrAs$(String subProgName) {
		// Null and an unset sub-program both compare as "", so null selects the options of the
		// main program.
		String subProg = subProgName == null ? "" : subProgName;
		StringBuilder options = new StringBuilder();
		for (JobVariable var : getVariables()) {
			VariableDescriptor desc = var.getDescriptor();
			String param = desc.getCommandParamater();
			String varSubProg = desc.getSubProgName() == null ? "" : desc.getSubProgName();
			// && binds tighter than ||, so an empty value is skipped only when the variable is not
			// mapped.
			if (param == null || !var.isEnabled() || !varSubProg.equals(subProg)
					|| var.getValue().isEmpty() && !var.hasMapping())
				continue;
			// A checkbox emits its bare parameter, with no value after it.
			if (desc.getType() == VariableType.Checked) {
				if (var.getValue().equals("true"))
					options.append(' ').append(param);
			} else if (var.isList())
				options.append(' ').append(listOption(var, param));
			else
				options.append(' ').append(param).append(desc.getCommandParamaterSep()).append(var.$());
		}
		// Each option brings its own leading space, so a single trailing space closes the string,
		// e.g. " -a ${x} -b ".
		return options.length() == 0 ? "" : options.append(' ').toString();
	}

	/**
	 * A list expands at run time from its bash array: Repeat prints the parameter before each
	 * value, Once prints it before the first and joins the values with the merger separator. The
	 * merger quote wraps each value in the printed text.
	 */
	private static String listOption(JobVariable var, String param) {
		VariableDescriptor desc = var.getDescriptor();
		// The quote goes into a printf format and so is escaped for it. The parameter and the
		// merger separator are passed as printf arguments instead, so they need no such escaping.
		String quote = printfFormat(desc.getCmdListMergerQuate());
		String loop = "for _e in \"${" + var.getBashVarName() + "[@]}\"; do ";
		// Once: _p starts as the parameter plus its separator and becomes the merger separator
		// after the first value. With "-I", a space and "," over a and b, this prints "-I a,b".
		if (desc.getCmdListMergeStrategy() == CmdListMergeStrategy.Once)
			return "$(_p=" + sq(param + desc.getCommandParamaterSep()) + "; " + loop + "printf '%s" + quote + "%s"
					+ quote + "' \"$_p\" \"$_e\"; _p=" + sq(desc.getCmdListMergerSep()) + "; done)";
		// Repeat: with "-I" and a space over a and b, this prints " -I a -I b".
		return "$(" + loop + "printf ' %s" + printfFormat(desc.getCommandParamaterSep()) + quote + "%s" + quote + "' "
				+ sq(param) + " \"$_e\"; done)";
	}

	private static String printfFormat(String text) {
		// Backslashes are doubled first, so the backslash that the quote escape adds later is not
		// doubled again. % becomes %% for printf, and ' closes, escapes and reopens the
		// single-quoted format.
		return text.replace("\\", "\\\\").replace("%", "%%").replace("'", "'\\''");
	}

	/**
	 * Makes the Strings variable hold the base names of the files, one per file.
	 */
	protected void assginBaseName(String filesKey, String stringsKey) {
		List<String> names = new ArrayList<String>();
		// One name per file, in order, so the two lists keep the same length.
		for (String file : getVariable(filesKey).getValues())
			names.add(FilenameUtils.getBasename(file));
		getVariable(stringsKey).setValues(names);
	}

	/**
	 * False, with a message on the second variable, when the two lists differ in length. Passes
	 * when either is undeclared, disabled or mapped (its length is known only at run time).
	 */
	protected boolean validateEqualNumberOfFiles(String keyA, String keyB) {
		JobVariable varA = getVariable(keyA);
		JobVariable varB = getVariable(keyB);
		if (varA == null || varB == null || !varA.isEnabled() || !varB.isEnabled() || varA.hasMapping()
				|| varB.hasMapping())
			return true;
		int count = varA.getValues().size();
		if (varB.getValues().size() == count)
			return true;
		varB.setErrMsg("One entry is expected for each of the " + count + " entries of "
				+ varA.getDescriptor().getVariableName() + ".");
		return false;
	}
}
