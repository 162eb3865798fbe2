#!/usr/bin/env bash
# Stand-in for VarScan 2, which the job scripts run as "java -jar <tools>/VarScan2 <command> ..." and
# which no registry serves: the jar of that name is the ScriptJar class of stubs/src/main/java, and
# it runs this script. It reads samtools mpileup output (a file, or standard input) and calls SNPs
# and indels per sample from the read counts with VarScan's coverage, read, quality and frequency
# thresholds (no p-values). mpileup2cns writes VCF to standard output, mpileup2snp and mpileup2indel
# only its SNP or indel calls; somatic writes the files named by --output-snp and --output-indel,
# trio those named from --output-name, each with ".vcf" added as VarScan does with --output-vcf 1.
set -eo pipefail

cmd="$1"
shift
declare -A opt
files=()
while [ $# -gt 0 ]; do
	case "$1" in
	--*)
		if [ $# -gt 1 ] && [[ "$2" != --* ]]; then
			opt[${1#--}]="$2"
			shift 2
		else
			opt[${1#--}]=1
			shift
		fi
		;;
	*)
		files+=("$1")
		shift
		;;
	esac
done

case "$cmd" in
mpileup2cns | mpileup2snp | mpileup2indel)
	names=""
	cov=8 freq=0.2
	snp=/dev/stdout indel=/dev/stdout
	[ "$cmd" = mpileup2snp ] && indel=/dev/null
	[ "$cmd" = mpileup2indel ] && snp=/dev/null
	;;
somatic)
	names="NORMAL TUMOR"
	cov=8 freq=0.10
	snp="${opt[output-snp]:-${files[1]:-output}.snp}"
	indel="${opt[output-indel]:-${files[1]:-output}.indel}"
	;;
trio)
	names="Father Mother Child"
	cov=20 freq=0.20
	snp="${opt[output-name]:-trio}.snp"
	indel="${opt[output-name]:-trio}.indel"
	;;
*)
	echo "VarScan2 stand-in: the command $cmd is not provided" >&2
	exit 2
	;;
esac
[[ "$snp" == *.vcf || "$snp" == /dev/* ]] || snp="$snp.vcf"
[[ "$indel" == *.vcf || "$indel" == /dev/* ]] || indel="$indel.vcf"

awk -F'\t' -v OFS='\t' -v cmd="$cmd" -v names="$names" -v snpOut="$snp" -v indelOut="$indel" \
	-v mincov="${opt[min-coverage]:-$cov}" -v minreads="${opt[min-reads2]:-2}" -v minqual="${opt[min-avg-qual]:-15}" \
	-v minfreq="${opt[min-var-freq]:-$freq}" -v homfreq="${opt[min-freq-for-hom]:-0.75}" -v variants="${opt[variants]:-0}" '
	BEGIN { for (i = 33; i < 127; i++) ord[sprintf("%c", i)] = i - 33 }
	function header(file,   i) {
		print "##fileformat=VCFv4.1\n##source=VarScan2" > file
		print "##INFO=<ID=DP,Number=1,Type=Integer,Description=\"Total depth of quality bases\">" > file
		if (cmd == "somatic") print "##INFO=<ID=SS,Number=1,Type=String,Description=\"Somatic status: 0 reference, 1 germline, 2 somatic\">\n##INFO=<ID=SOMATIC,Number=0,Type=Flag,Description=\"Somatic event\">" > file
		if (cmd == "trio") print "##INFO=<ID=DENOVO,Number=0,Type=Flag,Description=\"Variant in the child only\">" > file
		print "##FORMAT=<ID=GT,Number=1,Type=String,Description=\"Genotype\">\n##FORMAT=<ID=DP,Number=1,Type=Integer,Description=\"Quality read depth\">" > file
		print "##FORMAT=<ID=RD,Number=1,Type=Integer,Description=\"Reference supporting reads\">\n##FORMAT=<ID=AD,Number=1,Type=Integer,Description=\"Variant supporting reads\">" > file
		print "##FORMAT=<ID=FREQ,Number=1,Type=String,Description=\"Variant allele frequency\">" > file
		line = "#CHROM\tPOS\tID\tREF\tALT\tQUAL\tFILTER\tINFO\tFORMAT"
		for (i = 1; i <= ns; i++) line = line "\t" sample[i]
		print line > file
	}
	# one record for the allele alt (rd/ad arrays per sample), if a sample carries it or all are wanted
	function record(file, ref, alt, rd, ad,   i, dp, f, gt, called, any, fmt, info, tot) {
		any = 0; tot = 0; fmt = ""
		for (i = 1; i <= ns; i++) {
			dp = rd[i] + ad[i]; tot += dp; f = dp ? ad[i] / dp : 0
			called[i] = dp >= mincov && ad[i] >= minreads && f >= minfreq
			gt = called[i] ? (f >= homfreq ? "1/1" : "0/1") : (dp >= mincov ? "0/0" : "./.")
			if (called[i]) any = 1
			fmt = fmt "\t" gt ":" dp ":" rd[i] ":" ad[i] ":" sprintf("%.2f%%", f * 100)
		}
		if (!any && (cmd != "mpileup2cns" || variants == 1 || tot < mincov)) return
		info = "DP=" tot
		if (cmd == "somatic") info = info ";SS=" (!any ? 0 : called[1] ? 1 : 2) (any && !called[1] ? ";SOMATIC" : "")
		if (cmd == "trio" && called[3] && !called[1] && !called[2]) info = info ";DENOVO"
		print $1, $2, ".", ref, any ? alt : ".", ".", "PASS", info, "GT:DP:RD:AD:FREQ" fmt > file
	}
	NR == 1 {
		ns = (NF - 3) / 3; n = split(names, sample, " ")
		for (i = n + 1; i <= ns; i++) sample[i] = "Sample" i
		if (cmd ~ /^mpileup2/) header("/dev/stdout"); else { header(snpOut); header(indelOut) }
	}
	{
		ref = toupper($3); delete cnt; delete ind; delete r
		for (s = 1; s <= ns; s++) {
			b = $(5 + 3 * (s - 1)); q = $(6 + 3 * (s - 1)); j = 0
			for (i = 1; i <= length(b); i++) {
				c = substr(b, i, 1)
				if (c == "^") { i++; continue }
				if (c == "$") continue
				if (c == "+" || c == "-") {
					l = 0; while (substr(b, i + 1, 1) ~ /[0-9]/) { l = l * 10 + substr(b, i + 1, 1); i++ }
					ind[s, c toupper(substr(b, i + 1, l))]++; all[c toupper(substr(b, i + 1, l))] = 1; i += l; continue
				}
				if (ord[substr(q, ++j, 1)] < minqual) continue
				if (c == "." || c == ",") r[s]++
				else if (c != "*") cnt[s, toupper(c)]++
			}
		}
		# the most supported alternate base and indel over all samples
		best = ""; bn = 0
		split("A C G T", bases, " ")
		for (k = 1; k <= 4; k++) { t = 0; for (s = 1; s <= ns; s++) t += cnt[s, bases[k]]; if (t > bn) { bn = t; best = bases[k] } }
		for (s = 1; s <= ns; s++) { rd[s] = r[s] + 0; ad[s] = best == "" ? 0 : cnt[s, best] + 0 }
		record(snpOut, ref, best, rd, ad)
		best = ""; bn = 0
		for (k in all) { t = 0; for (s = 1; s <= ns; s++) t += ind[s, k]; if (t > bn) { bn = t; best = k } }
		delete all
		if (best != "") {
			for (s = 1; s <= ns; s++) { ad[s] = ind[s, best] + 0; rd[s] = r[s] - ad[s] < 0 ? 0 : r[s] - ad[s] }
			if (substr(best, 1, 1) == "+") record(indelOut, ref, ref substr(best, 2), rd, ad)
			else record(indelOut, ref substr(best, 2), ref, rd, ad)
		}
	}
	END { if (NR == 0) { ns = split(names, sample, " "); if (cmd ~ /^mpileup2/) header("/dev/stdout"); else { header(snpOut); header(indelOut) } } }
' "${files[0]:--}"
