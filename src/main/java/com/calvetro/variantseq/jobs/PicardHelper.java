/*
 * Static helpers shared by Picard-based job definitions: description and citation text, manual
 * links, the Picard executable path, shared job variables, and a Bash fragment that brings input
 * BAMs to a required sort order. Descriptors are filled through JobDescriptor.addVariable and
 * addPublication, while script text is appended to a StringBuilder owned by the caller. The sort
 * fragment writes into outputBams and a temp folder under ${outputFolder}, and calls a
 * getSortOrder shell function, so the surrounding script must define both.
 */
package com.calvetro.variantseq.jobs;

import com.calvetro.utils.Constants;
import com.calvetro.variantseq.workflow.manager.VariantAnaylsisVariableBag;
import com.calvetro.workflow.Tracking;
import com.calvetro.workflow.descriptors.JobDescriptor;
import com.calvetro.workflow.descriptors.JobLink;
import com.calvetro.workflow.descriptors.Publication;
import com.calvetro.workflow.descriptors.SelectionListVariableDescriptor;
import com.calvetro.workflow.descriptors.VariableDescriptor;
import com.calvetro.workflow.executer.BashConditions;
import com.calvetro.workflow.executer.BashHelper;
import com.calvetro.workflow.variables.FilesVariable;

public class PicardHelper {

	public final static String PICARD_OPTION_SWITCH_CREATE_INDEX = "CREATE_INDEX";

	public final static String PICARD_OPTION_SWITCH_CREATE_INDEX_CHECK = "CREATE_INDEX=true";

	/**
	 * Null is treated as empty, so the result always begins with the fixed Picard summary line and
	 * a newline.
	 */
	public static String getDesc(String programDesc) {
		if (programDesc == null) {
			programDesc = "";
		}
		return "Picard is a set of command line tools for manipulating high-throughput sequencing (HTS) data and formats such as SAM/BAM/CRAM and VCF.\n"
				+ programDesc;
	}

	public static String getPicardCmdPrefix() {
		return Constants.PIPELINE_PICARD_EXE;
	}

	/**
	 * Returns nothing; it adds a publication entry to jobDesc, whereas the String overloads below
	 * return HTML anchor text.
	 */
	public static void getCitation(JobDescriptor jobDesc) {
		jobDesc.addPublication(new Publication().setAuthers("Wysoker A, Tibbetts K, Fennell T. 2011")
				.setTitle("PicardTools 1.5.3").setYear(2011)
				.setUrl("http://sourceforge.net/projects/picard/files/picard-tools/"));
	}

	public static String getCitation() {
		return "<a href=\"http://broadinstitute.github.io/picard/\">http://broadinstitute.github.io/picard/</a>";
	}

	/**
	 * For example getCitation("X") yields the Picard anchor, a newline, then "X".
	 */
	public static String getCitation(String extCite) {
		return getCitation() + "\n" + extCite;
	}
	/**
	 * For example getManualPage("SortSam") returns "SortSam", two spaces, then an anchor whose
	 * fragment is #SortSam.
	 */
	public static String getManualPage(String pName){
		return pName+"  <a href=\"https://broadinstitute.github.io/picard/command-line-overview.html#"+pName+"\"> Manual Page</a>";
	};
	/**
	 * Same target as getManualPage but as a JobLink typed Manual rather than inline HTML.
	 */
	public static JobLink getManualLink(String pName){
		return new JobLink().setTitle(pName)
				.setUrl("https://broadinstitute.github.io/picard/command-line-overview.html#"+pName)
				.setType(JobLink.LinkType.Manual);
	};
	/**
	 * Appends Bash that creates ${outputFolder}/sort_tmp, then for each input file either
	 * schedules a samtools sort into that folder or assigns the input itself to the matching
	 * outputBams slot, so every index ${_i} ends up holding a usable path.
	 */
	public static void generateCheckandSortBam(StringBuilder command, FilesVariable inputBams, FilesVariable outputBams, String sortOrder) {
		command.append(BashHelper.st("tmpFolder=\"${outputFolder}/sort_tmp\""));
		command.append(BashHelper.st("mkdir -p ${tmpFolder}"));
		// Sort every input BAM whose sort order differs from sortOrder, by name for "queryname" and
		// by coordinate otherwise; others are passed through unchanged
		command.append(BashHelper.Batcher_noLog(inputBams, new StringBuilder()
						.append(BashHelper.st("sortType=$(getSortOrder $_inputFile)"))
						.append(BashHelper.st("fileExt=" + BashHelper.getExt("_inputFile")))
						.append(BashHelper.If(BashConditions.notEqual("${sortType}", sortOrder))
								 .Then(new StringBuilder()
										 .append(Tracking.trackLog("$_inputFile is not sorted. Trying to Sort it.",true))
										 .append(BashHelper.st(BashHelper.assign(outputBams, "${_i}", "${tmpFolder}/${inputFileBaseName}.${fileExt}")))
										 .append(BashHelper.st("command_Id=\"${_i}_${inputFileBaseName}\""))
										 .append(BashHelper.command_background_withTrack("$_inputFile", " samtools sort" + ("queryname".equals(sortOrder) ? " -n" : "") + " -o " + outputBams.$("${_i}") + " ${_inputFile}", "command_Id","Sorting Bam File"))
										 .toString())
								 .Else(BashHelper.st(BashHelper.assign(outputBams, "${_i}", "${_inputFile}")))
								 .toString())
								 ,true));
		// Sorts are launched as background tracked commands, so this wait keeps later steps from
		// reading outputBams before every sort has finished.
		command.append(BashHelper.st("wait"));
		
	}
	
	public static void createPicardSharedOptions(JobDescriptor jobDesc) {

		// With CREATE_INDEX as the parameter and "=" as the separator, the option takes the same
		// form as PICARD_OPTION_SWITCH_CREATE_INDEX_CHECK when true is chosen.
		SelectionListVariableDescriptor optionalVar = VariableDescriptor.SelectionList("auto", VariableDescriptor.VariableRole.Option);
		optionalVar.setVariableName("Create a BAM index when writing a coordinate-sorted BAM file");
		optionalVar.addOptionValue("true");
		optionalVar.addOptionValue("false");
		optionalVar.setCommandParamaterSep("=");
		optionalVar.setHelpMsg("Whether to create a BAM index when writing a coordinate-sorted BAM file or not. Default value: false");
		optionalVar.setCommandParamater(PICARD_OPTION_SWITCH_CREATE_INDEX);
		jobDesc.addVariable(optionalVar);


	}
	/**
	 * Builds a required Files input keyed by INPUT_BAM_FILES with BAM as its one accepted format;
	 * the caller must add it to a job.
	 */
	public static VariableDescriptor createInputBamFilesVar() {
		VariableDescriptor varReadInputFile = VariableDescriptor.createDescriptorFor(VariantAnaylsisVariableBag.INPUT_BAM_FILES, 
				VariableDescriptor.VariableType.Files, 
				VariableDescriptor.VariableRole.Input);
		varReadInputFile.isRequired=true;
		varReadInputFile.setVariableName("Input Bam Files");
		varReadInputFile.setHelpMsg("Input Bam Files.");
		varReadInputFile.addAcceptedFileFormat("BAM");
		return varReadInputFile;
	}
	/**
	 * Padded with spaces for direct concatenation; $tmpFolder only resolves in scripts that set
	 * it, as generateCheckandSortBam's fragment does.
	 */
	public static String getTmpOption() {
		return " TMP_DIR=$tmpFolder ";
	}

}
