/*
 * Robolectric tests that run the sample app's screens against a local server, with a fresh server
 * set up before each test. Each test opens screens through open(), which records their controllers
 * so tearDown can destroy them. It then drives the main looper with await() until the
 * asynchronously loaded ad appears. Outcomes are checked in three places: the AdViewSample and
 * AdViewLayout log tags, the views found under the window's decor view, and the requests the
 * server recorded. Network choice is steered per test by setting the weights of a key through
 * SelrorioEndpoints before a screen is opened.
 */
package com.selrorio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ads.adlib_android.AdConfig;
import com.ads.adlib_android.AdLayout;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.SelrorioEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewSampleTest {

    /**
     * The tests set network weights for this key and then expect the sample screens to follow
     * them, so it has to match the key those screens ask for.
     */
    private static final String KEY = "YOUR_ADVIEW_SDK_KEY";
    private StandInServer server;
    /**
     * Every controller started through open(); tearDown pauses, stops and destroys each one that
     * is still listed.
     */
    private final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Created before each test and stopped in tearDown, so each test counts hits against its
        // own server instance.
        server = new StandInServer(0);
        AdConfig.adDir = null; // adlib's body cache of another test's files dir
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> c : opened) c.pause().stop().destroy();
        server.stop();
    }

    /** Starts the screen and makes its window visible, as a device would. */
    private Activity open(Class<? extends Activity> cls) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(cls).setup();
        opened.add(c);
        c.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        return c.get();
    }

    /** Runs the main looper, its clock going along, while the ads load on other threads. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper for 25 ms of its clock and then sleeps 25 ms of real
        // time so background loaders can progress; the 600-round bound gives up after about 15 s
        // with "timed out".
        for (int i = 0; !done.getAsBoolean(); i++) {
            assertTrue("timed out", i < 600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            Thread.sleep(25);
        }
    }

    /**
     * Logs accumulate over a test, so callers take this count before an action and wait for it to
     * grow, rather than testing for presence.
     */
    private static int logged(String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdViewSample")) if (item.msg.equals(msg)) n++;
        return n;
    }

    /**
     * Depth-first search in child order that returns the first AdViewLayout, or null; for a view
     * that is not a ViewGroup the loop condition fails at once.
     */
    private static AdViewLayout find(View v) {
        if (v instanceof AdViewLayout) return (AdViewLayout) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdViewLayout found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static AdViewLayout adOf(Activity a) {
        return find(a.getWindow().getDecorView());
    }

    private static void tap(View v) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the centre, 50 ms apart, go through the view's own touch handling
        // the way a finger would, instead of calling performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
    }

    @Test
    public void launcherShowsThreeLabelledButtonsEachOpeningItsScreen() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.selrorio");
        Activity main = Robolectric.buildActivity(AdViewSample.class, launch).setup().get();
        // Buttons and screens are paired by index; getNextStartedActivity consumes the intent, so
        // each round sees only the activity its own click started.
        int[] buttons = {R.id.btnCode, R.id.btnCode2, R.id.btnXml};
        Class<?>[] screens = {CodeLayout.class, CodeLayout2.class, XmlLayout.class};
        for (int i = 0; i < buttons.length; i++) {
            Button button = main.findViewById(buttons[i]);
            assertFalse(button.getText().toString().isEmpty());
            button.performClick();
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void eachScreenShowsAnAdOfTheConfiguredNetworksTheOverlayAtTheBottom() throws Exception {
        List<Class<?>> banners = List.of(cn.ralrinor.adbanner.AdView.class, com.ixtavia.android.ads.AdView.class,
                com.ixrilix.android.ads.views.AdView.class, AdLayout.class);
        for (Class<? extends Activity> screen : List.of(CodeLayout.class, CodeLayout2.class, XmlLayout.class)) {
            // Taken before opening the screen so that earlier screens' displays in the same loop
            // do not satisfy the wait.
            int shown = logged("onDisplayAd");
            AdViewLayout ad = adOf(open(screen));
            await(() -> logged("onDisplayAd") > shown && ad.getChildCount() == 1);
            assertTrue(banners.contains(ad.getChildAt(0).getClass()));
            // On CodeLayout2 the ad must be the last child of its parent, so it is drawn over the
            // content, with its bottom on the parent's bottom and a height of 50.
            if (screen == CodeLayout2.class) {
                ViewGroup content = (ViewGroup) ad.getParent();
                assertEquals(ad, content.getChildAt(content.getChildCount() - 1));
                assertEquals(content.getHeight(), ad.getBottom());
                assertEquals(50, ad.getHeight());
            }
        }
    }

    @Test
    public void eachNetworkNamedAloneShowsItsBannerAndATapDoesItsClick() throws Exception {
        // Each row holds the network name for the weights, the banner class expected as the ad's
        // child, and the URL the tap should open; null marks a network whose click is checked only
        // through its report.
        Object[][] networks = {
            {"ralrinor", cn.ralrinor.adbanner.AdView.class, null},
            {"ixtavia", com.ixtavia.android.ads.AdView.class, server.base() + "/ixtavia/landing/101"},
            {"ixrilix", com.ixrilix.android.ads.views.AdView.class, System.getProperty("ixrilix.server") + "/land/png"},
            {"adlib", AdLayout.class, server.base() + "/adlib/page/101"},
        };
        for (Object[] network : networks) {
            SelrorioEndpoints.weights(KEY, network[0], 1);
            int shown = logged("onDisplayAd");
            int clicks = logged("onClickAd");
            Activity screen = open(CodeLayout.class);
            AdViewLayout ad = adOf(screen);
            // Waits for the banner itself to have content, not only for the display callback, so
            // that the tap lands on a filled banner.
            await(() -> logged("onDisplayAd") > shown && ((ViewGroup) ad.getChildAt(0)).getChildCount() > 0);
            assertTrue((String) network[0], ((Class<?>) network[1]).isInstance(ad.getChildAt(0)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the ad flips in

            tap(ad);
            assertEquals(clicks + 1, logged("onClickAd"));
            if (network[2] == null) {
                // no page opens under Robolectric: the click is reported
                await(() -> server.hits("/adif/r").stream().anyMatch(r -> "1".equals(r.param("e"))));
            } else {
                // A one-element array lets the lambda store the intent it polled; a local variable
                // captured by a lambda would have to be effectively final.
                Intent[] started = new Intent[1];
                await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
                // Networks pass the landing URL either as the intent's data or as a "url" extra,
                // so both are checked.
                String url = started[0].getData() != null ? started[0].getDataString() : started[0].getStringExtra("url");
                assertEquals(network[2], url);
            }
            // Closes this network's screen now and drops it from opened, so tearDown does not
            // destroy it a second time.
            opened.remove(opened.size() - 1).pause().stop().destroy();
        }
        // RunMode.TEST: ixtavia asked its test endpoint
        assertFalse(server.hits("/engine/android/androidSDKTest.do").isEmpty());
    }

    @Test
    public void whenTheFirstNetworksServerFailsTheNextOnesAdShows() throws Exception {
        // Binding port 0 and closing at once yields a local port with nothing listening, so every
        // request to ixtavia fails to connect.
        ServerSocket down = new ServerSocket(0);
        down.close();
        System.setProperty("ixtavia.server", "http://127.0.0.1:" + down.getLocalPort());
        // ixrilix gets weight 0, yet its ad is expected to show once ixtavia fails.
        SelrorioEndpoints.weights(KEY, "ixtavia", 1, "ixrilix", 0);
        AdViewLayout ad = adOf(open(XmlLayout.class));
        await(() -> ad.getChildAt(0) instanceof com.ixrilix.android.ads.views.AdView && logged("onDisplayAd") > 0);
        assertEquals(1, ad.getChildCount());
        List<String> steps = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdViewLayout")) steps.add(item.msg);
        // Only the first and third AdViewLayout log entries are checked, naming ixtavia and then
        // ixrilix; the second entry is left unchecked.
        assertEquals("network ixtavia in test mode", steps.get(0));
        assertEquals("network ixrilix in test mode", steps.get(2));
    }

    @Test
    public void everytimeFetchesForEachScreenTheDefaultOncePerProcess() throws Exception {
        open(CodeLayout.class);
        open(CodeLayout2.class);
        // Two screens give two config requests before the DEFAULT mode is switched on.
        await(() -> server.hits("/selrorio/config").size() == 2);

        // Under DEFAULT, two layouts with the key "once" fetch its config only once, so the count
        // goes from 2 to 3 rather than 4.
        SelrorioEndpoints.weights("once", "ixrilix", 1);
        AdViewTargeting.setUpdateMode(AdViewTargeting.UpdateMode.DEFAULT);
        Activity host = open(Activity.class);
        for (int i = 0; i < 2; i++) {
            AdViewLayout ad = new AdViewLayout(host, "once");
            host.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            await(() -> ad.getChildCount() == 1);
        }
        assertEquals(3, server.hits("/selrorio/config").size());
    }

    @Test
    public void unknownKeyIsLoggedAndShowsNothing() throws Exception {
        Activity host = open(Activity.class);
        AdViewLayout ad = new AdViewLayout(host, "no-such-key");
        host.setContentView(ad);
        // The server answers an unknown key with 404 and a JSON error body, and the layout logs
        // both while adding no child view.
        await(() -> !ShadowLog.getLogsForTag("AdViewLayout").isEmpty());
        assertEquals("no configuration for key no-such-key: 404 {\"error\":\"unknown key no-such-key\"}",
                ShadowLog.getLogsForTag("AdViewLayout").get(0).msg);
        assertEquals(0, ad.getChildCount());
    }
}
