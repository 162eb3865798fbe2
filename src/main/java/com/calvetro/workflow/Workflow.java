package com.calvetro.workflow;

import com.calvetro.workflow.variables.JobVariable;

import java.util.ArrayList;
import java.util.List;

/**
 * A pipeline ready to run: its jobs in run order (the starter first) and the mappings that pass
 * one job's variable to another's. It runs as one bash script.
 */
public class Workflow {

	static class Mapping {
		final WorkflowJob src;
		final String srcKey;
		final WorkflowJob dst;
		final String dstKey;

		Mapping(WorkflowJob src, String srcKey, WorkflowJob dst, String dstKey) {
			this.src = src;
			this.srcKey = srcKey;
			this.dst = dst;
			this.dstKey = dstKey;
		}
	}

	private String name;
	private WorkflowMetadata metadata = new WorkflowMetadata();
	private WorkflowJob startupJob;
	private List<WorkflowJob> jobs = new ArrayList<WorkflowJob>();
	private List<Mapping> mappings = new ArrayList<Mapping>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public WorkflowMetadata getMetadata() {
		return metadata;
	}

	public WorkflowJob getStartupJob() {
		return startupJob;
	}

	public void setStartupJob(WorkflowJob job) {
		startupJob = job;
		// The starter is always inserted in front, ahead of jobs added earlier, so its script runs
		// first.
		jobs.add(0, job);
	}

	public void addJob(WorkflowJob job) {
		jobs.add(job);
	}

	public List<WorkflowJob> getJobs() {
		return jobs;
	}

	public WorkflowJob getJob(String id) {
		for (WorkflowJob job : jobs) {
			if (job.getId().equals(id))
				return job;
		}
		return null;
	}

	/**
	 * The destination variable is marked mapped: it takes the source's value when the script runs
	 * instead of a value of its own.
	 */
	public void addMapping(WorkflowJob src, String srcKey, WorkflowJob dst, String dstKey) {
		// Both variables are checked before anything is marked, so a rejected mapping leaves the
		// destination as it was.
		if (src.getVariable(srcKey) == null || dst.getVariable(dstKey) == null)
			throw new IllegalArgumentException("Mapping " + src.getId() + "." + srcKey + " -> " + dst.getId() + "." + dstKey
					+ " names a variable the job does not have");
		dst.getVariable(dstKey).setMapping(true);
		mappings.add(new Mapping(src, srcKey, dst, dstKey));
	}

	/**
	 * The variable whose value the given one gets when the script runs: the start of its chain of
	 * mappings, or the variable itself when it has no mapping.
	 */
	public JobVariable getMappingOrigin(JobVariable variable) {
		for (Mapping mapping : mappings) {
			// The first mapping into a variable wins. The chain is followed recursively, so
			// mappings must not form a cycle.
			if (mapping.dst.getVariable(mapping.dstKey) == variable)
				return getMappingOrigin(mapping.src.getVariable(mapping.srcKey));
		}
		return variable;
	}

	/**
	 * The jobs' scripts in order, each preceded by the assignments of its mapped variables. A list
	 * source into a scalar destination passes its first element.
	 */
	public String getScript() {
		StringBuilder builder = new StringBuilder();
		for (WorkflowJob job : jobs) {
			for (Mapping mapping : mappings) {
				// The assignments come right before the destination's own script. The source job
				// must come earlier in the list, or its variable is still unset at this point.
				if (mapping.dst != job)
					continue;
				JobVariable dst = job.getVariable(mapping.dstKey);
				String src = mapping.src.getVariable(mapping.srcKey).getBashVarName();
				// The quoted [@] copy keeps each value as one element, even when it holds spaces.
				// In the scalar case, ${src} on an array yields only its first element.
				if (dst.isList())
					builder.append(dst.getBashVarName() + "=(\"${" + src + "[@]}\")\n");
				else
					builder.append(dst.getBashVarName() + "=\"${" + src + "}\"\n");
			}
			builder.append(job.getScript());
		}
		return builder.toString();
	}
}
