/*
 * Citation record for a job, filled through chained setters that each return this, so one
 * expression can build it and hand it to JobDescriptor.addPublication.
 */
package com.calvetro.workflow.descriptors;

/**
 * A publication to cite for a job.
 */
public class Publication {

	private String authers;
	private String title;
	private String journal;
	/**
	 * volume, issue and year are primitive ints, so they read 0 when never set, while the string
	 * fields stay null.
	 */
	private int volume;
	private int issue;
	private int year;
	private String pages;
	private String doi;
	private String pubmed;
	private String url;

	public Publication setAuthers(String authers) {
		this.authers = authers;
		return this;
	}

	public Publication setTitle(String title) {
		this.title = title;
		return this;
	}

	public Publication setJournal(String journal) {
		this.journal = journal;
		return this;
	}

	public Publication setVolume(int volume) {
		this.volume = volume;
		return this;
	}

	public Publication setIssue(int issue) {
		this.issue = issue;
		return this;
	}

	public Publication setYear(int year) {
		this.year = year;
		return this;
	}

	public Publication setPages(String pages) {
		this.pages = pages;
		return this;
	}

	public Publication setDOI(String doi) {
		this.doi = doi;
		return this;
	}

	public Publication setPubmed(String pubmed) {
		this.pubmed = pubmed;
		return this;
	}

	public Publication setUrl(String url) {
		this.url = url;
		return this;
	}
}
