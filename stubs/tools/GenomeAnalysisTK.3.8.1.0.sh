#!/usr/bin/env bash
# Stand-in for the GATK 3.8 jar, which the job scripts run as "java -jar <tools>/GenomeAnalysisTK.3.8.1.0.jar
# -T Tool ..." and which no registry serves: the jar of that name is the ScriptJar class of
# stubs/src/main/java, and it runs this script. RealignerTargetCreator writes the intervals of the
# indels found in the reads' CIGARs (merged within 10 bases); IndelRealigner copies the reads with
# samtools, so they are not realigned, and indexes the copy as GATK 3 does.
set -eo pipefail

tool=""
in=""
out=""
while [ $# -gt 0 ]; do
	case "$1" in
	-T | --analysis_type) tool="$2" ;;
	-I | --input_file) in="$2" ;;
	-o | --out) out="$2" ;;
	esac
	if [ $# -gt 1 ] && [[ "$2" != -* ]]; then shift 2; else shift; fi
done
if [ -z "$in" ] || [ -z "$out" ]; then
	echo "GenomeAnalysisTK $tool: -I and -o are required" >&2
	exit 1
fi

case "$tool" in
RealignerTargetCreator)
	samtools view "$in" | awk -F'\t' '
		$6 ~ /[ID]/ {
			pos = $4; cig = $6
			while (match(cig, /^[0-9]+[MIDNSHP=X]/)) {
				len = substr(cig, 1, RLENGTH - 1) + 0; op = substr(cig, RLENGTH, 1); cig = substr(cig, RLENGTH + 1)
				if (op == "I") add($3, pos - 1, pos)
				if (op == "D") add($3, pos, pos + len - 1)
				if (op ~ /[MDN=X]/) pos += len
			}
		}
		function add(chr, s, e) {
			if (chr == c && s <= ce + 10) { if (e > ce) ce = e; return }
			flush(); c = chr; cs = s; ce = e
		}
		function flush() { if (c != "") print c ":" cs (ce > cs ? "-" ce : "") }
		END { flush() }' >"$out"
	;;
IndelRealigner)
	samtools view -b -o "$out" "$in"
	samtools index "$out" "${out%.*}.bai"
	;;
*)
	echo "GenomeAnalysisTK stand-in: the tool $tool is not provided" >&2
	exit 2
	;;
esac
