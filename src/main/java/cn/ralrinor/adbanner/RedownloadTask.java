/*
 * Works like DownloadClickTask for a file already on disk, reading input from the owning
 * AdDownloadView's fields. It disables the button, then downloads again or installs or opens the
 * file. Unlike DownloadClickTask, it reports no status before calling startDownload.
 */
package cn.ralrinor.adbanner;

class RedownloadTask implements Runnable {	
	final RedownloadClickListener listener;
	
	RedownloadTask(RedownloadClickListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void run() {
		// startDownload enables the button again when its work ends.
		listener.owner.setButtonClickable(false);
		if (listener.owner.file != null) {
			boolean notInstalled;
			if (AdUtils.getApkPackage(listener.owner.context, listener.owner.file) == null
					|| AdUtils.getApkPackage(listener.owner.context, listener.owner.file).length() == 0) {
				notInstalled = true;
			} else {
				notInstalled = false;
			}
			// It downloads when AdUtils says to download or redownload. Otherwise, if no download
			// is running, it installs when no package name could be read and opens the app when
			// one could.
			if ((AdUtils.shouldDownload(listener.owner.context, listener.owner.url) || AdUtils.shouldRedownload(
					listener.owner.context, listener.owner.url))) {
				listener.owner.startDownload(listener.owner.context, listener.owner.adInfo,
						listener.owner.baseName, listener.owner.extension, listener.owner.url,
						listener.owner.fileName, listener.owner.key);
			} else if (!AdUtils.isDownloading(listener.owner.context, listener.owner.url)) {
				if (notInstalled) {
					AdUtils.installApk(listener.owner.context, listener.owner.file, listener.owner.adInfo);
				}
				if (!notInstalled) {
					AdUtils.openApp(listener.owner.context,
							AdUtils.getApkPackage(listener.owner.context, listener.owner.file));
				}
			}
			// A download still running after the branch shows the "downloading" toast.
			if (AdUtils.isDownloading(listener.owner.context, listener.owner.url)) {
				AdUtils.showToast(listener.owner.context, LocalizedStrings.translate("downloading"));
			}
		}
	}
}
