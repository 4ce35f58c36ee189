package com.zalvivel.unrar.nativeinterface;

import com.github.junrar.Archive;
import com.zalvivel.unrar.model.archive.ArchiveContents;
import com.zalvivel.unrar.model.archive.ArchiveEntry;
import com.zalvivel.unrar.model.archive.ArchiveFileEntry;
import com.zalvivel.unrar.util.ExtensionUtils;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads zip (zip4j), rar (junrar, RAR 4) and 7z (commons-compress) archives, chosen by their
 * FileType: lists their entries and copies the data of the entries asked for.
 */
public class ArchiveReader {

	/**
	 * Receives each entry in the archive's order and returns where its data goes, or null to
	 * skip it. The stream is closed once written.
	 */
	public interface EntryVisitor {
		OutputStream visit(ArchiveEntry entry) throws IOException;
	}

	/**
	 * Lists entries without copying any data, since the visitor always returns null.
	 */
	public static ArchiveContents readContents(File archive) throws Exception {
		final ArchiveContents contents = new ArchiveContents();
		read(archive, new EntryVisitor() {
			@Override
			public OutputStream visit(ArchiveEntry entry) {
				contents.addEntry(entry);
				return null;
			}
		});
		return contents;
	}

	public static void read(File archive, EntryVisitor visitor) throws Exception {
		// The type comes from the name's extension, not from the file's content.
		switch (ExtensionUtils.getFileType(archive.getName())) {
		case zip:
			ZipFile zip = new ZipFile(archive);
			for (Object header : zip.getFileHeaders()) {
				FileHeader fileHeader = (FileHeader) header;
				OutputStream out = visitor.visit(entry(fileHeader.getFileName(), fileHeader.isDirectory(),
						fileHeader.getUncompressedSize()));
				if (out != null) {
					// Each entry's stream is opened and closed before the next visit.
					copy(zip.getInputStream(fileHeader), out);
				}
			}
			break;
		case rar:
			// try-with-resources closes the rar and 7z readers even when a visit throws.
			try (Archive rar = new Archive(archive)) {
				for (com.github.junrar.rarfile.FileHeader fileHeader : rar.getFileHeaders()) {
					OutputStream out = visitor.visit(entry(fileHeader.getFileName(), fileHeader.isDirectory(),
							fileHeader.getFullUnpackSize()));
					if (out != null) {
						copy(rar.getInputStream(fileHeader), out);
					}
				}
			}
			break;
		case sevenZip:
			try (SevenZFile sevenZ = SevenZFile.builder().setFile(archive).get()) {
				for (SevenZArchiveEntry sevenZEntry : sevenZ.getEntries()) {
					OutputStream out = visitor.visit(entry(sevenZEntry.getName(), sevenZEntry.isDirectory(),
							sevenZEntry.getSize()));
					if (out != null) {
						copy(sevenZ.getInputStream(sevenZEntry), out);
					}
				}
			}
			break;
		default:
			// Any other extension fails before the file is opened.
			throw new IOException(archive.getName() + " is not a zip, rar or 7z archive");
		}
	}

	/**
	 * Folder entries become plain ArchiveEntry, files ArchiveFileEntry; RAR's backslashes become
	 * slashes.
	 */
	private static ArchiveEntry entry(String path, boolean folder, long size) {
		// ArchiveEntry splits names on '/', so "docs\a.txt" must become "docs/a.txt" first.
		path = path.replace('\\', '/');
		return folder ? new ArchiveEntry(path) : new ArchiveFileEntry(path, size);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Both streams close even when the copy fails, so the visitor need not close its own.
		try {
			IOUtils.copy(in, out);
		} finally {
			in.close();
			out.close();
		}
	}
}
