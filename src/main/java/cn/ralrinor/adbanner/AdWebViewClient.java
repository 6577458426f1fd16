/*
 * Web view client for AdWebView that keeps navigation inside the view. On the first load error
 * while the ad is active, it reports the error in the background and replaces the page with a
 * localized error message. Clearing the shared active flag also stops AdWebChromeClient from
 * tracking or opening the ad screen.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class AdWebViewClient extends WebViewClient {
    final AdWebView webView;
    private final Context context;
    private final AdInfo adInfo;

    AdWebViewClient(AdWebView webView, Context context, AdInfo adInfo) {
        this.webView = webView;
        this.context = context;
        this.adInfo = adInfo;
    }

    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Only the first error is handled; later errors, and errors after the ad screen has
        // opened, skip both the report and the page swap.
        if (webView.active) {
            new Thread(new ErrorReportTask(this, context, adInfo)).start();
            webView.active = false;
            String html = "<html><body>" + LocalizedStrings.translate("networkingfails") + "</body></html>";
            webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
            webView.clearFormData();
            // With history cleared, BackKeyListener finds nothing to go back to, so the Back event
            // falls through.
            webView.clearHistory();
        }
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
