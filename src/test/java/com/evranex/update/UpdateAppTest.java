/*
 * Drives UpdateApp's update check, its APK download and its report call against a StandInServer
 * under Robolectric. These calls finish asynchronously, so each test polls. check() sleeps 20 ms
 * and idles the main looper up to 250 times, about 5 s, until the callback stores an answer. setUp
 * clears SdkConnect's static instance by reflection, so the next call builds a fresh one that
 * reads the current server and package state.
 */
package com.evranex.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    /**
     * Written by the check callback; null means no answer has come yet.
     */
    private Boolean result;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        Field instance = SdkConnect.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Boolean check() throws Exception {
        result = null;
        UpdateApp.checkUpdate(app, needUpdate -> result = needUpdate);
        for (int i = 0; i < 250 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Still null if no answer came within the polling window, which makes the caller's
        // assertEquals fail.
        return result;
    }

    @Test
    public void checkTellsWhetherTheServerHasANewerVersion() throws Exception {
        // The first check answers TRUE, and the request carries the site id as parameter s. With
        // the server stopped, the check must still call back, this time with FALSE.
        assertEquals(Boolean.TRUE, check());
        assertEquals("evx-com-site", server.hits("/evranex/check").get(0).param("s"));
        server.stop();
        assertEquals(Boolean.FALSE, check());

        // Raising the installed versionCode to 2 makes the check answer FALSE.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        setUp(); // a new server, and the manifest read again
        assertEquals(Boolean.FALSE, check());
    }

    @Test
    public void downloadSavesTheApkAndStartsItsInstall() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "download/update.apk");
        // External storage is not mounted yet, so this download must write nothing. The 500 ms
        // sleep gives a worker time to write before the file is checked.
        UpdateApp.downloadUpdate(app);
        Thread.sleep(500);
        assertFalse(apk.exists());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        UpdateApp.downloadUpdate(app);
        Intent install = null;
        for (int i = 0; i < 250 && install == null; i++) {
            Thread.sleep(20);
            // Polls the started-activity queue for up to about 5 s until the install intent
            // appears.
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The saved file must hold exactly the body the server returned for the download.
        assertEquals("APK evx-com-site 2", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void reportReachesTheServerOnceWithTheDeviceParameters() throws Exception {
        UpdateApp.report(app);
        List<StandInServer.Request> reports = server.hits("/evranex/report");
        for (int i = 0; i < 250 && reports.isEmpty(); i++) {
            Thread.sleep(20);
            reports = server.hits("/evranex/report");
        }
        // A further 200 ms after the first hit lets a duplicate report arrive before the hits are
        // counted.
        Thread.sleep(200);
        assertEquals(1, server.hits("/evranex/report").size());
        StandInServer.Request report = reports.get(0);
        assertEquals("evx-com-site", report.param("s"));
        assertEquals("android", report.param("os_type"));
        assertEquals("1.0.0", report.param("library_version"));
        assertTrue(report.params.containsKey("device_id") && report.params.containsKey("screen_width"));
    }
}
