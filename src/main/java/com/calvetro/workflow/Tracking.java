package com.calvetro.workflow;

/**
 * Bash statements that write a time-stamped line to the run log. The message sits in double
 * quotes, so shell variables in it ($_inputFile, ${refDictFileName}) expand at run time.
 */
public class Tracking {

	/**
	 * With newline set the statement ends with "\n", so another statement may follow directly.
	 */
	public static String trackLog(String msg, boolean newline) {
		// The single quotes keep the date format one word. The message must hold no unescaped
		// double quote, or it closes the echo string early.
		return "echo \"[$(date '+%F %T')] " + msg + "\"" + (newline ? "\n" : "");
	}

	/**
	 * Warning line; callers append the newline themselves.
	 */
	public static String trackLogWarning(String msg) {
		return trackLog("WARNING: " + msg, false);
	}
}
