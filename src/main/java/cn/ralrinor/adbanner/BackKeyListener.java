/*
 * Key listener for AdWebView that steps back through page history on a Back press. It consumes the
 * event only when a step was taken.
 */
package cn.ralrinor.adbanner;

import android.view.KeyEvent;
import android.view.View;

class BackKeyListener implements View.OnKeyListener {
    final AdWebView webView;

    BackKeyListener(AdWebView webView) {
        this.webView = webView;
    }

    public boolean onKey(View view, int code, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (code == KeyEvent.KEYCODE_BACK)) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        // Key-up events, other keys and an empty history return false, leaving the event to
        // default handling.
        return false;
    }
}
