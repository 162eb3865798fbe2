package com.calvetro.workflow;

import java.util.ArrayList;
import java.util.List;

/**
 * Name, description, author, reference, categories and tags of a workflow or template. Tags are
 * matched whatever their case: templates write them in lower case, the filters capitalised.
 */
public class WorkflowMetadata {

	/**
	 * The text fields start as "" rather than null.
	 */
	private String name = "";
	private String desc = "";
	private String author = "";
	private String ref = "";
	private List<String> categories = new ArrayList<String>();
	private List<String> tags = new ArrayList<String>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public List<String> getCategories() {
		return categories;
	}

	public void addCategory(String category) {
		// Categories are de-duplicated by exact, case-sensitive text, unlike tags.
		if (!categories.contains(category))
			categories.add(category);
	}

	public List<String> getTags() {
		return tags;
	}

	public void addTag(String tag) {
		// A tag that differs only in case is not added again, and the first spelling stays.
		if (!hasTag(tag))
			tags.add(tag);
	}

	public boolean hasTag(String tag) {
		for (String t : tags) {
			if (t.equalsIgnoreCase(tag))
				return true;
		}
		return false;
	}
}
