/*
 * Chrome client for an AdWebView that drives its progress bar and one pass of ad tracking per
 * view. While the view's active flag is set, the first progress callback starts a start report.
 * The first callback above 60 percent opens AdSpotActivity with action WAPAD, stores the ad title
 * under key wapad in AdUtils.titleMap, sends a complete report and clears active. AdWebViewClient
 * also clears active on a load error, which stops all of this.
 */
package cn.ralrinor.adbanner;

import android.content.Context;
import android.content.Intent;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class AdWebChromeClient extends WebChromeClient {
    final AdWebView webView;
    private final ProgressBar progressBar;
    private final Context context;
    private final AdInfo adInfo;

    AdWebChromeClient(AdWebView webView, ProgressBar progressBar, Context context, AdInfo adInfo) {
        this.webView = webView;
        this.progressBar = progressBar;
        this.context = context;
        this.adInfo = adInfo;
    }

    public boolean onJsAlert(WebView webview, String url, String message, JsResult result) {
        return super.onJsAlert(webview, url, message, result);
    }

    public boolean onJsConfirm(WebView webview, String url, String msg, JsResult result) {
        return super.onJsConfirm(webview, url, msg, result);
    }

    public boolean onJsPrompt(WebView webview, String url, String msg, String defaultCommand, JsPromptResult result) {
        return super.onJsPrompt(webview, url, msg, defaultCommand, result);
    }

    public void onProgressChanged(WebView view, int progress) {
        // The bar moves on every callback, even after tracking has ended.
        progressBar.setProgress(progress);
        if (webView.active) {
            if (webView.pendingStart) {
                new Thread(new StartTrackTask(this, context, adInfo)).start();
                // pendingStart is cleared once the thread starts, so the start report goes out
                // only once although progress arrives many times.
                webView.pendingStart = false;
            }
            // Once past 60%, open the ad spot screen a single time
            if (progress > 60) {
                Intent intent = new Intent(webView.getContext(), AdSpotActivity.class);
                intent.setAction("WAPAD");
                AdUtils.titleMap.put("wapad", adInfo.getTitle());
                context.startActivity(intent);
                // E.g. progress 40, 75, 100: the 40 call sends the start report, the 75 call opens
                // the screen and sends the complete report, and the 100 call only moves the bar.
                webView.active = false;
                new Thread(new CompleteTrackTask(this, context, adInfo)).start();
            }
        }
    }
}
