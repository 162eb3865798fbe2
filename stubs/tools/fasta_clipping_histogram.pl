#!/bin/bash
# Stand-in for the FASTX toolkit's fasta_clipping_histogram.pl (not packaged anywhere): charts the
# read length distribution of a FASTA file as a PNG bar chart, one bar a length from 1 to the
# longest; a read named "<rank>-<count>" (fastx_collapser) counts <count> times.
# Usage: fasta_clipping_histogram.pl INPUT.fasta OUTPUT.png
[ $# -eq 2 ] || { echo "usage: fasta_clipping_histogram.pl INPUT.fasta OUTPUT.png" >&2; exit 1; }
awk '/^>/{c=1; if(match($0,/-[0-9]+$/))c=substr($0,RSTART+1)+0; next} {n[length($0)]+=c; if(length($0)>M)M=length($0)}
END{for(i=1;i<=M;i++)print n[i]+0}' "$1" | "$(dirname "$0")/fastx_chart_png" "$2"
