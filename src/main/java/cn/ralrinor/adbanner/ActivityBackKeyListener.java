/*
 * Key listener for the ad spot activity's web view. It turns a Back press into a step back through
 * page history while there is history to return to.
 */
package cn.ralrinor.adbanner;

import android.view.KeyEvent;
import android.view.View;

class ActivityBackKeyListener implements View.OnKeyListener {
    final AdSpotActivity activity;

    ActivityBackKeyListener(AdSpotActivity activity) {
        this.activity = activity;
    }

    public boolean onKey(View view, int code, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (code == KeyEvent.KEYCODE_BACK)) {
            // With no history left, returning false lets the Back event through so the activity
            // handles it as usual; key-up events and other keys also return false.
            if (activity.webView.canGoBack()) {
                activity.webView.goBack();
                return true;
            }
        }
        return false;
    }
}
