package com.zalvivel.unrar.nativeinterface;

import android.os.AsyncTask;
import android.widget.Toast;

import com.zalvivel.unrar.activity.BrowseSdcardActivity;
import com.zalvivel.unrar.dialog.ProgressDialog;

/**
 * A browser task shown in a ProgressDialog that can stop it. Its result is an error message, or
 * null; when it ends the browser's listing is refreshed.
 */
public abstract class ProgressTask<Params> extends AsyncTask<Params, Integer, String> implements TaskCallback {
	protected final BrowseSdcardActivity activity;
	private final String title;
	private ProgressDialog dialog;
	/**
	 * Set on the main thread by the dialog and read by doInBackground, hence volatile.
	 */
	protected volatile boolean cancelled = false;

	protected ProgressTask(BrowseSdcardActivity activity, int titleId) {
		this.activity = activity;
		this.title = activity.getString(titleId);
	}

	@Override
	protected void onPreExecute() {
		// Made here on the main thread, before doInBackground, so progress updates always find it.
		dialog = new ProgressDialog(activity, this, title);
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(String error) {
		dialog.markFinished();
		// Runs on error too, so partial output shows in the listing.
		activity.refresh();
		if (error != null) {
			Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void setCancelled(boolean cancelled) {
		this.cancelled = cancelled;
	}
}
