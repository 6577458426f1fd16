/*
 * Handles the ad browser's WebView callbacks for one AdBrowseActivity. Every link loads inside the
 * same WebView, and each page start copies the URL into the activity's address field. Each
 * finished page may send a one-time feed stat, then restyles the back and forward buttons from the
 * WebView history. All state it reads and writes lives in that activity and its static button
 * bitmaps.
 */
package com.ads.adlib_android;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AdBrowseClient extends WebViewClient {
    /**
     * The owning activity, whose WebView, buttons and feed fields every callback reads or changes.
     */
    final AdBrowseActivity activity;

    AdBrowseClient(AdBrowseActivity adBrowseActivity) {
        this.activity = adBrowseActivity;
    }

    public final void onPageFinished(WebView webView, String url) {
        // The stat is sent only while feedSent is false and feedUri is non-empty. finishFeed is
        // called right after it.
        if (!this.activity.feedSent && !"".equals(this.activity.feedUri)
                && this.activity.feedUri != null) {
            AdSdkUtils.logInfo(activity.tag,
                    "onPageFinished feeuri:" + this.activity.feedUri);
            new AdStatThread(this.activity.adId, this.activity.feedUri, 2).start();
            AdBrowseActivity.finishFeed(this.activity);
        }
        // Three history states are handled. A direction that can be followed gets a pressed-state
        // selector and is enabled, and a blocked one gets the plain normal bitmap and is disabled.
        // When the WebView can go neither back nor forward, both buttons keep their previous
        // state.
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
        super.onPageFinished(webView, url);
    }

    public final void onPageStarted(WebView webView, String url,
            Bitmap favicon) {
		// Runs at the start of each navigation, so the address field shows the requested URL
		// before the page has finished loading.
		this.activity.urlInput.setText(url);
		AdSdkUtils.logSdkDebug("onPageStarted");
		super.onPageStarted(webView, url, favicon);
	}

    public final void onReceivedError(WebView webView, int errorCode, String description,
            String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    public final boolean shouldOverrideUrlLoading(WebView webView,
            String url) {
        // Every URL is loaded in this same WebView, with no filtering by scheme or host. Returning
        // true stops the WebView's own default handling of the navigation.
        webView.loadUrl(url);
        return true;
    }
}
