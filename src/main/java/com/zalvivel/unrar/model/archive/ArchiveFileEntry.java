package com.zalvivel.unrar.model.archive;

/**
 * A file entry of an archive, with its uncompressed size.
 */
public class ArchiveFileEntry extends ArchiveEntry {
	private final long size;

	public ArchiveFileEntry(String path, long size) {
		super(path);
		// Taken from the archive's header; the data is not read.
		this.size = size;
	}

	public long getSize() {
		return size;
	}
}
