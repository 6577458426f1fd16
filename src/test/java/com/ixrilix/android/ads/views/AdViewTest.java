/*
 * Exercises the ixrilix AdView end to end in a Robolectric activity. The ads are served by a
 * StandInServer, and the base URL is read from the ixrilix.server system property. A shared
 * AdListener records each callback as a string in events. The ad-space id picks the ad, and
 * calling AdManager.setAdspaceId between refreshes changes what the next request fetches. Tracking
 * is counted on the server side: own() counts hits on e.htm by code, and paths such as
 * /ixrilix/t/<space>/imp1 count the per-ad tracking hits. Fetching and tracking finish
 * asynchronously, so the checks go through await, which polls every 20 ms for up to 10 s.
 */
package com.ixrilix.android.ads.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixrilix.android.ads.AdListener;
import com.ixrilix.android.ads.AdLogger;
import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.material.AdBaseView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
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
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdViewTest {

    private StandInServer server;
    private String base;
    private ActivityController<Activity> activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        // Read after the StandInServer is created, so the property holds that server's address.
        base = System.getProperty("ixrilix.server");
        // AdManager keeps its refresh settings in static fields, reset here so that the one-unit
        // interval set by the failure test does not carry into other tests.
        AdManager.refreshIntervalSet = false;
        AdManager.refreshInterval = AdManager.defaultRefreshInterval;
        // The listener is static on AdBaseView, so it is set before each test. OnRecvSms records
        // the SMS text itself as an event and returns true.
        AdBaseView.setAdListener(new AdListener() {
            public void onReceiveAd(AdView v) { events.add("receive"); }
            public void onRefreshAd(AdView v) { events.add("refresh"); }
            public void onFailedToReceiveAd(AdView v) { events.add("failReceive"); }
            public void onFailedToRefreshAd(AdView v) { events.add("failRefresh"); }
            public boolean OnRecvSms(AdView v, String text) { events.add(text); return true; }
        });
    }

    @After
    public void tearDown() {
        // Runs the activity down before the server stops, so its views leave the window.
        if (activity != null) activity.pause().stop().destroy();
        server.stop();
    }

    private AdView show(String space) {
        AdManager.setAdspaceId(space);
        // create() comes before setContentView, and start, resume and visible come after, so the
        // AdView reaches a shown window only once it is in the layout.
        activity = Robolectric.buildActivity(Activity.class).create();
        AdView view = new AdView(activity.get());
        activity.get().setContentView(view, new ViewGroup.LayoutParams(320, 50));
        activity.start().resume().visible();
        return view;
    }

    /** Waits for the condition, running the main looper when idle is true. */
    private void await(boolean idle, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (idle) shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private int count(String event) {
        int n = 0;
        // Iterates over a copy, so an add to events during the count cannot break the loop.
        for (String e : new ArrayList<>(events)) if (e.equals(event)) n++;
        return n;
    }

    /** Own tracking hits of the ad-space with the code. */
    private int own(String space, String code) {
        int n = 0;
        for (StandInServer.Request r : server.hits("/ixrilix/e.htm")) {
            // A hit counts only if its ae parameter is the code followed by ",0,0,0" and it has an
            // ma parameter; for example, code 2 matches ae=2,0,0,0. The tests use code 2 after
            // showing an ad, 1 after a tap or link and 200 after a button tap.
            if (space.equals(r.param("sp")) && (code + ",0,0,0").equals(r.param("ae")) && r.param("ma") != null) n++;
        }
        return n;
    }

    private int hits(String path) {
        return server.hits(path).size();
    }

    private void tap(AdView view, float x, float y) {
        // Down at time 0 and up at 10 ms at the same point, with no move between, so the view sees
        // a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private int centre(AdView view) {
        // Draws the view into a 320x50 bitmap and masks off the alpha byte of the centre pixel, so
        // it compares as a plain RGB value.
        Bitmap shot = Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(160, 25) & 0xffffff;
    }

    private Intent started() {
        return shadowOf(activity.get()).getNextStartedActivity();
    }

    @Test
    public void showsTextImageAndGifAdsTracksEachAndRefreshesWithFc() throws Exception {
        AdView view = show("txt");
        // The first ad arrives through onReceiveAd, and later ads arrive through onRefreshAd.
        await(true, () -> count("receive") == 1);
        assertEquals("Text ad txt", ((TextView) view.getChildAt(0)).getText().toString());
        await(false, () -> hits("/ixrilix/t/txt/imp2") == 1 && hits("/ixrilix/t/txt/imp1") == 1);
        assertEquals(1, own("txt", "2"));

        AdManager.setAdspaceId("png");
        // Switching the space affects only the next request. The second a.htm hit must come at
        // least one second after the switch.
        long shown = System.currentTimeMillis();
        await(true, () -> hits("/ixrilix/a.htm") == 2);
        assertTrue(System.currentTimeMillis() - shown >= 1000);
        // The second request carries fc=fc-txt-1, passed on from the text ad that was shown
        // before.
        assertEquals("fc-txt-1", server.hits("/ixrilix/a.htm").get(1).param("fc"));
        await(true, () -> count("refresh") == 1);
        // Lays the view out at 320x50 again so that draw() covers the pixel at (160, 25) of the
        // newly shown ad.
        view.layout(0, 0, 320, 50);
        assertEquals(0xd03030, centre(view));

        await(false, () -> hits("/ixrilix/t/png/imp2") == 1);
        AdManager.setAdspaceId("gif");
        await(true, () -> count("refresh") == 2);
        view.layout(0, 0, 320, 50);
        assertEquals(0x30a050, centre(view));
        await(false, () -> hits("/ixrilix/t/gif/imp1") == 1 && hits("/ixrilix/t/gif/imp2") == 1);
        assertEquals(1, own("png", "2"));
        assertEquals(1, own("gif", "2"));
        // By the end, each ad is tracked once, onReceiveAd fires only for the first ad, and no
        // failure callback fires.
        assertEquals(1, hits("/ixrilix/t/png/imp1"));
        assertEquals(1, count("receive"));
        assertEquals(0, count("failReceive") + count("failRefresh"));
    }

    @Test
    public void tapOpensClickUrlAndSendsClickTracksOnce() throws Exception {
        AdView view = show("png");
        await(true, () -> count("receive") == 1);
        tap(view, 100, 25);
        Intent open = started();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(base + "/land/png", open.getDataString());
        assertNull(started());
        await(false, () -> own("png", "1") == 1 && hits("/ixrilix/t/png/clk1") == 1 && hits("/ixrilix/t/png/clk2") == 1);
        Thread.sleep(300);
        assertEquals(1, own("png", "1"));
        assertEquals(1, hits("/ixrilix/t/png/clk1"));
        assertEquals(1, hits("/ixrilix/t/png/clk2"));
    }

    @Test
    public void buttonsOpenLandingSmsAndDialerAndSendButtonTracksOnce() throws Exception {
        // Each row gives the ad space, the expected intent action and the expected intent data.
        String[][] buttons = {
            {"down", Intent.ACTION_VIEW, base + "/land/down.apk"},
            {"sms", Intent.ACTION_SENDTO, "smsto:10086"},
            {"call", Intent.ACTION_DIAL, "tel:4008001234"},
        };
        AdView view = show("down");
        for (int i = 0; i < buttons.length; i++) {
            String space = buttons[i][0];
            final int shown = i;
            AdManager.setAdspaceId(space);
            // The first ad is a receive and each later one a refresh, so after switch i the two
            // counts add up to i + 1.
            await(true, () -> count("receive") + count("refresh") == shown + 1);
            // x=300 on a 320-wide view lands on the ad's button rather than its body, which shows
            // as code 200 tracking and no code 1.
            tap(view, 300, 25);
            Intent open = started();
            assertEquals(buttons[i][1], open.getAction());
            assertEquals(buttons[i][2], open.getDataString());
            await(false, () -> own(space, "200") == 1
                    && hits("/ixrilix/t/" + space + "/btn1") == 1 && hits("/ixrilix/t/" + space + "/btn2") == 1);
        }
        assertEquals(1, count("SMS:AD sms To:10086"));
        // The SMS text lands at index 2, right after the receive of down and the refresh of sms,
        // and before the call ad's refresh.
        assertEquals(2, events.indexOf("SMS:AD sms To:10086"));
        Thread.sleep(300);
        assertEquals(1, own("sms", "200"));
        assertEquals(1, hits("/ixrilix/t/sms/btn1"));
        assertEquals(0, own("down", "1") + own("sms", "1") + own("call", "1"));
    }

    @Test
    public void html5PageCountsWhenLoadedAndItsLinksClick() throws Exception {
        AdView view = show("html5");
        await(true, () -> count("receive") == 1);
        WebView page = (WebView) view.getChildAt(0);
        // The HTML5 ad is a WebView that loads the page URL, and nothing is tracked while the page
        // has not finished.
        assertEquals(base + "/page/html5.html", shadowOf(page).getLastLoadedUrl());
        Thread.sleep(300);
        assertEquals(0, own("html5", "2"));

        // The shadow WebView does not finish a load by itself, so onPageFinished is called
        // directly to let the ad count its impression.
        shadowOf(page).getWebViewClient().onPageFinished(page, base + "/page/html5.html");
        await(false, () -> own("html5", "2") == 1 && hits("/ixrilix/t/html5/imp2") == 1);
        // A link inside the page goes through shouldOverrideUrlLoading; it must start an activity
        // for the URL and send code 1.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, base + "/land/html5?x=1");
        assertEquals(base + "/land/html5?x=1", started().getDataString());
        await(false, () -> own("html5", "1") == 1);
        await(true, () -> count("refresh") == 1);
    }

    @Test
    public void failedRequestsAreReportedAndRetriedUntilTheLastViewGoes() throws Exception {
        // A one-unit refresh interval with refreshIntervalSet true makes failed requests retry
        // quickly.
        AdManager.refreshIntervalSet = true;
        AdManager.refreshInterval = 1;
        // Creating and then stopping a second server leaves its dead address in ixrilix.server, so
        // the first request fails. Setting the property back to base lets the retry reach the live
        // server.
        StandInServer down = new StandInServer(0);
        down.stop();
        AdView view = show("none");
        await(true, () -> count("failReceive") == 1);

        System.setProperty("ixrilix.server", base);
        await(true, () -> count("failReceive") == 2);
        // The retry reached the server once but space none gave no ad, so it counts as a second
        // failReceive and not as a refresh failure.
        assertEquals(1, hits("/ixrilix/a.htm"));
        assertEquals(0, count("receive") + count("failRefresh"));

        ((ViewGroup) view.getParent()).removeView(view);
        int asked = hits("/ixrilix/a.htm");
        Thread.sleep(2500);
        assertEquals(asked, hits("/ixrilix/a.htm"));
    }

    @Test
    public void controllerReadsTheFcFileAskedForAndReportsNoVideoItFailedToSave() throws Exception {
        final List<Object> got = new ArrayList<>();
        // An AdBaseView subclass with its own logger. Its sendActionEvent saves fc params under
        // the name and reads them back, and its handleMessage records message codes instead of
        // acting on them.
        AdBaseView owner = new AdBaseView(RuntimeEnvironment.getApplication()) {
            { logger = new AdLogger(); }
            public void sendActionEvent(String name) { saveFcParams("fc-" + name, name); got.add(readFcParams(name)); }
            public boolean handleMessage(Message m) { got.add(m.what); return true; }
        };
        // Each name reads back what was saved under it; for example, other.fc gives fc-other.fc.
        owner.sendActionEvent("ixrilixFC.fc");
        owner.sendActionEvent("other.fc");
        assertEquals(Arrays.asList("fc-ixrilixFC.fc", "fc-other.fc"), got);

        got.clear();
        // VideoDownloader is reached by reflection through its first constructor, and run() is
        // called on the test thread instead of being started.
        Constructor<?> video = Class.forName("com.ixrilix.android.ads.material.VideoDownloader").getDeclaredConstructors()[0];
        video.setAccessible(true);
        ((Thread) video.newInstance(owner, base + "/no/video.mp4")).run();
        shadowOf(Looper.getMainLooper()).idle();
        // A video that cannot be saved posts no message to its owner, so got stays empty.
        assertEquals(new ArrayList<>(), got);
    }
}
