/*
 * Key listener set after a load error. On a Back press it closes the activity instead of moving
 * through web history and consumes the event.
 */
package cn.ralrinor.adbanner;

import android.view.KeyEvent;
import android.view.View;

class FinishOnBackListener implements View.OnKeyListener {
    final ActivityWebViewClient client;

    FinishOnBackListener(ActivityWebViewClient client) {
        this.client = client;
    }

    public boolean onKey(View view, int code, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (code == KeyEvent.KEYCODE_BACK)) {
            client.activity.finish();
            return true;
        }
        return false;
    }
}
