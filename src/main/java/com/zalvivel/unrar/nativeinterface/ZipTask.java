/*
 * Compresses one ZipJob. zip4j runs createZipFile on its own thread while doInBackground polls its
 * ProgressMonitor every 100 ms, forwarding the percentage and asking it to cancel once the
 * dialog's stop sets cancelled.
 */
package com.zalvivel.unrar.nativeinterface;

import com.zalvivel.unrar.activity.BrowseSdcardActivity;
import com.zalvivel.unrar.model.ZipJob;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.progress.ProgressMonitor;

import java.io.File;

import solnenor.unzipfileextracter.R;

/**
 * Writes a ZipJob's archive with zip4j in its thread mode, passing on its progress.
 */
public class ZipTask extends ProgressTask<ZipJob> {

	public ZipTask(BrowseSdcardActivity activity) {
		super(activity, R.string.newzip);
	}

	@Override
	protected String doInBackground(ZipJob... jobs) {
		// Only the first job is used.
		ZipJob job = jobs[0];
		try {
			ZipFile zipFile = new ZipFile(new File(job.getDestPath(), job.getArchiveName()));
			zipFile.setRunInThread(true);
			ProgressMonitor monitor = zipFile.getProgressMonitor();
			zipFile.createZipFile(job.getFiles(), job.getZipParameters(), job.isMultipart(), job.getPartSize());
			// This loop depends on the run-in-thread mode set above; the result is checked only
			// once the monitor leaves its busy state.
			while (monitor.getState() == ProgressMonitor.STATE_BUSY) {
				if (cancelled) {
					monitor.cancelAllTasks();
				}
				publishProgress(monitor.getPercentDone());
				Thread.sleep(100);
			}
			// An error result carries the exception that zip4j caught on its thread.
			if (monitor.getResult() == ProgressMonitor.RESULT_ERROR) {
				return monitor.getException().getMessage();
			}
		} catch (Exception e) {
			return e.getMessage();
		}
		return null;
	}
}
