package com.chaoxing.bookshelf.imports;

import java.util.Locale;

/**
 * Stand-in for the bookshelf's file helper: a byte count as B, KB, MB or GB with two decimals.
 */
public class FileManager {

	public static String formatFileSize(long size) {
		if (size < 1024L) {
			return String.format(Locale.US, "%.2fB", (double) size);
		} else if (size < 1024L * 1024) {
			return String.format(Locale.US, "%.2fKB", size / 1024.0);
		} else if (size < 1024L * 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", size / (1024.0 * 1024));
		}
		return String.format(Locale.US, "%.2fGB", size / (1024.0 * 1024 * 1024));
	}
}
