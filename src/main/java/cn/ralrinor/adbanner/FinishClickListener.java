/*
 * Click listener that closes the ad spot activity from whatever view it is attached to.
 */
package cn.ralrinor.adbanner;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final AdSpotActivity activity;

    FinishClickListener(AdSpotActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        activity.finish();
    }
}
