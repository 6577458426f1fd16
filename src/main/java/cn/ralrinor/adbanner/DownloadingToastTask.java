/*
 * Shows the localized "downloading" toast. DownloadTask posts it to the dialog's handler, so it
 * runs on that handler's thread.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class DownloadingToastTask implements Runnable {
	final DownloadTask task;
	private final Context context;
	
	DownloadingToastTask(DownloadTask task, Context context) {
		this.task = task;
		this.context = context;
	}
	
	@Override
	public void run() {
		AdUtils.showToast(context, LocalizedStrings.translate("downloading"));
	}
}
