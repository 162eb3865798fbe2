package com.calvetro.workflow;

/**
 * A descriptor whose variable holds a list of values.
 */
public interface IListVariableDescriptor {

	void setCmdListMergeStrategy(CmdListMergeStrategy strategy);

	/**
	 * Only Once uses this separator, between values; the default is a comma.
	 */
	void setCmdListMergerSep(String sep);

	void setCmdListMergerQuate(String quote);
}
