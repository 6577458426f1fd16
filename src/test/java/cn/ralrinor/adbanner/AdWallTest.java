/*
 * Tests the ad wall and its points under Robolectric against a StandInServer. Opening the wall
 * through AdWallManager starts an ADWALL activity whose WebView loads this device's list page with
 * an adwall JavaScript bridge; a load error swaps in a placeholder image and sends a report. Local
 * points are kept encrypted in shared preferences, and online points change on the server through
 * AdWallClient. A rewarded app is downloaded, installed and launched, after which its points are
 * added.
 */
package cn.ralrinor.adbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdWallTest {

    private StandInServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        AdManager.init("myapp", "mysecret", 320, 50, 30, 5, true);
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the wall as a host does and runs its screen. */
    private AdSpotActivity openWall() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdWallManager.showAdWall(host);
        // showAdWall only starts the intent; Robolectric does not launch it, so the test builds
        // AdSpotActivity from it.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals("ADWALL", intent.getAction());
        return Robolectric.buildActivity(AdSpotActivity.class, intent).setup().get();
    }

    @Test
    public void wallShowsThisDevicesPageAndThePlaceholderWhenItFails() {
        AdSpotActivity wall = openWall();
        WebView page = wall.webView;
        String url = shadowOf(page).getLastLoadedUrl();
        // The page URL names this device by its saved uuid.
        assertEquals(server.base() + "/appwall/list.do?uuid=" + AdUtils.getSavedUuid(app) + "&pid=debug00001", url);
        assertTrue(shadowOf(page).getJavascriptInterface("adwall") instanceof AdWallClient);
        // Progress 70, fed by hand, leads to a report the server receives.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 70);
        Idle.until(() -> Idle.reports(server).contains("nullnull00:0"));

        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The wall then adds a placeholder view with id 898
        // and a 64 px wide image, and sends /adif/r with e set to 3.
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "host lookup", url);
        Idle.until(() -> wall.findViewById(898) != null);
        ImageView placeholder = (ImageView) wall.findViewById(898);
        assertEquals(64, ((BitmapDrawable) placeholder.getDrawable()).getBitmap().getWidth());
        Idle.until(() -> server.hits("/adif/r").stream().anyMatch(r -> "3".equals(r.param("e"))));
    }

    @Test
    public void localPointsKeepTheSumEncrypted() {
        assertEquals(0, AdWallManager.qeuryUserLocalPoints(app));
        assertTrue(AdWallManager.plusUserLocalPoints(app, 30));
        assertTrue(AdWallManager.subUserLocalPoints(app, 12));
        assertTrue(AdWallManager.plusUserLocalPoints(app, 100));
        // 0 + 30 - 12 + 100 = 118.
        assertEquals(118, AdWallManager.qeuryUserLocalPoints(app));
        String stored = app.getSharedPreferences("adwall", 0).getString("points", "");
        // The stored string is not the plain sum, yet DesUtil decrypts it back to 118.
        assertNotEquals("118", stored);
        assertEquals("118", DesUtil.decryptString(stored));
    }

    @Test
    public void onlinePointsChangeTheServersCountAndCountRequests() {
        AdWallClient client = new AdWallClient(app);
        assertEquals("0", client.fetchServerValue());
        assertTrue(client.plusPointsOnline(50));
        assertTrue(client.subPointsOnline(20));
        // Taking 100 from 30 fails and changes nothing, so the server keeps 50 - 20 = 30.
        assertFalse(client.subPointsOnline(100));
        assertEquals("30", client.fetchServerValue());
        assertEquals(32, AdUtils.getSavedUuid(app).length());

        // Table info counts requests by type; the five calls above (two fetches, two subs and one
        // plus) give n = 5 for type r.
        Cursor c = new AdInfoDbHelper(app).getReadableDatabase().rawQuery("SELECT n FROM info WHERE t = 'r'", null);
        c.moveToFirst();
        assertEquals(5, c.getInt(0));
        c.close();
    }

    @Test
    public void rewardedInstallReportsLaunchesAndAddsThePointsOnce() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdSpotActivity wall = openWall();
        AdWallClient bridge = (AdWallClient) shadowOf(wall.webView).getJavascriptInterface("adwall");
        // The wall page is fetched again with AdUtils.requestUrl, and its first downloadApk call
        // is parsed into six quoted arguments; the sixth must be 1.
        Matcher call = Pattern.compile("downloadApk\\('(.*?)'\\)")
                .matcher(AdUtils.requestUrl(app, shadowOf(wall.webView).getLastLoadedUrl()));
        assertTrue(call.find());
        String[] args = call.group(1).split("','");
        assertEquals("1", args[5]);
        assertEquals(0, AdWallManager.qeuryUserLocalPoints(app));

        // the page's button: download, then the install screen
        bridge.downloadApk(args[0], args[1], args[2], args[3], args[4], args[5]);
        Idle.until(() -> shadowOf(wall).peekNextStartedActivity() != null);
        Intent intent = shadowOf(wall).getNextStartedActivity();
        assertEquals("INSTALL_RUN", intent.getAction());
        assertEquals("chess.apk", intent.getStringExtra("file"));
        AdSpotActivity install = Robolectric.buildActivity(AdSpotActivity.class, intent).setup().get();
        // The install screen asks, for a result, to open the downloaded file.
        assertEquals(Uri.fromFile(AdUtils.getDownloadFile(app, "chess.apk")),
                shadowOf(install).getNextStartedActivityForResult().intent.getData());
        Idle.until(() -> Idle.reports(server).containsAll(List.of("r-chess:1", "r-chess:2", "r-chess:4")));

        // the system installs the package
        ComponentName main = new ComponentName("com.example.chess", "com.example.chess.Main");
        // Gives the package a launcher activity, so there is a main activity to start after
        // install.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        // the receiver the install screen registered gets PACKAGE_ADDED with that screen as its context,
        // as on a device (Robolectric's own delivery hands it the screen's base context)
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.chess"));
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Calls each matching receiver's onReceive directly rather than broadcasting.
            if (w.getIntentFilter().matchAction(added.getAction())) w.getBroadcastReceiver().onReceive(install, added);
        }
        // On that broadcast the screen finishes, starts the app's main activity and credits 20
        // points, up from 0.
        assertTrue(install.isFinishing());
        assertEquals(main, shadowOf(install).getNextStartedActivity().getComponent());
        assertEquals(20, AdWallManager.qeuryUserLocalPoints(app));
        // The server then receives two further reports for the app.
        Idle.until(() -> Idle.reports(server).containsAll(List.of("r-chess:6", "r-chess:7")));
    }
}
