package com.zalvivel.unrar.util;

import android.content.Context;

import solnenor.unzipfileextracter.R;

public class ThemeUtils {

	/**
	 * Applies the app's theme to the context.
	 */
	public static void apply(Context context) {
		// Call before the layout is set; setTheme does not restyle views that already exist.
		context.setTheme(R.style.AppTheme);
	}
}
