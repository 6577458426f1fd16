/*
 * Background work behind the re-download confirmation. It either downloads again through
 * DownloadDialog.startDownload or installs or opens the existing file. When a download is still
 * running, it posts a toast to the dialog's handler.
 */
package cn.ralrinor.adbanner;

import android.content.Context;

import java.io.File;

class ResumeDownloadTask implements Runnable {
	final ResumeConfirmListener listener;
	private final File file;
	private final Context context;
	private final String url;
	private final AdInfo adInfo;
	private final String baseName;
	private final String extension;
	private final String fileName;
	private final String key;
	
	ResumeDownloadTask(ResumeConfirmListener listener, File file, Context context, String url, AdInfo adInfo, String baseName, String extension, String fileName, String key) {
		this.listener = listener;
		this.file = file;
		this.context = context;
		this.url = url;
		this.adInfo = adInfo;
		this.baseName = baseName;
		this.extension = extension;
		this.fileName = fileName;
		this.key = key;
	}
	
	@Override
	public void run() {
		// notInstalled is true when no package name, or an empty one, can be read from the file.
		boolean notInstalled;
		if (AdUtils.getApkPackage(context, file) == null
				|| AdUtils.getApkPackage(context, file).length() == 0) {
			notInstalled = true;
		} else {
			notInstalled = false;
		}
		// Status 1 is reported, then startDownload blocks until the download ends. When neither
		// download check passes and nothing is downloading, the file is installed or its app
		// opened.
		if ((AdUtils.shouldDownload(context, url) || AdUtils.shouldRedownload(context, url))) {
			AdUtils.reportStatus(context, adInfo, 1);
			listener.owner.startDownload(context, adInfo, baseName, extension, url, fileName, key);
		} else if (!AdUtils.isDownloading(context, url)){
			if (notInstalled) {
				AdUtils.installApk(context, file, adInfo);
			}
			if (!notInstalled) {
				AdUtils.openApp(context, AdUtils.getApkPackage(context, file));
			}
		}
		// Posted through the dialog's handler, so the toast is made on that handler's thread.
		if (AdUtils.isDownloading(context, url)) {
			listener.owner.handler.post(new ResumeToastTask(this, context));
		}
	}
}
