package com.calvetro.workflow.executer;

import com.calvetro.workflow.variables.JobVariable;

/**
 * Bash tests for BashHelper.If. Each is a self-contained "[ ... ]" so that two can be joined with or().
 */
public class BashConditions {

	/**
	 * Both sides are double-quoted, so an empty or unset value still gives a valid test instead of
	 * a bash syntax error.
	 */
	public static String notEqual(String lhsExpr, String rhs) {
		return "[ \"" + lhsExpr + "\" != \"" + rhs + "\" ]";
	}

	public static String Equal(JobVariable var, String value) {
		return "[ \"" + var.$() + "\" == \"" + value + "\" ]";
	}

	/**
	 * lhs is a bash expression, or a bare key of the running job's variable: the job's script
	 * holds it as <jobId>_<key>, and the job id is the name of its ${outputFolder}.
	 */
	public static String Equal(String lhs, String value) {
		// Text holding a "$" is used as it stands. Any other text is read at run time through
		// jobVar, so "bam" in job "job1" tests ${job1_bam}.
		return "[ \"" + (lhs.contains("$") ? lhs : "$(jobVar " + lhs + ")") + "\" == \"" + value + "\" ]";
	}

	public static String True(JobVariable checkedVar) {
		return "[ \"" + checkedVar.$() + "\" == \"true\" ]";
	}

	/**
	 * An unset value counts as false.
	 */
	public static String False(JobVariable checkedVar) {
		return "[ \"" + checkedVar.$() + "\" != \"true\" ]";
	}

	public static String emptyStr(String expr) {
		return "[ -z \"" + expr + "\" ]";
	}

	public static String notEmptyStr(JobVariable var) {
		return notEmptyStr(var.$());
	}

	public static String notEmptyStr(String expr) {
		return "[ -n \"" + expr + "\" ]";
	}

	public static String fileNotExist(String pathExpr) {
		return "[ ! -f \"" + pathExpr + "\" ]";
	}

	/**
	 * The result is two tests joined by ||. It works as an if condition but cannot go inside
	 * another "[ ]".
	 */
	public static String or(String cond1, String cond2) {
		return cond1 + " || " + cond2;
	}
}
