/*
 * Runs AdDeviceUtils' manifest checks and its screen-state broadcast handling under Robolectric,
 * against the test application's own package data. Before each manifest check the test resets the
 * private static activityCheckResult field to null by reflection, so each check starts from the
 * same unset state. It then edits records in the shadow package manager so that a check sees one
 * missing item. It reads the lines logged under the MobplateAds tag to see which item was
 * reported.
 */
package com.calralor.mobplate.ads.inner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;

import com.calralor.mobplate.ads.AdActivity;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdDeviceUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * True when any log line under the MobplateAds tag equals msg exactly; a line that only
     * contains msg does not count.
     */
    private boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobplateAds")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void manifestChecksPassAndNameWhatIsMissing() throws Exception {
        Field cached = AdDeviceUtils.class.getDeclaredField("activityCheckResult");
        cached.setAccessible(true);
        cached.set(null, null);
        assertTrue(AdDeviceUtils.checkAdActivityConfig(app));
        assertTrue(AdDeviceUtils.checkNetworkPermissions(app));

        cached.set(null, null);
        ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app, AdActivity.class), 0);
        // Leaves configChanges with only the keyboard and orientation flags, so the activity check
        // fails. The test expects message 5 to be logged and message 4 not to be, which tells the
        // two failure reports apart.
        info.configChanges = ActivityInfo.CONFIG_KEYBOARD | ActivityInfo.CONFIG_ORIENTATION;
        shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        assertFalse(AdDeviceUtils.checkAdActivityConfig(app));
        assertTrue(logged(AdMessages.getMessage(5)));
        assertFalse(logged(AdMessages.getMessage(4)));
        cached.set(null, null);

        // Declares INTERNET alone, so the network check fails and its log line must name
        // ACCESS_NETWORK_STATE.
        PackageInfo pkg = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        pkg.requestedPermissions = new String[] {"android.permission.INTERNET"};
        assertFalse(AdDeviceUtils.checkNetworkPermissions(app));
        assertTrue(logged("ACCESS_NETWORK_STATE permissions must be enabled in AndroidManifest.xml."));
    }

    @Test
    public void screenOffAndUserPresentToggleAds() {
        AdDeviceUtils.registerScreenReceiver(app);
        // Broadcasts are delivered on the main looper, so each send is followed by idle() before
        // isEnabled() is read.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(AdDeviceUtils.isEnabled());
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(AdDeviceUtils.isEnabled());
    }
}
