package com.calvetro.workflow.executer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.calvetro.workflow.WorkflowJob;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * The bash fragments that job scripts are glued from, run through ScriptRunner on a two-element
 * input array t_IN and an empty output array t_OUT.
 */
public class BashHelperTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Id "t" makes the bash names of the variables below t_IN and t_OUT.
	 */
	private final WorkflowJob job = new WorkflowJob("t", "test") {
	};
	private final FilesVariable in = new FilesVariable(job, VariableDescriptor.Files("IN", VariableRole.Input));
	private final FilesVariable out = new FilesVariable(job, VariableDescriptor.Files("OUT", VariableRole.Output));

	@Test
	public void ifBlocksRunOneBranchAndLetTextFollowThem() throws IOException {
		// One branch per If runs, and text after an If block, nested or not, still runs; "a"
		// equals "a", so the nested Else prints.
		String log = run(0, BashHelper.If(BashConditions.notEmptyStr("x")).Then("echo then").Else("echo else") + "echo after\n"
				+ BashHelper.If(BashConditions.or(BashConditions.emptyStr("x"), BashConditions.fileNotExist("/none")))
						.Then(BashHelper.If(BashConditions.notEqual("a", "a")).Then("").Else("echo nested").toString())
				// a bare key is the running job's variable: t_mode, t being the name of ${outputFolder}
				+ "outputFolder=\"${runFolder}/t\"\nt_mode='BAM'\n"
				+ BashHelper.If(BashConditions.Equal("mode", "BAM")).Then("echo job variable"));
		assertEquals("then\nafter\nnested\njob variable\n", log);
	}

	@Test
	public void batchersLoopOverTheRunTimeArray() throws IOException {
		// Timestamped START/END lines are stripped at the end, so only the commands' own output is
		// compared.
		String log = run(0, BashHelper.Batcher_noLog(in, BashHelper.arrayAdd(out, "${inputFileBaseName}.${_i}"), true)
				+ "echo \"${t_OUT[*]}\"\nt_OUT=()\n"
				// preCommands stay in this shell; the units run in the background and are all waited for
				+ BashHelper.BatcherParallelSingleton(in, BashHelper.arrayAdd(out, "${_i}.txt"), "sleep 0.$((2 - _i)); echo ${_i} > " + out.$("${_i}"), "unit")
				+ "cat \"${t_OUT[@]}\"\n"
				// without preCommands the command runs in this shell, so its additions stay
				+ BashHelper.BatcherParallelSingleton(in, BashHelper.arrayAdd(out, "${inputFileBaseName}"), "serial")
				+ "echo \"${t_OUT[*]}\"\n"
				+ BashHelper.st("command_Id=bg") + BashHelper.command_background_withTrack("x", "sleep 0.2; echo late > bg.txt", "command_Id", "bg")
				+ "wait\ncat bg.txt\n").replaceAll("\\[[-0-9 :]+\\] (START|END) .*\n", "");
		// Base names drop the last extension (s1.bam gives s1, s2.tar.gz gives s2.tar) and _i is
		// the index. Unit 1 sleeps less and finishes first, yet the files are read in array order:
		// 0 then 1.
		assertEquals("s1.0 s2.tar.1\n0\n1\n0.txt 1.txt s1 s2.tar\nlate\n", log);
	}

	@Test
	public void aFailedStepFailsTheRun() throws IOException {
		// the failed unit stops at its failed statement; the other is waited for; nothing after runs
		String log = run(1, BashHelper.BatcherParallelSingleton(in, "", BashHelper.st("[ ${_i} -ne 1 ]") + "echo done ${_i}", "unit") + "echo after\n");
		assertTrue(log, log.contains("done 0") && log.contains("FAILED unit (exit 1)"));
		assertFalse(log, log.contains("done 1") || log.contains("after"));

		// A tracked command stops at its first failing statement, and the run ends with status 1.
		log = run(1, BashHelper.command_withTrack("x", BashHelper.st("false") + "echo reached", "step") + "echo after\n");
		assertFalse(log, log.contains("reached") || log.contains("after"));
		assertTrue(log, log.contains("FAILED step (exit 1)"));

		// A failure on the left of a pipe must also fail the run.
		run(1, BashHelper.command_withTrack("x", "false | cat", "pipe"));
	}

	@Test
	public void namesAreBuiltFromTheArrayAtRunTime() throws IOException {
		// Worked values: element 1 gives s2.tar; an explicit suffix ".bam" gives s1; the join
		// gives comma-separated paths; the switch form puts -V before each path.
		String log = run(0, "echo " + BashHelper.getBaseName(in, "1") + " " + BashHelper.getBaseName("t_IN[0]", ".bam") + " "
				+ BashHelper.hlpArrAppend(in, ",") + BashHelper.hlpCmdSwitchAppend(in, "-V", " ") + "\n"
				+ "echo \"$(hlp_lncName fam1_father fam1_mother fam1_child)|$(hlp_lncName s1 x)|\"\n"
				+ BashHelper.assign("names", "( n_a.1 n_b )", true) + "echo \"$(hlp_lncNamesArr names[@])\"\n");
		// hlp_lncName gives fam1 for the family names and empty for s1 x; the array form gives n
		// for n_a.1 n_b.
		assertEquals("s2.tar s1 x/s1.bam,y/s2.tar.gz -V x/s1.bam -V y/s2.tar.gz\nfam1||\nn\n", log);
	}

	private String run(int status, String body) throws IOException {
		File folder = tmp.newFolder();
		// Every body starts from the same two inputs and an empty output array.
		String arrays = in.getBashVarName() + "=( 'x/s1.bam' 'y/s2.tar.gz' )\n" + out.getBashVarName() + "=( )\n";
		int exit = ScriptRunner.run(arrays + body, folder, null);
		// ScriptRunner writes run.log into the folder. The log is the failure message when the
		// status differs.
		String log = Files.readString(new File(folder, "run.log").toPath());
		assertEquals(log, status, exit);
		return log;
	}
}
