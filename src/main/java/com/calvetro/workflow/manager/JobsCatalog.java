package com.calvetro.workflow.manager;

import com.calvetro.workflow.WorkflowJob;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The jobs an application offers: catalog items (label, job id, class name), from which jobs are
 * made by id through the class loader given, and the toolboxes per protocol.
 */
public abstract class JobsCatalog {

	/** Toolboxes by protocol key; the values are JobsToolBox objects. */
	public static Map<String, Object> toolboxPerApp = new HashMap<String, Object>();
	public static String defaultToolBoxId;

	public static class JobCatalogItem {
		private JobsCatalog catalog;
		private String label;
		private String jobId;
		private String jobClassName;

		public JobCatalogItem(JobsCatalog catalog, String label, String jobId, String jobClassName) {
			this.catalog = catalog;
			this.label = label;
			this.jobId = jobId;
			this.jobClassName = jobClassName;
		}

		public String getLabel() {
			return label;
		}

		public String getJobId() {
			return jobId;
		}

		public String getJobClassName() {
			return jobClassName;
		}

		public WorkflowJob createJob(Object... ctorArgs) {
			return catalog.createJobByClassName(jobClassName, ctorArgs);
		}
	}

	public List<JobCatalogItem> jobsItems = new ArrayList<JobCatalogItem>();
	protected ClassLoader classLoader;

	public JobsCatalog(ClassLoader classLoader) {
		this.classLoader = classLoader;
		// initCatalog runs from this constructor, before subclass field initializers. It must not
		// rely on the subclass's own fields, and classLoader must already be set.
		initCatalog();
	}

	protected abstract void initCatalog();

	public JobCatalogItem getItem(String jobId) {
		for (JobCatalogItem item : jobsItems) {
			// Item ids must not be null. When ids repeat, the first item wins.
			if (item.jobId.equals(jobId))
				return item;
		}
		// Null means unknown. createJob(String, ...) turns this into an IllegalArgumentException.
		return null;
	}

	/**
	 * Makes the job registered under jobId, passing ctorArgs to its constructor.
	 */
	public WorkflowJob createJob(String jobId, Object... ctorArgs) {
		JobCatalogItem item = getItem(jobId);
		if (item == null)
			throw new IllegalArgumentException("No job with id " + jobId + " in the jobs catalog");
		return item.createJob(ctorArgs);
	}

	/**
	 * Makes a job from its class name (toolbox entries name classes), through the catalog's class
	 * loader, with the public constructor that takes ctorArgs.
	 */
	public WorkflowJob createJobByClassName(String className, Object... ctorArgs) {
		try {
			Class<?> jobClass = Class.forName(className, true, classLoader);
			// Only public constructors count. Their order is not fixed, so when two of the same
			// arity both fit the arguments, which one wins is not fixed either.
			for (Constructor<?> ctor : jobClass.getConstructors()) {
				if (ctor.getParameterCount() != ctorArgs.length)
					continue;
				try {
					// newInstance rejects arguments whose types do not fit, including null for a
					// primitive parameter, and the loop then tries the next constructor.
					return (WorkflowJob) ctor.newInstance(ctorArgs);
				} catch (IllegalArgumentException e) {
					// argument types do not fit this constructor
				}
			}
			throw new IllegalArgumentException("No constructor of " + className + " takes " + ctorArgs.length + " such arguments");
		} catch (InvocationTargetException e) {
			// The constructor itself threw, and its cause is passed on. This catch must stay
			// before ReflectiveOperationException, which is its superclass.
			throw new IllegalStateException("Creating " + className + " failed", e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException("Cannot create job " + className, e);
		}
	}
}
