package com.zalvivel.unrar.model.archive;

/**
 * An entry of an archive, by its name and its path inside the archive; a plain entry is a folder.
 */
public class ArchiveEntry {
	private final String name;
	private final String path;

	public ArchiveEntry(String path) {
		this.path = path;
		// A trailing slash marks a folder: "docs/" gives "docs", "docs/a.txt" gives "a.txt", and
		// "a.txt" stays whole.
		String trimmed = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		this.name = trimmed.substring(trimmed.lastIndexOf('/') + 1);
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
