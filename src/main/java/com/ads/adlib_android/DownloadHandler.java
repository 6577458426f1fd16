package com.ads.adlib_android;

import android.webkit.DownloadListener;

/**
 * 浏览器下载: a page's download goes through ApkDownloadTask, once per URL at a time.
 */
final class DownloadHandler implements DownloadListener {
	final AdBrowseActivity activity;

	DownloadHandler(AdBrowseActivity activity) {
		this.activity = activity;
	}

	public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
		// A URL that is already downloading is ignored, so a repeated tap starts no second
		// download.
		if (!ApkDownloadTask.isDownloading(url)) {
			new ApkDownloadTask(activity, url).execute(url);
		}
	}
}
