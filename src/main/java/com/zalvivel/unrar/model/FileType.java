package com.zalvivel.unrar.model;

/**
 * Kinds of file told apart by their extension; other is any kind not listed.
 */
public enum FileType {
	/**
	 * rar, zip and sevenZip are the ones the browser opens as archives.
	 */
	rar, zip, sevenZip, pdf, image, video, doc, excel, ppt, music, html, txt, apk, other
}
