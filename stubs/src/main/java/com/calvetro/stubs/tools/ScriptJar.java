package com.calvetro.stubs.tools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in jar launcher. The job scripts run two tool jars that no registry serves with
 * "java -jar": the GATK 3 jar GenomeAnalysisTK.3.8.1.0.jar and VarScan2. Each is a jar of this
 * class under that name in the tools folder; it runs the bash script beside it whose name is the
 * jar's without ".jar" plus ".sh", with the same arguments and standard streams, and exits with
 * the script's status.
 */
public class ScriptJar {

	public static void main(String[] args) throws Exception {
		String jar = System.getProperty("java.class.path");
		List<String> command = new ArrayList<>(List.of("bash", jar.replaceFirst("\\.jar$", "") + ".sh"));
		command.addAll(Arrays.asList(args));
		System.exit(new ProcessBuilder(command).inheritIO().start().waitFor());
	}
}
