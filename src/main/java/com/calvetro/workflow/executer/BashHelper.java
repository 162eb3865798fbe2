package com.calvetro.workflow.executer;

import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Builders of the bash fragments that job scripts are made of. List variables are bash arrays
 * named by getBashVarName(). The fragments call trackFail, which the run script header
 * (ScriptRunner.header()) defines, and run under its "set -e -o pipefail".
 */
public class BashHelper {

	public static String st(String statement) {
		return statement + "\n";
	}

	/**
	 * Reference to the bash variable of that name: $("mergeBamIn") gives ${mergeBamIn}.
	 */
	public static String $(String bashVarName) {
		return "${" + bashVarName + "}";
	}

	/**
	 * The value is double-quoted, so $(...) and ${...} in it expand and spaces are kept.
	 */
	public static String assign(String name, String value) {
		// Value must not contain a bare double quote, because that would end the quoting early.
		return name + "=\"" + value + "\"\n";
	}

	/**
	 * With raw set the value is written unquoted, e.g. an array literal "( $a $b )".
	 */
	public static String assign(String name, String value, boolean raw) {
		return raw ? name + "=" + value + "\n" : assign(name, value);
	}

	/**
	 * On a list variable this sets element 0.
	 */
	public static String assign(JobVariable var, String value) {
		return assign(var.getBashVarName(), value);
	}

	public static String assign(FilesVariable var, String index, String value) {
		return assign(var.getBashVarName(index), value);
	}

	public static String arrayAdd(FilesVariable var, String value) {
		// The quotes keep a value that holds spaces as one array element.
		return var.getBashVarName() + "+=(\"" + value + "\")\n";
	}

	public static String strAppend(String name, String value) {
		// On a plain variable, += appends text instead of replacing the value.
		return name + "+=\"" + value + "\"\n";
	}

	/**
	 * Extension, without the dot, of the file in the bash variable of that name.
	 */
	public static String getExt(String bashVarName) {
		// Strips up to the last dot: "s1.sorted.bam" gives "bam". A name without a dot comes back
		// whole.
		return "${" + bashVarName + "##*.}";
	}

	/**
	 * File name of element index without folder and last extension, as the batchers' inputFileBaseName.
	 */
	public static String getBaseName(FilesVariable var, String index) {
		// The work runs in a command substitution, so _b does not leak into the script.
		// "/data/s1.sorted.bam" gives "s1.sorted".
		return "$(_b=\"" + var.$(index) + "\"; _b=\"${_b##*/}\"; echo \"${_b%.*}\")";
	}

	/**
	 * File name of ${bashVarExpr} without folder and without the given suffix.
	 */
	public static String getBaseName(String bashVarExpr, String suffix) {
		// "/data/s1.bam" with suffix ".bam" gives "s1". A suffix that does not match leaves the
		// name whole.
		return "$(basename \"${" + bashVarExpr + "}\" \"" + suffix + "\")";
	}

	/**
	 * The array's elements joined with sep at run time.
	 */
	public static String hlpArrAppend(JobVariable listVar, String sep) {
		// [*] joins with the first character of IFS only, so a separator ", " joins as ",". IFS is
		// set inside the substitution and does not leak.
		return "$(IFS='" + sep + "'; echo \"${" + listVar.getBashVarName() + "[*]}\")";
	}

	/**
	 * One "switch sep element" per array element at run time, e.g. " -V a -V b ".
	 */
	public static String hlpCmdSwitchAppend(JobVariable listVar, String cmdSwitch, String sep) {
		// An empty array yields only the surrounding spaces, so the switch disappears from the
		// command.
		return " $(for _e in \"${" + listVar.getBashVarName() + "[@]}\"; do printf '%s%s%s ' '" + cmdSwitch + "' '" + sep
				+ "' \"$_e\"; done) ";
	}

	public static IfBlock If(String condition) {
		return new IfBlock(condition);
	}

	/**
	 * An if block; toString() gives the bash text, which starts on a new line and ends with "fi\n".
	 */
	public static class IfBlock {
		private final String condition;
		private String thenBody;
		private String elseBody;

		IfBlock(String condition) {
			this.condition = condition;
		}

		public IfBlock Then(String body) {
			thenBody = body;
			return this;
		}

		public IfBlock Else(String body) {
			elseBody = body;
			return this;
		}

		@Override
		public String toString() {
			// The leading newline lets the block follow text that does not end in one. A second
			// Then or Else call replaces the earlier body.
			return "\nif " + condition + "; then\n" + lines(thenBody)
					+ (elseBody == null ? "" : "else\n" + lines(elseBody)) + "fi\n";
		}
	}

	/**
	 * Serial loop over the array in the current shell, so assignments in the body stay set.
	 * Sets _i, _inputFile and inputFileBaseName (name without folder and last extension). The body
	 * may be a StringBuilder (PicardHelper passes one).
	 */
	public static String Batcher_noLog(FilesVariable listVar, CharSequence body, boolean flag) {
		return loopHead(listVar) + lines(body.toString()) + "done\n";
	}

	/**
	 * Loop over the array: per element the preCommands run in the current shell, then the command
	 * runs in the background as one unit. After the loop it waits for all units and fails the
	 * run if one failed.
	 */
	public static String BatcherParallelSingleton(FilesVariable listVar, String preCommands, String command,
			String trackLabel) {
		// _pids is reset so ids from an earlier batcher are not waited for again. Each wait sits
		// before ||, so set -e does not stop the loop early and every unit is waited for. _fail
		// keeps the status of the last unit that failed.
		return "_pids=()\n" + loopHead(listVar) + lines(preCommands)
				+ Tracking.trackLog("START " + trackLabel + " : ${_inputFile}", true)
				+ "(\n" + lines(command) + ") &\n"
				+ "_pids+=($!)\n"
				+ "done\n"
				+ "_fail=0\n"
				+ "for _p in \"${_pids[@]}\"; do wait $_p || _fail=$?; done\n"
				+ "[ $_fail -eq 0 ] || trackFail \"" + trackLabel + "\" $_fail\n"
				+ Tracking.trackLog("END " + trackLabel, true);
	}

	/**
	 * Without preCommands the command runs per element in the current shell, one after the
	 * other, so array additions in it stay visible to the later steps.
	 */
	public static String BatcherParallelSingleton(FilesVariable listVar, String command, String trackLabel) {
		// There is no trackFail here: a failing command ends the run through set -e. Assignments
		// made inside the loop stay set after it.
		return loopHead(listVar)
				+ Tracking.trackLog("START " + trackLabel + " : ${_inputFile}", true)
				+ lines(command)
				+ Tracking.trackLog("END " + trackLabel, true)
				+ "done\n";
	}

	/**
	 * Runs the command in the foreground and fails the run when it fails. It runs as a background
	 * subshell that is waited for at once, so that "set -e" stays in force inside it.
	 */
	public static String command_withTrack(String trackInput, String command, String trackLabel) {
		// After wait, $? is the subshell's exit status, which trackFail then passes on.
		return Tracking.trackLog("START " + trackLabel + " : " + trackInput, true)
				+ "(\n" + lines(command) + ") & wait $! || trackFail \"" + trackLabel + "\" $?\n"
				+ Tracking.trackLog("END " + trackLabel, true);
	}

	/**
	 * Starts the command in the background and does not wait; cmdIdVarName names the bash
	 * variable holding an id for the log.
	 */
	public static String command_background_withTrack(String trackInput, String command, String cmdIdVarName,
			String trackLabel) {
		String label = trackLabel + " ${" + cmdIdVarName + "}";
		// A failure is logged, but trackFail's exit ends only the background group. The run goes
		// on, and its status does not show the failure.
		return Tracking.trackLog("START " + label + " : " + trackInput, true)
				+ "{ (\n" + lines(command) + ") || trackFail \"" + label + "\" $?; } &\n";
	}

	private static String loopHead(FilesVariable listVar) {
		// Iterating over the indices (${!arr[@]}) gives the real index in _i even when the array
		// is sparse.
		return "for _i in \"${!" + listVar.getBashVarName() + "[@]}\"; do\n"
				+ "_inputFile=\"" + listVar.$("${_i}") + "\"\n"
				+ "inputFileBaseName=\"${_inputFile##*/}\"\n"
				+ "inputFileBaseName=\"${inputFileBaseName%.*}\"\n";
	}

	/**
	 * Body text ending in a newline; an empty body becomes ":" so that bash accepts it.
	 */
	private static String lines(String body) {
		if (body == null || body.isBlank())
			return ":\n";
		return body.endsWith("\n") ? body : body + "\n";
	}
}
