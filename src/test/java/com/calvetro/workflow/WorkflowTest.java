/*
 * Checks how mappings between job variables become bash assignments. A two-job workflow is
 * rendered with getScript, an echo is appended, and the script is run through ScriptRunner. The
 * last output line shows what the second job received. A mapping from a key the source job lacks
 * must throw IllegalArgumentException.
 */
package com.calvetro.workflow;

import static org.junit.Assert.assertEquals;

import com.calvetro.shared.jobs.MappingPipelineStarter;
import com.calvetro.workflow.executer.ScriptRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WorkflowTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A list into a list passes every element, a list into a scalar its first one, a scalar into a
	 * scalar its value, when the script runs.
	 */
	@Test
	public void mappedValuesReachTheNextJobWhenTheScriptRuns() throws Exception {
		WorkflowJob first = new MappingPipelineStarter(true);
		// The path with a space checks that list elements stay whole when copied.
		first.setValue(MappingPipelineStarter.INPUT_FILES, "/d/x y.fq\n/d/z.fq");
		WorkflowJob next = new MappingPipelineStarter();
		next.setId("next");
		Workflow workflow = new Workflow();
		workflow.setStartupJob(first);
		workflow.addJob(next);
		workflow.addMapping(first, MappingPipelineStarter.OUTPUT_FILES, next, MappingPipelineStarter.INPUT_FILES);
		workflow.addMapping(first, MappingPipelineStarter.OUTPUT_FILES, next, VariableBag.INPUT_REF_FASTA);
		workflow.addMapping(first, MappingPipelineStarter.PAIRED, next, MappingPipelineStarter.PAIRED);

		List<String> lines = new ArrayList<String>();
		// Traced through the echo: ${#...[@]} counts 2 elements and index 1 is /d/z.fq, so the
		// whole list was copied. The scalar reference takes the first file, /d/x y.fq, and PAIRED
		// copies its value true.
		int status = ScriptRunner.run(workflow.getScript()
				+ "echo \"${#next_INPUT_FILES[@]}|${next_INPUT_FILES[1]}|${next_INPUT_REF_FASTA}|${next_PAIRED}\"\n", folder.getRoot(), lines::add);
		assertEquals(0, status);
		assertEquals("2|/d/z.fq|/d/x y.fq|true", lines.get(lines.size() - 1));
	}

	@Test(expected = IllegalArgumentException.class)
	public void aMappingToAVariableTheJobLacksIsRefused() {
		Workflow workflow = new Workflow();
		WorkflowJob first = new MappingPipelineStarter();
		workflow.setStartupJob(first);
		// Source and target are the same job; only the unknown source key matters here.
		workflow.addMapping(first, "NO_SUCH_KEY", first, MappingPipelineStarter.INPUT_FILES);
	}
}
