package com.calvetro.utils;

/**
 * File name helpers.
 */
public class FilenameUtils {

	/**
	 * The name without its folders and its last extension: "/data/s1.bam" gives "s1".
	 */
	public static String getBasename(String path) {
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps hidden names whole, so ".bashrc" stays ".bashrc", while "a.tar.gz" gives
		// "a.tar".
		return dot > 0 ? name.substring(0, dot) : name;
	}
}
