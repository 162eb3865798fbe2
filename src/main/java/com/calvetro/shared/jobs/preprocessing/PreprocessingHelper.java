package com.calvetro.shared.jobs.preprocessing;

import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;
import com.calvetro.workflow.variables.JobVariable;

/**
 * Variables and bash shared by the preprocessing, FASTX toolkit and mapping jobs.
 */
public class PreprocessingHelper {

	public static final String INPUT_FILES = "INPUT_FILES";
	public static final String OUTPUT_FILES = "OUTPUT_FILES";

	/**
	 * Checked input. When true the input files are mate pairs, in order: read 1 and read 2 of the
	 * first sample, then those of the next.
	 */
	public static final String PAIRED = "PAIRED";

	/**
	 * In a batcher's loop, goes on to the next file unless ${_i} is the first file of a mate pair
	 * (an even index).
	 */
	public static final String SKIP_SECOND_MATE = "[ $((_i % 2)) -eq 0 ] || continue";

	/**
	 * This is required, so a job cannot run without input files. Every job that uses it reads them
	 * back under INPUT_FILES.
	 */
	public static VariableDescriptor createInputFilesVar(String format) {
		VariableDescriptor inputVar = VariableDescriptor.createDescriptorFor(INPUT_FILES, VariableType.Files, VariableRole.Input);
		inputVar.isRequired = true;
		inputVar.setVariableName("Input " + format + " Files");
		inputVar.setHelpMsg("Input " + format + " files.");
		return inputVar;
	}

	/**
	 * This is not required, because the generated bash fills in the names: one per input, at the
	 * same index.
	 */
	public static VariableDescriptor createOutputFilesVar(String format) {
		VariableDescriptor outputVar = VariableDescriptor.createDescriptorFor(OUTPUT_FILES, VariableType.Files, VariableRole.Output);
		outputVar.setVariableName(format + " Files");
		outputVar.setHelpMsg("Output " + format + " files, one per input file.");
		return outputVar;
	}

	public static VariableDescriptor createPairedVar() {
		VariableDescriptor pairedVar = VariableDescriptor.createDescriptorFor(PAIRED, VariableType.Checked, VariableRole.Input);
		pairedVar.setVariableName("Paired-end reads");
		pairedVar.setHelpMsg("The input files are mate pairs, in order: read 1 and read 2 of the first sample, then those of the next.");
		return pairedVar;
	}

	/**
	 * Runs command on every input file, in parallel; outName is the output of the file at ${_i}.
	 */
	public static String forEachFile(FilesVariable inputFilesVar, FilesVariable outputFilesVar, String outName, String command, String label) {
		// When outName is built from the base name, as in every caller here, inputs need distinct
		// base names. Otherwise their outputs share one path.
		return BashHelper.BatcherParallelSingleton(inputFilesVar, BashHelper.st(BashHelper.arrayAdd(outputFilesVar, outName)), command, label);
	}

	/**
	 * Runs pairedCommand once a mate pair (read 1 at ${_i}, read 2 at ${_i}+1) when the paired
	 * variable is true, singleCommand once a file otherwise. Every input file gets its output name
	 * before any command runs, so a pair's command finds both of its outputs.
	 */
	public static String forEachFileOrPair(JobVariable pairedVar, FilesVariable inputFilesVar, FilesVariable outputFilesVar, String outName,
			String pairedCommand, String singleCommand, String label) {
		// The single branch passes an empty prefix because the loop before it has already listed
		// the names. Adding them again would list each output twice.
		return BashHelper.Batcher_noLog(inputFilesVar, BashHelper.st(BashHelper.arrayAdd(outputFilesVar, outName)), true)
				+ BashHelper.If(BashConditions.True(pairedVar))
						.Then(forEachPair(inputFilesVar, pairedCommand, label))
						.Else(BashHelper.BatcherParallelSingleton(inputFilesVar, "", singleCommand, label));
	}

	/** Runs command once a mate pair: read 1 at ${_i}, read 2 at ${_i}+1. */
	public static String forEachPair(FilesVariable inputFilesVar, String command, String label) {
		// Only even indexes run a command. For example, four files run two commands: at ${_i} 0
		// (files 0 and 1) and at ${_i} 2 (files 2 and 3). With an odd count, the last file still
		// runs, with no mate at ${_i}+1.
		return BashHelper.BatcherParallelSingleton(inputFilesVar, BashHelper.st(SKIP_SECOND_MATE), command, label);
	}
}
