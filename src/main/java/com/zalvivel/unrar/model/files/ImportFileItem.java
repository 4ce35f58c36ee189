/*
 * A listed file whose length in bytes is read once, when it is built.
 */
package com.zalvivel.unrar.model.files;

import java.io.File;

public class ImportFileItem extends ImportItem {
	private final long size;

	public ImportFileItem(File file) {
		super(file);
		this.size = file.length();
	}

	public long getSize() {
		return size;
	}
}
