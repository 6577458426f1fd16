package com.ads.adlib_android;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdBrowseClient extends WebViewClient {
    final AdBrowseActivity activity;

    AdBrowseClient(AdBrowseActivity adBrowseActivity) {
        this.activity = adBrowseActivity;
    }

    public final void onPageFinished(WebView webView, String str) {
        // The stat is sent only while finished is false and feedUri is non-empty. finishFeed is
        // called right after it.
        if (!this.activity.finished && !"".equals(this.activity.feedUri)
                && this.activity.feedUri != null) {
            AdSdkUtils.logInfo(activity.tag,
                    new StringBuilder(String.valueOf("onPageFinished"))
                            .append(" feeuri:").append(this.activity.feedUri)
                            .toString());
            new AdStatThread(this.activity.adId, this.activity.feedUri, 2).start();
            AdBrowseActivity.finishFeed(this.activity);
        }
        // Button images and enabled states follow the WebView history. When neither direction is
        // possible, the buttons keep their current state.
        if (this.activity.webView.canGoBack()	&& !this.activity.webView.canGoForward()) {
            this.activity.forwardButton
                    .setImageBitmap(AdBrowseActivity.forwardButtonNormal);
            this.activity.backButton.setImageDrawable(QuickShortcut.createSelector(
                    AdBrowseActivity.backButtonSelect,
                    AdBrowseActivity.backButtonNormal,
                    AdBrowseActivity.backButtonSelect));
            this.activity.backButton.setEnabled(true);
            this.activity.forwardButton.setEnabled(false);
        } else if (this.activity.webView.canGoForward()
                && !this.activity.webView.canGoBack()) {
            this.activity.backButton
                    .setImageBitmap(AdBrowseActivity.backButtonNormal);
            this.activity.forwardButton.setImageDrawable(QuickShortcut.createSelector(
                    AdBrowseActivity.forwardButtonSelect,
                    AdBrowseActivity.forwardButtonNormal,
                    AdBrowseActivity.forwardButtonSelect));
            this.activity.forwardButton.setEnabled(true);
            this.activity.backButton.setEnabled(false);
        } else if ((this.activity.webView.canGoBack())	&& (this.activity.webView.canGoForward())) {
            this.activity.backButton.setImageDrawable(QuickShortcut.createSelector(
                    AdBrowseActivity.backButtonSelect,
                    AdBrowseActivity.backButtonNormal,
                    AdBrowseActivity.backButtonSelect));
            this.activity.forwardButton.setImageDrawable(QuickShortcut.createSelector(	AdBrowseActivity.forwardButtonSelect,
                    AdBrowseActivity.forwardButtonNormal,
                    AdBrowseActivity.forwardButtonSelect));
            this.activity.backButton.setEnabled(true);
            this.activity.forwardButton.setEnabled(true);
        }
        super.onPageFinished(webView, str);
    }

    public final void onPageStarted(WebView webView, String str,
            Bitmap bitmap) {
		// Shows each URL as it starts loading, redirects included.
		this.activity.urlInput.setText(str);
		AdSdkUtils.logSdkDebug("onPageStarted");
		super.onPageStarted(webView, str, bitmap);
	}

    public final void onReceivedError(WebView webView, int i, String str,
            String str2) {
        super.onReceivedError(webView, i, str, str2);
    }

    public final boolean shouldOverrideUrlLoading(WebView webView,
            String url) {
        // Every link loads in this same WebView. Returning true stops the system from also
        // handling it.
        webView.loadUrl(url);
        return true;
    }
}
