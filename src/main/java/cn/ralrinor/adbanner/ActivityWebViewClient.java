/*
 * Web view client for the ad spot activity that keeps every link inside the same web view. On a
 * load error it reports the failure in the background, swaps the page for a localized error
 * message and posts a placeholder layout. After an error, Back closes the activity instead of
 * navigating.
 */
package cn.ralrinor.adbanner;

import android.graphics.Bitmap;
import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

class ActivityWebViewClient extends WebViewClient {
    final AdSpotActivity activity;
    private final RelativeLayout layout;

    ActivityWebViewClient(AdSpotActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        new Thread(new FailureReportTask(this)).start();
        String html = "<html><body>" + LocalizedStrings.translate("networkingfails") + "</body></html>";
        // History is cleared after the error page loads so Back cannot return to the failed page;
        // the new key listener then finishes the activity on Back.
        activity.webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        activity.webView.clearFormData();
        activity.webView.clearHistory();
        activity.webView.setOnKeyListener(new FinishOnBackListener(this));
        // A new Handler replaces the activity's handler, and the layout rebuild is posted to run
        // after this callback returns.
        activity.handler = new Handler();
        activity.handler.post(new PlaceholderLayoutTask(this, layout));
    }

    /**
     * Loading the URL here and returning true keeps navigation inside this web view instead of
     * handing it to another app.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
