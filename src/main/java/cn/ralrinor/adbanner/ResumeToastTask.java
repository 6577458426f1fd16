/*
 * Shows the localized "downloading" toast. ResumeDownloadTask posts it to the dialog's handler
 * while a download is running.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

class ResumeToastTask implements Runnable {
	final ResumeDownloadTask task;
	private final Context context;
	
	ResumeToastTask(ResumeDownloadTask task, Context context) {
		this.task = task;
		this.context = context;
	}
	
	@Override
	public void run() {
		AdUtils.showToast(context, LocalizedStrings.translate("downloading"));
	}
}
