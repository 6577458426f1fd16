package com.calralor.mobplate.ads.inner;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the ads off while the screen is off, and on again when the user is present.
 */
class ScreenStateReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            AdDeviceUtils.setEnabled(false);
        } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
            AdDeviceUtils.setEnabled(true);
        }
    }
}
