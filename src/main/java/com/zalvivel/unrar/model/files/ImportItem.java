package com.zalvivel.unrar.model.files;

import java.io.File;

/**
 * A file or folder on the device, by its name and path.
 */
public class ImportItem {
	private final String name;
	private final String path;

	public ImportItem(File file) {
		this.name = file.getName();
		// The path as the File holds it, not made absolute; selections compare it.
		this.path = file.getPath();
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
