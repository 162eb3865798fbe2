#!/bin/bash
# Stand-in for the FASTX toolkit's fastx_nucleotide_distribution_graph.sh (not packaged anywhere):
# charts the A, C, G, T and N counts of each column of a fastx_quality_stats file as stacked bars
# in a PNG. Switches: -i STATS -o PNG (-t TITLE accepted, ignored).
in=/dev/stdin; out=
while getopts "i:o:t:" o; do case $o in i) in=$OPTARG;; o) out=$OPTARG;; esac; done
[ -n "$out" ] || { echo "fastx_nucleotide_distribution_graph.sh: -o is required" >&2; exit 1; }
awk 'NR>1{print $13, $14, $15, $16, $17}' "$in" | "$(dirname "$0")/fastx_chart_png" "$out"
