/*
 * Runs one offer-wall download on a worker thread. It reports event 2 and shows a download
 * notification, then downloads the APK under its original name into the download folder. On
 * completion it reports event 4, cancels the notification and starts installation. The
 * notification id comes from the shared client, which is then advanced by 10 for the next task.
 */
package cn.ralrinor.adbanner;

import java.io.File;

class WallDownloadTask implements Runnable {
	final AdWallClient downloader;

	WallDownloadTask(AdWallClient downloader, String ext, String adId, String rsd,
			String apkName, String suffix, String apkUrl, String orgName,
			String plusCent, String type) {
		this.downloader = downloader;
		this.ext = ext;
		this.adId = adId;
		this.rsd = rsd;
		this.apkName = apkName;
		this.suffix = suffix;
		this.apkUrl = apkUrl;
		this.orgName = orgName;
		this.plusCent = plusCent;
		this.type = type;
	}

	private final String ext;
	private final String adId;
	private final String type;
	private final String rsd;
	private final String apkName;
	private final String suffix;
	private final String apkUrl;
	private final String orgName;
	private final String plusCent;

	@Override
	public void run() {
		AdUtils.reportDownloadEvent(downloader.context, ext, adId, rsd, 2);
		downloader.showDownloadNotification(
				android.R.drawable.stat_sys_download, LocalizedStrings
						.translate("downloading"), apkName + suffix, apkUrl);
		// The id is read before the increment, so the later cancel targets the notification that
		// was just shown.
		int notificationId = downloader.notificationId;
		downloader.notificationId += 10;
		File target = AdUtils.getDownloadFile(downloader.context, orgName);
		File file = AdUtils.download(downloader.context, apkUrl, target, rsd);
		// Completion is judged by isDownloadComplete (file present, record removed, no transfer
		// running), not by the value that download returned.
		if (AdUtils.isDownloadComplete(downloader.context, apkUrl)) {

			AdUtils.reportDownloadEvent(downloader.context, ext, adId, rsd, 4);
			downloader.notificationManager.cancel(notificationId);
			// A null or empty readFileText result sends the file, with the wall's reward fields,
			// to startInstallActivity; otherwise that text goes to installApk.
			if (downloader.readFileText(file) == null
					|| downloader.readFileText(file).length() == 0) {
				downloader.startInstallActivity(file, ext, adId, rsd, plusCent,
						type);
			}
			if (downloader.readFileText(file) != null
					&& downloader.readFileText(file).length() != 0) {
				downloader.installApk(downloader.readFileText(file));
			}
		}
	}

}
