/*
 * Extracts in the background. doInBackground turns the chosen entries into a set of paths, then
 * streams the whole archive through ArchiveReader.read. The visitor returns a file stream for each
 * chosen file entry and creates folders for chosen folder entries. A stop from the dialog makes it
 * skip every later entry.
 */
package com.zalvivel.unrar.nativeinterface;

import com.zalvivel.unrar.activity.BrowseSdcardActivity;
import com.zalvivel.unrar.model.archive.ArchiveEntry;
import com.zalvivel.unrar.model.archive.ArchiveFileEntry;
import com.zalvivel.unrar.util.ExtensionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.Set;

import solnenor.unzipfileextracter.R;

/**
 * Extracts the given entries of an archive into a folder named after it, beside it; the progress
 * counts the entries done.
 */
public class ExtractTask extends ProgressTask<ArchiveEntry> {
	private final File archive;

	public ExtractTask(BrowseSdcardActivity activity, File archive) {
		super(activity, R.string.extraction);
		this.archive = archive;
	}

	@Override
	protected String doInBackground(ArchiveEntry... entries) {
		// Paths decide what is written, so an entry passed twice counts once in the progress
		// total.
		final Set<String> paths = new HashSet<String>();
		for (ArchiveEntry entry : entries) {
			paths.add(entry.getPath());
		}
		String name = archive.getName();
		// The extension and its dot are cut off, so sample.zip extracts into a folder named sample
		// in the same directory.
		final File destFolder = new File(archive.getParentFile(),
				name.substring(0, name.length() - ExtensionUtils.getExtension(name).length() - 1));
		try {
			ArchiveReader.read(archive, new ArchiveReader.EntryVisitor() {
				int done = 0;

				@Override
				public OutputStream visit(ArchiveEntry entry) throws IOException {
					if (cancelled || !paths.contains(entry.getPath())) {
						return null;
					}
					// Progress is published before each entry is written: with 4 entries it
					// publishes 0, 25, 50 and 75.
					publishProgress(done++ * 100 / paths.size());
					File file = new File(destFolder, entry.getPath());
					if (!(entry instanceof ArchiveFileEntry)) {
						file.mkdirs();
						return null;
					}
					file.getParentFile().mkdirs();
					return new FileOutputStream(file);
				}
			});
		} catch (Exception e) {
			// Any failure ends the whole extraction, and its message becomes the toast.
			return e.getMessage();
		}
		return null;
	}
}
