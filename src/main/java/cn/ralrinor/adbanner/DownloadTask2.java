package cn.ralrinor.adbanner;

import java.io.File;

class DownloadTask2 implements Runnable {
	final AdWallClient downloader;

	DownloadTask2(AdWallClient downloader, String url, String size, String id,
			String size1, String size2, String name, String path,
			String action, String categoryName) {
		this.downloader = downloader;
		this.url = url;
		this.size = size;
		this.id = id;
		this.size1 = size1;
		this.size2 = size2;
		this.name = name;
		this.path = path;
		this.action = action;
		this.categoryName = categoryName;
	}

	private final String url;
	private final String size;
	private final String categoryName;
	private final String id;
	private final String size1;
	private final String size2;
	private final String name;
	private final String path;
	private final String action;

	@Override
	public void run() {
		AdUtils.reportDownloadEvent(downloader.context, url, size, id, 2);
		downloader.showDownloadNotification(
				android.R.drawable.stat_sys_download, LocalizedStrings
						.translate("downloading"), size1 + size2, name);
		int notificationId = downloader.notificationId;
		downloader.notificationId += 10;
		File dir = AdUtils.getDownloadFile(downloader.context, path);
		File file = AdUtils.download(downloader.context, name, dir, id);
		if (AdUtils.isDownloadComplete(downloader.context, name)) {

			AdUtils.reportDownloadEvent(downloader.context, url, size, id, 4);
			downloader.notificationManager.cancel(notificationId);
			if (downloader.readFileText(file) == null
					|| downloader.readFileText(file).length() == 0) {
				downloader.startInstallActivity(file, url, size, id, action,
						categoryName);
			}
			if (downloader.readFileText(file) != null
					&& downloader.readFileText(file).length() != 0) {
				downloader.installApk(downloader.readFileText(file));
			}
		}
	}

}
