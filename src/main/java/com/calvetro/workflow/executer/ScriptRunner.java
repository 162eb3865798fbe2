package com.calvetro.workflow.executer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.Consumer;

import com.calvetro.utils.Constants;

/**
 * Writes a run script (the common header and the jobs' script text) into a run folder and runs it
 * with bash there, keeping its output in run.log.
 */
public class ScriptRunner {

	/**
	 * Common start of every run script: a failed step ends the run with a non-zero status, the
	 * run folder and newline variables, and the functions that job scripts call.
	 */
	public static String header() {
		// pipefail makes getSortOrder and getSamRG fail when samtools fails, not only when awk
		// fails. jobVar uses indirect expansion: with outputFolder ".../job1" and key "bam" it
		// reads ${job1_bam}, and it prints an empty value when that variable is unset. For
		// "s1.a.bam" and "s1.b.bam", hlp_lncName finds "s1." and then trims it to "s1". It quotes
		// "$p" in ${s#"$p"} so that glob characters in names match literally. hlp_lncNamesArr
		// expands "names[@]" through ${!1}.
		return "#!/usr/bin/env bash\n"
				+ "set -e -o pipefail\n"
				+ "runFolder=\"$(pwd)\"\n"
				+ "newline=$'\\n'\n"
				// label, exit status: logs the failure and ends the (sub)shell with that status
				+ "trackFail() { echo \"[$(date '+%F %T')] FAILED $1 (exit $2)\"; exit \"$2\"; }\n"
				// value of the running job's variable with that key; the job id names ${outputFolder}
				+ "jobVar() { local _n=\"${outputFolder##*/}_$1\"; echo \"${!_n}\"; }\n"
				// SO value of the BAM header's @HD line
				+ "getSortOrder() { samtools view -H \"$1\" | awk -F'\\t' '$1==\"@HD\" {for (i = 2; i <= NF; i++) if ($i ~ /^SO:/) s = substr($i, 4)} END {print s}'; }\n"
				// SM value of the BAM header's first @RG line
				+ "getSamRG() { samtools view -H \"$1\" | awk -F'\\t' '$1==\"@RG\" && s==\"\" {for (i = 2; i <= NF; i++) if ($i ~ /^SM:/) s = substr($i, 4)} END {print s}'; }\n"
				// longest common start of the names, without trailing separators; empty if none
				+ "hlp_lncName() {\n"
				+ "\tlocal p=\"$1\" s\n"
				+ "\tfor s in \"${@:2}\"; do\n"
				+ "\t\twhile [ -n \"$p\" ] && [ \"${s#\"$p\"}\" == \"$s\" ]; do p=\"${p%?}\"; done\n"
				+ "\tdone\n"
				+ "\twhile [[ \"$p\" == *[._-] ]]; do p=\"${p%?}\"; done\n"
				+ "\techo \"$p\"\n"
				+ "}\n"
				// the same for an array passed by name: hlp_lncNamesArr names[@]
				+ "hlp_lncNamesArr() { local a=(\"${!1}\"); hlp_lncName \"${a[@]}\"; }\n";
	}

	/**
	 * A new folder under the runs folder (setting variantseq.runs), named from name and the time.
	 */
	public static File newRunFolder(String name) {
		File runs = new File(Constants.setting("variantseq.runs", "runs"));
		// Every character outside letters, digits and ._- becomes "_": "my run" gives "my_run_"
		// followed by the yyyyMMdd-HHmmss time.
		String base = name.replaceAll("[^A-Za-z0-9._-]", "_") + "_" + new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		File folder = new File(runs, base);
		// Adds -2, -3 and so on until the name is unused, so two runs started in the same second
		// get separate folders.
		for (int n = 2; folder.exists(); n++)
			folder = new File(runs, base + "-" + n);
		folder.mkdirs();
		return folder.getAbsoluteFile();
	}

	/**
	 * Writes runFolder/run.sh (header and body) and runs it with bash in runFolder, the tools
	 * folder first on PATH. Output and errors go to runFolder/run.log and, line by line, to
	 * onLine (may be null). Blocks until the script ends and returns its exit status.
	 */
	public static int run(String body, File runFolder, Consumer<String> onLine) {
		try {
			runFolder.mkdirs();
			Files.writeString(new File(runFolder, "run.sh").toPath(), header() + body);
			// Errors are merged into the output, so one reader drains both streams and the process
			// cannot block on a full error pipe.
			ProcessBuilder pb = new ProcessBuilder("bash", "run.sh").directory(runFolder).redirectErrorStream(true);
			// The tools folder comes first, so its tools win over system ones of the same name.
			pb.environment().put("PATH", Constants.PIPELINE_BASE_PATH + File.pathSeparator + System.getenv("PATH"));
			Process process = pb.start();
			try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
					PrintWriter log = new PrintWriter(new File(runFolder, "run.log"), StandardCharsets.UTF_8)) {
				String line;
				while ((line = out.readLine()) != null) {
					log.println(line);
					// The log is flushed per line, so run.log can be followed while the run is
					// still going.
					log.flush();
					if (onLine != null)
						onLine.accept(line);
				}
			}
			// This is reached only after the output has ended, so every line is already logged.
			return process.waitFor();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			// The interrupt flag is restored for the caller. -1 is outside bash's 0 to 255
			// statuses, so it can be told apart from a script exit.
			Thread.currentThread().interrupt();
			return -1;
		}
	}
}
