#!/usr/bin/env Rscript
# Stand-in for UMIc.R, the UMI deduplication and read correction script that UMIcJob runs as
#   UMIc.R <input folder> <output folder> <paired T|F> <UMI location R1|R2|"R1 & R2"> <UMI length>
#          <sequence length> <count cutoff> <UMI distance> <sequence distance>
# For each FASTQ (or FASTQ.gz) file of the input folder (R1/R2 pairs when paired) it takes the UMI
# from the start of the read(s), drops UMIs with fewer reads than the cutoff, merges UMIs within the
# UMI distance into the more frequent one, and writes per UMI one consensus read (per position the
# base with the highest count times mean quality, over the reads within the sequence distance of a
# first consensus) to <name>_corrected.fastq in the output folder.
args <- commandArgs(trailingOnly = TRUE)
if (length(args) != 9) stop("usage: UMIc.R in out paired umiLoc umiLen seqLen countCutoff umiDist seqDist")
inDir <- args[1]; outDir <- args[2]; paired <- args[3] == "T"; umiLoc <- args[4]
num <- as.integer(args[5:9]); umiLen <- num[1]; seqLen <- num[2]; cutoff <- num[3]; umiDist <- num[4]; seqDist <- num[5]

readFastq <- function(f) {
	con <- gzfile(f)
	l <- readLines(con)
	close(con)
	i <- seq(1, length(l) - 3, by = 4)
	data.frame(id = l[i], seq = l[i + 1], qual = l[i + 3], stringsAsFactors = FALSE)
}
hamming <- function(a, b) sum(strsplit(a, "")[[1]] != strsplit(b, "")[[1]])
consensus <- function(seqs, quals) {
	s <- do.call(rbind, lapply(strsplit(substr(seqs, 1, seqLen), ""), `length<-`, seqLen))
	q <- do.call(rbind, lapply(lapply(substr(quals, 1, seqLen), utf8ToInt), `length<-`, seqLen)) - 33
	base <- character(0); qual <- integer(0)
	for (p in seq_len(ncol(s))) {
		ok <- !is.na(s[, p])
		if (!any(ok)) break
		score <- tapply(q[ok, p], s[ok, p], function(v) length(v) * mean(v))
		b <- names(which.max(score))
		base <- c(base, b); qual <- c(qual, round(mean(q[ok & s[, p] == b, p])))
	}
	c(paste(base, collapse = ""), intToUtf8(qual + 33))
}

files <- list.files(inDir, pattern = "\\.(fastq|fq)(\\.gz)?$", full.names = TRUE)
if (paired) files <- files[grepl("_R1", basename(files))]
if (length(files) == 0) stop("no FASTQ files in ", inDir)
dir.create(outDir, showWarnings = FALSE, recursive = TRUE)
for (f in files) {
	reads <- list(readFastq(f))
	if (paired) reads[[2]] <- readFastq(file.path(dirname(f), sub("_R1", "_R2", basename(f))))
	umi <- switch(umiLoc,
		R1 = substr(reads[[1]]$seq, 1, umiLen),
		R2 = substr(reads[[length(reads)]]$seq, 1, umiLen),
		paste0(substr(reads[[1]]$seq, 1, umiLen), substr(reads[[length(reads)]]$seq, 1, umiLen)))
	# the UMI is cut from the read(s) that carry it
	for (r in seq_along(reads)) if (umiLoc == paste0("R", r) || umiLoc == "R1 & R2" || (!paired && r == 1)) {
		reads[[r]]$seq <- substring(reads[[r]]$seq, umiLen + 1); reads[[r]]$qual <- substring(reads[[r]]$qual, umiLen + 1)
	}
	counts <- sort(table(umi), decreasing = TRUE)
	counts <- counts[counts >= cutoff]
	keep <- character(0)
	for (u in names(counts)) if (!any(sapply(keep, hamming, u) <= umiDist)) keep <- c(keep, u)
	group <- sapply(umi, function(u) { d <- sapply(keep, hamming, u); if (length(d) && min(d) <= umiDist) keep[which.min(d)] else NA })
	for (r in seq_along(reads)) {
		name <- sub("\\.(fastq|fq)(\\.gz)?$", "", basename(if (r == 1) f else sub("_R1", "_R2", f)))
		out <- file(file.path(outDir, paste0(name, "_corrected.fastq")), "w")
		for (u in keep) {
			idx <- which(group == u)
			first <- consensus(reads[[r]]$seq[idx], reads[[r]]$qual[idx])
			near <- idx[sapply(reads[[r]]$seq[idx], function(s) hamming(substr(s, 1, nchar(first[1])), first[1])) <= seqDist]
			if (length(near) == 0) near <- idx
			cons <- consensus(reads[[r]]$seq[near], reads[[r]]$qual[near])
			writeLines(c(paste0("@", u, "_", length(near)), cons[1], "+", cons[2]), out)
		}
		close(out)
	}
	cat(basename(f), ":", length(umi), "reads,", length(keep), "UMIs\n")
}
