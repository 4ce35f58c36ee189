package com.zalvivel.unrar.model.files;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FolderItem extends ImportItem {
	private List<ImportItem> items;

	public FolderItem(File folder) {
		super(folder);
	}

	/**
	 * Read from disk on first use: the subfolders, then the files, each by name.
	 */
	public List<ImportItem> getItems() {
		// Cached after the first call; a null listing, as for a missing folder, leaves it empty.
		if (items == null) {
			items = new ArrayList<ImportItem>();
			File[] files = new File(getPath()).listFiles();
			if (files != null) {
				// The two passes keep subfolders ahead of files.
				Arrays.sort(files);
				for (File file : files) {
					if (file.isDirectory()) {
						items.add(new FolderItem(file));
					}
				}
				for (File file : files) {
					if (!file.isDirectory()) {
						items.add(new ImportFileItem(file));
					}
				}
			}
		}
		return items;
	}

	/**
	 * The number of items in the folder.
	 */
	public int getFileCount() {
		// Not cached: read afresh, folders and files alike.
		String[] names = new File(getPath()).list();
		return names == null ? 0 : names.length;
	}
}
