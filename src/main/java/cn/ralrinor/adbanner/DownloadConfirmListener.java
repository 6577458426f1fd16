/*
 * OK button of the download dialog for a file not yet on disk. It holds the values DownloadDialog
 * derived from the URL and, on click, passes them to a DownloadTask on a new thread. The blocking
 * download thus runs off the UI thread, and the dialog is dismissed.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.content.DialogInterface;

import java.io.File;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
	final DownloadDialog owner;
	private final File file;
	private final Context context;
	private final String url;
	private final AdInfo adInfo;
	private final String baseName;
	private final String extension;
	private final String fileName;
	private final String key;

	DownloadConfirmListener(DownloadDialog owner, File file, Context context, String url, AdInfo adInfo, String baseName, String extension, String fileName, String key) {
		this.owner = owner;
		this.file = file;
		this.context = context;
		this.url = url;
		this.adInfo = adInfo;
		this.baseName = baseName;
		this.extension = extension;
		this.fileName = fileName;
		this.key = key;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The task reaches DownloadDialog.startDownload through owner, so the listener must keep
		// its dialog.
		new Thread(new DownloadTask(this, file, context, url, adInfo, baseName, extension, fileName, key)).start();
		dialog.dismiss();
	}
}
