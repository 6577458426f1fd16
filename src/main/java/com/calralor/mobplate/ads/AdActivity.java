package com.calralor.mobplate.ads;

import android.app.Activity;

/**
 * The ad's full-screen activity. The host declares it in its manifest with
 * configChanges keyboard|keyboardHidden|orientation, as AdDeviceUtils.checkAdActivityConfig checks.
 */
public class AdActivity extends Activity {
}
