package com.zalvivel.unrar.util;

import android.content.Context;
import android.text.format.Formatter;

public class FileSizeFormatter {

	/**
	 * A readable size, such as "1.5 MB".
	 */
	public static String format(long size, Context context) {
		// The context gives the locale for the number and unit text.
		return Formatter.formatFileSize(context, size);
	}
}
