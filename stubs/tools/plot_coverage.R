#!/usr/bin/env Rscript
# Stand-in for the coverage plot script that CoverageAnalysisJob runs in its output folder. It
# reads every <sample>.hist there (the "all" rows of bedtools coverage -hist: depth, bases at that
# depth, target size, fraction) and draws, per sample, the share of target bases covered at least
# at each depth into coverage_plot.pdf; it prints each sample's mean depth.
files <- list.files(".", pattern = "\\.hist$")
if (length(files) == 0) stop("no .hist files in ", getwd())
curves <- lapply(files, function(f) {
	h <- read.table(f, sep = "\t")
	h <- h[order(h$V2), ]
	cat(sub("\\.hist$", "", f), "mean depth", sum(h$V2 * h$V3) / h$V4[1], "\n")
	data.frame(depth = h$V2, atLeast = rev(cumsum(rev(h$V5))))
})
pdf("coverage_plot.pdf")
plot(NULL, xlim = c(0, max(sapply(curves, function(c) max(c$depth)))), ylim = c(0, 1),
	xlab = "depth", ylab = "fraction of target bases at least at depth", main = "Coverage")
for (i in seq_along(curves)) lines(curves[[i]]$depth, curves[[i]]$atLeast, col = i, type = "s")
legend("topright", legend = sub("\\.hist$", "", files), col = seq_along(files), lty = 1)
invisible(dev.off())
