#!/bin/bash
# Stand-in for the FASTX toolkit's fastx_barcode_splitter.pl (not packaged anywhere): reads FASTQ
# (or single-line FASTA) from stdin and writes each read to PREFIX<name>SUFFIX for the barcode it
# starts (--bol) or ends (--eol) with, allowing --mismatches (default 1), else to
# PREFIXunmatchedSUFFIX; prints a count table. The barcode file holds "name sequence" lines.
# Switches: --bcfile FILE --prefix P --suffix S --bol|--eol --mismatches N.
bc=; prefix=; suffix=; end=; mm=1
while [ $# -gt 0 ]; do case $1 in --bcfile) bc=$2; shift;; --prefix) prefix=$2; shift;; --suffix) suffix=$2; shift;;
 --bol) end=bol;; --eol) end=eol;; --mismatches) mm=$2; shift;; esac; shift; done
[ -n "$bc" ] && [ -n "$end" ] || { echo "fastx_barcode_splitter.pl: --bcfile and --bol or --eol are required" >&2; exit 1; }
awk -v bcf="$bc" -v pre="$prefix" -v suf="$suffix" -v end=$end -v mm=$mm '
BEGIN{while((getline l < bcf)>0){if(l~/^#/||l!~/[^ \t]/)continue; split(l,f,/[ \t]+/); nb++; nm[nb]=f[1]; sq[nb]=toupper(f[2])}}
function dist(a,b,  i,d){d=0; for(i=1;i<=length(a);i++)if(substr(a,i,1)!=substr(b,i,1))d++; return d}
/^>/&&k==0{fa=1} {r[++k]=$0} (fa&&k==2)||(!fa&&k==4){s=toupper(r[2]); best="unmatched"; bd=mm+1
 for(b=1;b<=nb;b++){L=length(sq[b]); part=(end=="bol"?substr(s,1,L):substr(s,length(s)-L+1)); d=dist(sq[b],part); if(d<bd){bd=d; best=nm[b]}}
 fn=pre best suf; cnt[best]++; for(j=1;j<=k;j++)print r[j] > fn; k=0}
END{print "Barcode\tCount\tLocation"; for(b=1;b<=nb;b++)print nm[b] "\t" cnt[nm[b]]+0 "\t" pre nm[b] suf; print "unmatched\t" cnt["unmatched"]+0 "\t" pre "unmatched" suf}'
