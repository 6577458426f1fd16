package com.ads.adlib_android;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the page's load progress in the browser's progress bar.
 */
final class BrowserChromeClient extends WebChromeClient {
	final AdBrowseActivity activity;

	BrowserChromeClient(AdBrowseActivity activity) {
		this.activity = activity;
	}

	public void onProgressChanged(WebView view, int newProgress) {
		// WebChromeClient reports 0 to 100, so the bar needs a max of 100.
		activity.progressBar.setProgress(newProgress);
		super.onProgressChanged(view, newProgress);
	}
}
