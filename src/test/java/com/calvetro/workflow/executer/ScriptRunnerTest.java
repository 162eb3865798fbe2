/*
 * Checks what ScriptRunner.run hands back and where newRunFolder puts its folders. The exit status
 * is returned, and stdout and stderr lines go both to the consumer and to run.log in the given
 * folder.
 */
package com.calvetro.workflow.executer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calvetro.utils.Constants;

public class ScriptRunnerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void theExitStatusAndOutputReachTheCaller() throws Exception {
		File folder = tmp.newFolder();
		List<String> lines = new ArrayList<String>();
		// false stops the script with status 1, so "not reached" never prints. command -v prints
		// where bash finds vep, which shows the tools folder's place on PATH.
		int status = ScriptRunner.run("command -v vep\necho to stderr >&2\nfalse\necho not reached\n", folder, lines::add);

		assertEquals(1, status);
		// the tools folder comes first on PATH
		assertEquals(List.of(Constants.PIPELINE_BASE_PATH + "vep", "to stderr"), lines);
		// run.log must hold the same lines the consumer saw, stderr included.
		assertEquals(lines, Files.readAllLines(new File(folder, "run.log").toPath()));
	}

	@Test
	public void eachRunGetsItsOwnFolder() {
		// newRunFolder takes its parent from the variantseq.runs property, which is cleared in
		// finally so other tests see no leftover value.
		System.setProperty("variantseq.runs", tmp.getRoot().getPath());
		try {
			File first = ScriptRunner.newRunFolder("Samtools : Index");
			File second = ScriptRunner.newRunFolder("Samtools : Index");
			// The same label twice must still give two distinct directories.
			assertNotEquals(first, second);
			assertEquals(tmp.getRoot(), first.getParentFile());
			assertEquals(true, first.isDirectory() && second.isDirectory());
		} finally {
			System.clearProperty("variantseq.runs");
		}
	}
}
