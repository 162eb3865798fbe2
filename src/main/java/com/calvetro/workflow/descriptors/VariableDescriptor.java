/*
 * Holds what a job declares about one variable: identity, display texts, how it maps to a
 * command-line parameter, and list-merging settings. createDescriptorFor picks the subclass from
 * the type, then sets key, type and role, which have no setters afterwards; the typed factories
 * only cast its result. Every other field is filled through setters after creation and starts from
 * the defaults declared below.
 */
package com.calvetro.workflow.descriptors;

import com.calvetro.workflow.CmdListMergeStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * Describes one variable of a job: its key, kind, role, labels and how it reaches the command
 * line. Obtained from the static factories, which return the subclass the type calls for.
 */
public class VariableDescriptor {

	public enum VariableType {
		File, Files, Folder, String, Strings, Int, Double, Checked, SelectionList, MultiSelectionList
	}

	public enum VariableRole {
		Input, Output, Option, Internal
	}

	/**
	 * Package-private with no setter, so JobDescriptor.addVariable can rename an "auto" key to
	 * auto_<position> while callers outside the package only read it.
	 */
	String key;
	private VariableType type;
	private VariableRole role;
	/**
	 * Public and written directly, with no accessor; false unless set.
	 */
	public boolean isRequired = false;
	private String variableName;
	private String helpMsg;
	private String shortHelpMsg;
	private String commandParamater;
	private String commandParamaterAlt;
	/**
	 * Separator defaults to a single space.
	 */
	private String commandParamaterSep = " ";
	private String variableGroup;
	private String subProgName;
	/**
	 * Starts empty rather than null, so getDefaultValue never returns null unless a null is set.
	 */
	private String defaultValue = "";
	private String recommendedValue;
	private boolean isFileName = false;
	private List<String> acceptedFileFormats = new ArrayList<String>();
	/**
	 * List-merging defaults, used by the list kinds: strategy Repeat, separator "," and an empty
	 * quote string.
	 */
	private CmdListMergeStrategy cmdListMergeStrategy = CmdListMergeStrategy.Repeat;
	private String cmdListMergerSep = ",";
	private String cmdListMergerQuate = "";

	/**
	 * Protected, so code outside this package and its subclasses obtains descriptors only through
	 * the factories, which fill key, type and role.
	 */
	protected VariableDescriptor() {
	}

	/**
	 * The switch throws NullPointerException on a null type. File, Folder and String have no
	 * subclass and take the default branch, so ("in", File, Input) yields a plain
	 * VariableDescriptor whose type is File.
	 */
	public static VariableDescriptor createDescriptorFor(String key, VariableType type, VariableRole role) {
		VariableDescriptor desc;
		switch (type) {
		case SelectionList:
			desc = new SelectionListVariableDescriptor();
			break;
		case MultiSelectionList:
			desc = new MultiSelectionListVariableDescriptor();
			break;
		case Files:
			desc = new FilesVariableDescriptor();
			break;
		case Strings:
			desc = new StringsVariableDescriptor();
			break;
		case Int:
			desc = new IntVariableDescriptor();
			break;
		case Double:
			desc = new DoubleVariableDescriptor();
			break;
		case Checked:
			desc = new CheckedVariableDescriptor();
			break;
		default:
			desc = new VariableDescriptor();
		}
		desc.key = key;
		desc.type = type;
		desc.role = role;
		return desc;
	}

	/**
	 * The cast always holds because createDescriptorFor maps SelectionList to exactly this
	 * subclass; the same holds for each typed factory below.
	 */
	public static SelectionListVariableDescriptor SelectionList(String key, VariableRole role) {
		return (SelectionListVariableDescriptor) createDescriptorFor(key, VariableType.SelectionList, role);
	}

	public static MultiSelectionListVariableDescriptor MultiSelectionList(String key, VariableRole role) {
		return (MultiSelectionListVariableDescriptor) createDescriptorFor(key, VariableType.MultiSelectionList, role);
	}

	public static IntVariableDescriptor Int(String key, VariableRole role) {
		return (IntVariableDescriptor) createDescriptorFor(key, VariableType.Int, role);
	}

	public static DoubleVariableDescriptor Double(String key, VariableRole role) {
		return (DoubleVariableDescriptor) createDescriptorFor(key, VariableType.Double, role);
	}

	public static CheckedVariableDescriptor Checked(String key, VariableRole role) {
		return (CheckedVariableDescriptor) createDescriptorFor(key, VariableType.Checked, role);
	}

	public static StringsVariableDescriptor Strings(String key, VariableRole role) {
		return (StringsVariableDescriptor) createDescriptorFor(key, VariableType.Strings, role);
	}

	public static FilesVariableDescriptor Files(String key, VariableRole role) {
		return (FilesVariableDescriptor) createDescriptorFor(key, VariableType.Files, role);
	}

	public String getKey() {
		return key;
	}

	public VariableType getType() {
		return type;
	}

	public VariableRole getRole() {
		return role;
	}

	public String getVariableName() {
		return variableName;
	}

	public void setVariableName(String variableName) {
		this.variableName = variableName;
	}

	public String getHelpMsg() {
		return helpMsg;
	}

	public void setHelpMsg(String helpMsg) {
		this.helpMsg = helpMsg;
	}

	public String getShortHelpMsg() {
		return shortHelpMsg;
	}

	public void setShortHelpMsg(String shortHelpMsg) {
		this.shortHelpMsg = shortHelpMsg;
	}

	public String getCommandParamater() {
		return commandParamater;
	}

	/**
	 * JobDescriptor.getVariableDescByCMDSwitch compares this with equals, so a descriptor whose
	 * parameter is null is never found by switch.
	 */
	public void setCommandParamater(String commandParamater) {
		this.commandParamater = commandParamater;
	}

	public void setCommandParamaterAlt(String commandParamaterAlt) {
		this.commandParamaterAlt = commandParamaterAlt;
	}

	public String getCommandParamaterSep() {
		return commandParamaterSep;
	}

	public void setCommandParamaterSep(String commandParamaterSep) {
		this.commandParamaterSep = commandParamaterSep;
	}

	public String getVariableGroup() {
		return variableGroup;
	}

	public void setVariableGroup(String variableGroup) {
		this.variableGroup = variableGroup;
	}

	public String getSubProgName() {
		return subProgName;
	}

	public void setSubProgName(String subProgName) {
		this.subProgName = subProgName;
	}

	/**
	 * No duplicate check: a format added twice is kept twice, in call order.
	 */
	public void addAcceptedFileFormat(String format) {
		acceptedFileFormats.add(format);
	}

	/**
	 * SelectionListVariableDescriptor overrides this to return the option value at its default
	 * index when that index is valid.
	 */
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public void setRecommendedValue(String recommendedValue) {
		this.recommendedValue = recommendedValue;
	}

	public boolean isFileName() {
		return isFileName;
	}

	public void setIsFileName(boolean isFileName) {
		this.isFileName = isFileName;
	}

	// list merging, declared by IListVariableDescriptor for the list kinds

	public CmdListMergeStrategy getCmdListMergeStrategy() {
		return cmdListMergeStrategy;
	}

	public void setCmdListMergeStrategy(CmdListMergeStrategy cmdListMergeStrategy) {
		this.cmdListMergeStrategy = cmdListMergeStrategy;
	}

	public String getCmdListMergerSep() {
		return cmdListMergerSep;
	}

	public void setCmdListMergerSep(String cmdListMergerSep) {
		this.cmdListMergerSep = cmdListMergerSep;
	}

	public String getCmdListMergerQuate() {
		return cmdListMergerQuate;
	}

	public void setCmdListMergerQuate(String cmdListMergerQuate) {
		this.cmdListMergerQuate = cmdListMergerQuate;
	}
}
