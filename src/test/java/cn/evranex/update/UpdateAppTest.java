/*
 * Tests UpdateApp under Robolectric against a StandInServer. The test awaits checkUpdate's
 * callback by polling the main looper, and downloadUpdate must save the APK to external storage
 * and start its install. Each test makes a new server and clears the ConnectInfo singleton, so
 * values from the manifest, such as the version code, are read afresh.
 */
package cn.evranex.update;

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
     * Null until the callback runs, which lets check tell an answer from no answer yet.
     */
    private Boolean result;
    private boolean onMain;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        newInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The next getInstance reads the manifest again. */
    private static void newInstance() throws Exception {
        Field instance = ConnectInfo.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private Boolean check() throws Exception {
        result = null;
        UpdateApp.checkUpdate(app, hasNewVersion -> {
            result = hasNewVersion;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        });
        // Polls at most 250 rounds of 20 ms, about five seconds. Idling the main looper each round
        // lets a callback posted there run, and null comes back if none arrives.
        for (int i = 0; i < 250 && result == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result;
    }

    @Test
    public void checkComparesTheServersVersionWithTheManifests() throws Exception {
        assertEquals(Boolean.TRUE, check());
        assertTrue(onMain);
        assertEquals("evx-cn-app", server.hits("/evranex/check").get(0).param("s"));

        // With the server stopped, the check fails and reports no new version.
        server.stop();
        assertEquals(Boolean.FALSE, check());

        server = new StandInServer(0);
        // Version code 2 in the manifest, reread after the singleton is cleared, makes the
        // server's answer no longer newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        newInstance();
        assertEquals(Boolean.FALSE, check());
    }

    @Test
    public void downloadSavesTheApkAndStartsItsInstall() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "download/update.apk");
        UpdateApp.downloadUpdate(app);
        // Before storage is mounted, half a second later no file exists and the server has seen no
        // download request.
        Thread.sleep(500);
        assertFalse(apk.exists());
        assertTrue(server.hits("/evranex/download/").isEmpty());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Boolean.TRUE, check());
        UpdateApp.downloadUpdate(app);
        Intent install = null;
        // Polls for up to about five seconds for the activity that downloadUpdate starts once the
        // file is written.
        for (int i = 0; i < 250 && install == null; i++) {
            Thread.sleep(20);
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("APK evx-cn-app 2", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }
}
