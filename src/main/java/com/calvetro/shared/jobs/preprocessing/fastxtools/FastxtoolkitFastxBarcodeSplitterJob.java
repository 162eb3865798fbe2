/*
 * Declares a job that splits each input FASTQ by barcode with fastx_barcode_splitter.pl, so the
 * number of outputs depends on the barcodes found. Unlike the other per-file jobs, it passes no
 * output name pattern. generateCommand first runs the splitter on every input, and each run writes
 * files named by a prefix and a suffix. It then lists the output folder to fill the output
 * variable. The location option reaches the tool through getOptionParamatersStrAs$(). The barcode
 * file is declared with the --bcfile switch.
 */
package com.calvetro.shared.jobs.preprocessing.fastxtools;

import com.calvetro.shared.jobs.preprocessing.PreprocessingHelper;
import com.calvetro.workflow.ISWFJob;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableRole;
import com.calvetro.workflow.descriptors.VariableDescriptor.VariableType;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

/**
 * Job that splits every input FASTQ file by barcode with the FASTX toolkit's
 * fastx_barcode_splitter.pl. The reads of "sample.fastq" with barcode BC1 go to
 * "sample_BC1.fastq", those without a barcode to "sample_unmatched.fastq".
 */
public class FastxtoolkitFastxBarcodeSplitterJob extends ISWFJob {

	public static final String JOB_ID = "fastxBarcodeSplitter";
	public static final String JOB_NAME = "FASTXTOOLKIT: FASTX Barcode Splitter";

	public static final String INPUT_FILES = PreprocessingHelper.INPUT_FILES;
	/**
	 * This is the name of the barcode file variable. Unlike the file lists, it is a constant of
	 * this class rather than of PreprocessingHelper.
	 */
	public static final String INPUT_BARCODE_FILE = "INPUT_BARCODE_FILE";
	public static final String OUTPUT_FILES = PreprocessingHelper.OUTPUT_FILES;

	public FastxtoolkitFastxBarcodeSplitterJob() {
		super(JOB_ID, JOB_NAME);
		jobDesc.setDesc("Splits a FASTQ file into several files, one per barcode, by the barcode found at the start or the end of each read.");
	}

	@Override
	protected void createInputs() {
		jobDesc.addVariable(PreprocessingHelper.createInputFilesVar("FASTQ"));

		// This is a single required file passed after --bcfile. Each barcode name in it becomes
		// part of an output file name.
		VariableDescriptor barcodeVar = VariableDescriptor.createDescriptorFor(INPUT_BARCODE_FILE, VariableType.File, VariableRole.Input);
		barcodeVar.isRequired = true;
		barcodeVar.setVariableName("Barcode File");
		barcodeVar.setHelpMsg("One barcode per line: its name and its sequence, separated by a space or a tab.");
		barcodeVar.setCommandParamater("--bcfile");
		jobDesc.addVariable(barcodeVar);
	}

	@Override
	protected void createOutputs() {
		// Only the help text differs from the helper's output list, because here the outputs do
		// not come one per input.
		VariableDescriptor outputVar = PreprocessingHelper.createOutputFilesVar("FASTQ");
		outputVar.setHelpMsg("One FASTQ file per input file and barcode, and one of the unmatched reads.");
		jobDesc.addVariable(outputVar);
	}

	@Override
	protected void createOptions() {
		// The tool needs to know where to look for the barcode; the chosen value is the switch.
		SelectionListVariableDescriptor optionVar = VariableDescriptor.SelectionList("auto", VariableRole.Option);
		optionVar.isRequired = true;
		optionVar.setVariableName("Barcode Location");
		optionVar.setHelpMsg("Look for the barcode at the start or at the end of each read.");
		optionVar.addOptionValue("Beginning of line", "--bol", "Barcode at the 5'-end");
		optionVar.addOptionValue("End of line", "--eol", "Barcode at the 3'-end");
		optionVar.setDefaultIndexValue(0);
		optionVar.setCommandParamater(" ");
		jobDesc.addVariable(optionVar);
	}

	@Override
	protected void createRules() {
	}

	@Override
	protected void generateCommand(StringBuilder builder) {
		FilesVariable inputFilesVar = (FilesVariable) getVariable(INPUT_FILES);
		FilesVariable outputFilesVar = (FilesVariable) getVariable(OUTPUT_FILES);
		// For the input lane2.fastq (base name lane2) and a barcode named A1, the prefix
		// ${outputFolder}/lane2_ and the suffix .fastq give ${outputFolder}/lane2_A1.fastq. The
		// input is piped in with cat, so the tool reads it from standard input.
		builder.append(BashHelper.BatcherParallelSingleton(inputFilesVar, "",
				"cat ${_inputFile} | fastx_barcode_splitter.pl" + getOptionParamatersStrAs$()
						+ " --prefix ${outputFolder}/${inputFileBaseName}_ --suffix .fastq", "fastx_barcode_splitter"));
		// The files are known only once the reads are split: everything written to the output
		// folder.
		builder.append(st("for _f in ${outputFolder}/*.fastq; do"));
		// Every .fastq file in the output folder is appended in the shell glob's order. Files from
		// all inputs, matched and unmatched, therefore end up in one list. This loop is appended
		// after the splitting step, so it runs once the files exist.
		builder.append(st(BashHelper.arrayAdd(outputFilesVar, "${_f}")));
		builder.append(st("done"));
	}
}
