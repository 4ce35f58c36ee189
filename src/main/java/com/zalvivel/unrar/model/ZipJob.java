package com.zalvivel.unrar.model;

import net.lingala.zip4j.model.ZipParameters;

import java.io.File;
import java.util.ArrayList;

/**
 * What CompressDialog asks ZipTask to write: the files, the archive's name and folder, its split
 * and zip4j's parameters.
 */
public class ZipJob {
	/**
	 * Handed as is to zip4j's createZipFile.
	 */
	private ArrayList<File> files;
	/**
	 * ZipTask writes to new File(destPath, archiveName), so any extension must be part of the
	 * name.
	 */
	private String archiveName;
	private String destPath;
	/**
	 * Passed to zip4j as the split flag, with partSize.
	 */
	private boolean multipart = false;
	/** -1 when the archive is not split, as zip4j takes it. */
	private long partSize = -1;
	/**
	 * One set of compression and encryption settings for every file.
	 */
	private ZipParameters zipParameters;

	public ArrayList<File> getFiles() {
		return files;
	}

	public void setFiles(ArrayList<File> files) {
		this.files = files;
	}

	public String getArchiveName() {
		return archiveName;
	}

	public void setArchiveName(String archiveName) {
		this.archiveName = archiveName;
	}

	public String getDestPath() {
		return destPath;
	}

	public void setDestPath(String destPath) {
		this.destPath = destPath;
	}

	public boolean isMultipart() {
		return multipart;
	}

	public void setMultipart(boolean multipart) {
		this.multipart = multipart;
	}

	public long getPartSize() {
		return partSize;
	}

	public void setPartSize(long partSize) {
		this.partSize = partSize;
	}

	public ZipParameters getZipParameters() {
		return zipParameters;
	}

	public void setZipParameters(ZipParameters zipParameters) {
		this.zipParameters = zipParameters;
	}
}
