/*
 * Shows the progress of a running task as a bar and a percentage, with one button whose role
 * depends on the finished flag. Before markFinished, the button and any dismissal set the cancel
 * flag on the shared TaskCallback; afterwards the button just closes the dialog. setProgress and
 * markFinished use views found in onCreate, so they work only once the dialog has been created.
 */
package com.zalvivel.unrar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvivel.unrar.nativeinterface.TaskCallback;

import solnenor.unzipfileextracter.R;

public class ProgressDialog extends Dialog implements View.OnClickListener {

	private ProgressBar progressBar;
	private boolean finished = false;
	private TextView percentText;
	private String title = "";

	private Button cancelButton;
	private TaskCallback callback;

	public ProgressDialog(Context context, TaskCallback task, String title) {
		super(context);
		this.callback = task;
		this.title = title;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		this.setContentView(R.layout.uncompress_diag);
		this.setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.extract_progress);
		progressBar = (ProgressBar) findViewById(R.id.progressBarUncompress);
		this.setTitle(title);
		percentText = (TextView) findViewById(R.id.textViewPourcent);
		cancelButton = (Button) findViewById(R.id.butStopOk);
		cancelButton.setOnClickListener(this);
		cancelButton.setText(getContext().getString(R.string.arrete));
		DialogInterface.OnDismissListener listener = new DismissListener();
		this.setOnDismissListener(listener);
	}

	/**
	 * i is a percentage; the label shows it as, for example, "42 %".
	 */
	public void setProgress(int i) {
		progressBar.setProgress(i);
		percentText.setText(String.valueOf(i) + " %");
	}

	/**
	 * Setting finished makes the button close the dialog and keeps the dismiss listener from
	 * requesting cancellation.
	 */
	public void markFinished() {
		setProgress(100);
		this.setTitle(getContext().getString(R.string.finish));
		cancelButton.setText(getContext().getString(R.string.retour));
		finished = true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.butStopOk) {
			if (finished == true) {
				dismiss();
			} else {
				// Only requests cancellation and changes the title; the dialog stays open.
				callback.setCancelled(true);
				this.setTitle(getContext().getString(R.string.arret_en_cours));
			}
		}
	}

	class DismissListener implements DialogInterface.OnDismissListener {

		@Override
		public void onDismiss(DialogInterface dialog) {
			if (finished == false) {
				// Request cancellation of current task by setting the flag in
				// callback
				callback.setCancelled(true);
			}

		}
	}
}
