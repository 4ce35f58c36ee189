/*
 * Maps a file name to a FileType by its extension, which the browser and ArchiveReader both use to
 * tell archives apart.
 */
package com.zalvivel.unrar.util;

import com.zalvivel.unrar.model.FileType;

import java.util.Locale;

public class ExtensionUtils {

	/**
	 * The text after the last dot of the name, or "" when it has none.
	 */
	public static String getExtension(String name) {
		// Only the last dot counts: archive.tar.gz gives gz, and .hidden gives hidden.
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	public static FileType getFileType(String name) {
		// Matching ignores case under a fixed locale, so PHOTO.JPG is an image on any device
		// locale; a name with no dot gives an empty extension and so other.
		switch (getExtension(name).toLowerCase(Locale.US)) {
		case "rar":
			return FileType.rar;
		case "zip":
			return FileType.zip;
		case "7z":
			return FileType.sevenZip;
		case "pdf":
			return FileType.pdf;
		case "png": case "jpg": case "jpeg": case "gif": case "bmp": case "webp":
			return FileType.image;
		case "avi": case "mp4": case "mkv": case "3gp": case "mov":
			return FileType.video;
		case "doc": case "docx": case "odt":
			return FileType.doc;
		case "xls": case "xlsx": case "ods":
			return FileType.excel;
		case "ppt": case "pptx": case "odp":
			return FileType.ppt;
		case "mp3": case "wav": case "ogg": case "m4a":
			return FileType.music;
		case "html": case "htm":
			return FileType.html;
		case "txt":
			return FileType.txt;
		case "apk":
			return FileType.apk;
		default:
			return FileType.other;
		}
	}
}
