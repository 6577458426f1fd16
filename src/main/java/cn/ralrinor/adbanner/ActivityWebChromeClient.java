/*
 * Chrome client for the ad spot activity's web view that copies load progress onto a progress bar.
 * When a page passes 60 percent, it stops updating the bar and starts a single report on a
 * background thread. It shares the activity's showProgress and reportPending flags and only ever
 * clears them.
 */
package cn.ralrinor.adbanner;

import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class ActivityWebChromeClient extends WebChromeClient {
    final AdSpotActivity activity;
    private final ProgressBar progressBar;

    ActivityWebChromeClient(AdSpotActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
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
        super.onProgressChanged(view, progress);
        // E.g. progress 45, 70, 100 sets the bar to 45, then 70; the 100 update is skipped because
        // the 70 call cleared showProgress.
        if (activity.showProgress) {
            progressBar.setProgress(progress);
        }
        if (progress > 60) {
            activity.showProgress = false;
            if (activity.reportPending) {
                // Clearing reportPending right after the thread starts keeps later progress
                // callbacks from reporting again.
                new Thread(new ProgressTrackTask(this)).start();
                activity.reportPending = false;
            }
        }
    }
}
