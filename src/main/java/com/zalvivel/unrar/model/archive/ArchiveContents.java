package com.zalvivel.unrar.model.archive;

import java.util.ArrayList;
import java.util.List;

/**
 * The entries of an archive, in the archive's order.
 */
public class ArchiveContents {
	/**
	 * Positions here are the archive rows' checkbox tags, so entries are only ever appended.
	 */
	private final List<ArchiveEntry> entries = new ArrayList<ArchiveEntry>();

	public void addEntry(ArchiveEntry entry) {
		entries.add(entry);
	}

	public int getEntryCount() {
		return entries.size();
	}

	public ArchiveEntry getEntry(int position) {
		return entries.get(position);
	}
}
