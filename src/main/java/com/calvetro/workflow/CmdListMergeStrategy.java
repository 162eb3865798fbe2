package com.calvetro.workflow;

/**
 * How a list variable reaches the command line: Repeat gives "param v1 param v2", Once gives
 * "param v1&lt;sep&gt;v2".
 */
public enum CmdListMergeStrategy {
	/**
	 * Repeat is the descriptor default; Once needs a merger separator.
	 */
	Repeat, Once
}
