package com.calvetro.workflow.descriptors;

/**
 * A titled link from a job to a page about its tool.
 */
public class JobLink {

	public enum LinkType {
		Manual
	}

	private String title;
	private String url;
	private LinkType type;

	/**
	 * The setters return this, so a job can build a link in one chain.
	 */
	public JobLink setTitle(String title) {
		this.title = title;
		return this;
	}

	public JobLink setUrl(String url) {
		this.url = url;
		return this;
	}

	public JobLink setType(LinkType type) {
		this.type = type;
		return this;
	}
}
