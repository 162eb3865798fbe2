package com.calvetro.workflow;

import com.calvetro.workflow.variables.JobVariable;

/**
 * Links a target variable to the value of a source variable of the same job. Creating a rule
 * registers it with the job, which applies it now and whenever a value changes. Enable rules on
 * one target combine by OR: the target is enabled while any of them holds, and disabled when none
 * holds and one of them is reversible. A Reset rule clears the target when its source changes and
 * the condition holds.
 */
public class VariablesRule {

	public enum Condition {
		EqualTo, NotEqualTo, True, False, Contain
	}

	public enum Action {
		Enable, Reset
	}

	/**
	 * Package-private so that WorkflowJob can read them when it applies the rules.
	 */
	final JobVariable source;
	final JobVariable target;
	final Condition condition;
	final Action action;
	final String value;
	final boolean reverse;

	public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action) {
		this(source, target, condition, action, null, false);
	}

	public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action, boolean reverse) {
		this(source, target, condition, action, null, reverse);
	}

	public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action, String value) {
		this(source, target, condition, action, value, false);
	}

	public VariablesRule(JobVariable source, JobVariable target, Condition condition, Action action, String value,
			boolean reverse) {
		this.source = source;
		this.target = target;
		this.condition = condition;
		this.action = action;
		this.value = value;
		this.reverse = reverse;
		// A rule with a null source or target is never registered and so never applied. The rule
		// joins the target's job, which re-applies it only on changes to its own variables.
		if (source != null && target != null)
			target.getJob().addRule(this);
	}

	/**
	 * EqualTo on a list source means the list holds the value.
	 */
	boolean holds() {
		switch (condition) {
		case EqualTo:
			// EqualTo on a list source is a membership test, not a comparison of the whole list.
			return source.isList() ? source.getValues().contains(value) : source.getValue().equals(value);
		case NotEqualTo:
			return source.isList() ? !source.getValues().contains(value) : !source.getValue().equals(value);
		case True:
			// True and False compare against "true" exactly, so any other text counts as False.
			return source.getValue().equals("true");
		case False:
			return !source.getValue().equals("true");
		default:
			// Contain is a substring test on getValue(), also for a list source, and it needs a
			// non-null value.
			return source.getValue().contains(value);
		}
	}
}
