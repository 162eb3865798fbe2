package com.calvetro.utils;

import java.io.File;

/**
 * Module-wide settings. Each value comes from a system property or, failing that, from the
 * environment variable of the same name in upper case with dots as underscores
 * ("variantseq.port" and VARIANTSEQ_PORT), with a plain default.
 */
public class Constants {

	public static String MODULE_ID = "";

	/** Folder of the command-line tools the job scripts call; ends with "/". */
	public static String PIPELINE_BASE_PATH = folder(setting("variantseq.tools", "stubs/tools"));

	/** Command that runs Picard, without a trailing space. */
	public static String PIPELINE_PICARD_EXE = setting("variantseq.picard", "PicardCommandLine");

	public static String setting(String name, String defaultValue) {
		String value = System.getProperty(name);
		if (value == null || value.isEmpty()) {
			// An empty property counts as unset, so "variantseq.tools" is then looked up as
			// VARIANTSEQ_TOOLS.
			value = System.getenv(name.toUpperCase().replace('.', '_'));
		}
		// An empty environment value also falls back to the default.
		return value == null || value.isEmpty() ? defaultValue : value;
	}

	private static String folder(String path) {
		// Relative paths resolve against the working directory: "stubs/tools" run from /opt/app
		// gives "/opt/app/stubs/tools/".
		return new File(path).getAbsolutePath() + "/";
	}
}
