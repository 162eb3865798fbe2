#!/bin/bash
# Stand-in for the FASTX toolkit's fastq_quality_boxplot_graph.sh (not packaged anywhere): charts
# the median quality of each column of a fastx_quality_stats file as a PNG bar chart.
# Switches: -i STATS -o PNG (-t TITLE accepted, ignored).
in=/dev/stdin; out=
while getopts "i:o:t:p" o; do case $o in i) in=$OPTARG;; o) out=$OPTARG;; esac; done
[ -n "$out" ] || { echo "fastq_quality_boxplot_graph.sh: -o is required" >&2; exit 1; }
awk 'NR>1{print $8}' "$in" | "$(dirname "$0")/fastx_chart_png" "$out"
