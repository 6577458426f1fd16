/*
 * Tests the ixtavia AdView's fetch, display, click and call-dialog paths under Robolectric, with
 * ads served by a StandInServer. show() sets the publisher key and puts the view in a resumed
 * activity. await alternates 10 ms sleeps with main-looper idles while worker threads talk to the
 * server. flippedIn waits until the last child holds the wanted bid id, then advances the looper
 * 800 ms so only that child remains. IxtaviaEndpoints.reported(server, n, field) lists one field
 * of each report of kind n. The tests wait on kind 2 for ad requests, 3 for clicks, 4 for calls, 5
 * for impressions and 1 for the config fetch.
 */
package com.ixtavia.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import standin.IxtaviaEndpoints;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private StandInServer server;
    private ActivityController<Activity> controller;
    /**
     * Filled by listener in callback order, so the tests can compare the exact sequence.
     */
    private final List<String> events = new ArrayList<>();

    private final AdListener listener = new AdListener() {
        public void onReceiveAd(AdView adView) { events.add("received"); }
        public void onFailedToReceiveAd(AdView adView) { events.add("failed"); }
        public void onReceiveRefreshedAd(AdView adView) { events.add("refreshed"); }
        public void onFailedToReceiveRefreshedAd(AdView adView) { events.add("refresh failed"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        // Test mode is static in AdManager, so it is switched off before each test; only the
        // test-mode test turns it on.
        AdManager.setTestMode(false);
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the looper clock forward, running delayed posts due in that span, such as the
        // title ticker and the refresh timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, while worker threads talk to the stand-in. */
    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about 10 s, before asserting with the message what.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /** Shows an AdView in an Activity, as a host would in code. */
    private AdView show(String key) {
        AdManager.setPublisherKey(key);
        controller = Robolectric.buildActivity(Activity.class).create();
        AdView adView = new AdView(controller.get());
        adView.setAdListener(listener);
        controller.get().setContentView(adView);
        controller.start().resume().visible();
        return adView;
    }

    /** Waits for the ad to be flipped in. */
    private AdContentView flippedIn(AdView adView, long bidId) throws InterruptedException {
        // The new ad is checked as the last child because the old one can still be present until
        // the 800 ms idle removes it.
        await("ad " + bidId + " added", () -> adView.getChildCount() > 0
                && ((AdContentView) adView.getChildAt(adView.getChildCount() - 1)).adData.getBidId() == bidId);
        idleFor(800);
        assertEquals(1, adView.getChildCount());
        return adView.contentView;
    }

    private static void tap(View v) {
        // Both events use the current uptime, with 50 ms between down and up, at (5, 5) inside the
        // view.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    @Test
    public void showsTextAdWithTickerThenBannerOnRefreshAndReportsImpressions() throws Exception {
        AdView adView = show("ixtavia-demo");

        AdContentView text = flippedIn(adView, 101);
        assertEquals(Arrays.asList("received"), events);
        assertNotNull(text.imageView.getDrawable());
        assertEquals("Fresh coffee nearby", text.titleView.getText().toString());
        // 4000 ms later the title has moved on to the ad's next line.
        idleFor(4000);
        assertEquals("Two cups for one", text.titleView.getText().toString());

        // One refresh period brings the next request, answered with bid 102, a banner that carries
        // two images.
        idleFor(AdView.REFRESH_MILLIS);
        AdContentView banner = flippedIn(adView, 102);
        assertEquals(AdType.Banner, banner.adData.getType());
        assertEquals(2, banner.adData.getBanners().length);
        await("refresh reported", () -> events.size() == 2);
        assertEquals(Arrays.asList("received", "refreshed"), events);

        // Both impressions are reported in the order shown, and no traffic goes to the test
        // endpoint outside test mode.
        await("impressions", () -> IxtaviaEndpoints.reported(server, 5, "bidId").size() == 2);
        assertEquals(Arrays.asList("101", "102"), IxtaviaEndpoints.reported(server, 5, "bidId"));
        assertEquals(0, server.hits("/engine/android/androidSDKTest.do").size());
    }

    @Test
    public void testModeCallsTheTestEndpoint() throws Exception {
        AdManager.setTestMode(true);
        flippedIn(show("any-key"), 101);

        await("impression", () -> IxtaviaEndpoints.reported(server, 5, "bidId").size() == 1);
        // In test mode, both hits of the fetch go to androidSDKTest.do and none to connect.do.
        assertEquals(2, server.hits("/engine/android/androidSDKTest.do").size());
        assertEquals(0, server.hits("/engine/android/connect.do").size());
    }

    @Test
    public void withoutKeyNothingIsRequested() throws Exception {
        // With a null key, the view reports one failure, the server has no hits under /, and no ad
        // is shown.
        AdView adView = show(null);

        await("failure reported", () -> events.size() == 1);
        assertEquals(Arrays.asList("failed"), events);
        assertTrue(server.hits("/").isEmpty());
        assertFalse(adView.hasAd());
    }

    @Test
    public void aViewWhoseAdIsOnItsWayDoesNotAskAgain() throws Exception {
        AdManager.setPublisherKey("ixtavia-demo");
        controller = Robolectric.buildActivity(Activity.class).setup();
        AdView adView = new AdView(controller.get());
        // added to a shown window, the view is attached and asks at once, without the main looper;
        // the wait does not run it either (unlike await), so the answered ad stays posted
        controller.get().addContentView(adView, new ViewGroup.LayoutParams(-1, -2));
        // Waits up to about 10 s for the worker to finish the request.
        for (int i = 0; i < 1000 && adView.isRequesting; i++) {
            Thread.sleep(10);
        }
        assertFalse(adView.isRequesting);
        assertEquals(1, IxtaviaEndpoints.reported(server, 2, "key").size());

        // Calls the visibility hook directly while the answered ad is still pending; the view must
        // not send a second request because of it.
        adView.onWindowVisibilityChanged(View.VISIBLE);
        assertFalse("asked again before the ad was added", adView.isRequesting);
        flippedIn(adView, 101);
        assertEquals(1, IxtaviaEndpoints.reported(server, 2, "key").size());
    }

    @Test
    public void hiddenViewPausesRefreshing() throws Exception {
        AdView adView = show("ixtavia-demo");
        flippedIn(adView, 101);

        // While GONE, two refresh periods pass and only the first request is made; the sleep gives
        // a worker time to reach the server if one had started.
        adView.setVisibility(View.GONE);
        idleFor(2 * AdView.REFRESH_MILLIS);
        Thread.sleep(200);
        assertEquals(1, IxtaviaEndpoints.reported(server, 2, "key").size());

        // Once VISIBLE again, one more period brings bid 102.
        adView.setVisibility(View.VISIBLE);
        idleFor(AdView.REFRESH_MILLIS);
        flippedIn(adView, 102);
    }

    @Test
    public void eachClickOpensTheTargetAndIsReported() throws Exception {
        AdContentView ad = flippedIn(show("ixtavia-demo"), 101);

        for (int click = 1; click <= 2; click++) {
            final int clicks = click;
            // The 600 ms idle and the wait for pressing to clear let the ad take the next tap.
            // Each of the two taps must open the landing URL and send its own click report.
            tap(ad);
            idleFor(600);
            await("click " + click + " reported", () -> IxtaviaEndpoints.reported(server, 3, "bidId").size() == clicks);
            await("ad takes presses again", () -> !ad.pressing);
            Intent intent = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(server.base() + "/ixtavia/landing/101", intent.getDataString());
        }
        assertEquals(Arrays.asList("101", "101"), IxtaviaEndpoints.reported(server, 3, "bidId"));
    }

    @Test
    public void callAdShowsDialogWhoseButtonCallsAndIsReported() throws Exception {
        // On a call ad, a tap opens a dialog instead of an activity. View 1002 holds the dialog's
        // text lines and 1003 is the button that places the call.
        AdContentView ad = flippedIn(show("ixtavia-call"), 103);

        tap(ad);
        idleFor(600);
        await("dialog shown", () -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        android.view.ViewGroup texts = dialog.findViewById(1002);
        assertEquals("Free quote by phone", ((TextView) texts.getChildAt(0)).getText().toString());
        assertEquals("Mon-Fri 9:00-18:00", ((TextView) texts.getChildAt(1)).getText().toString());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        dialog.findViewById(1003).performClick();
        Intent call = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("tel:10086", call.getDataString());
        await("call reported", () -> IxtaviaEndpoints.reported(server, 4, "key").size() == 1);
        // The call is reported with key dlg-103 and bid 103, and the tap that opened the dialog
        // counts as one click of bid 103.
        assertEquals(Arrays.asList("dlg-103"), IxtaviaEndpoints.reported(server, 4, "key"));
        assertEquals(Arrays.asList("103"), IxtaviaEndpoints.reported(server, 4, "bidId"));
        assertEquals(Arrays.asList("103"), IxtaviaEndpoints.reported(server, 3, "bidId"));
    }

    @Test
    public void serverDownReportsFailureAndShowsNoAd() throws Exception {
        // The server is stopped before the view is shown, so the fetch fails once; after another
        // second, no ad and no child have been added.
        server.stop();
        AdView adView = show("ixtavia-demo");

        await("failure reported", () -> events.size() == 1);
        assertEquals(Arrays.asList("failed"), events);
        idleFor(1000);
        assertFalse(adView.hasAd());
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void clickOnAdWithoutBidIdStillOpensTarget() throws Exception {
        // Builds AdData without a bid id and runs AdClickThread on the test thread; the target URL
        // must still be opened.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdData data = new AdData();
        data.setType(AdType.Text);
        data.setText("no bid id");
        data.setTargetUrl(server.base() + "/ixtavia/landing/7");

        new AdClickThread(new AdContentView(activity, data, 1), data.getTargetUrl()).run();

        assertEquals(data.getTargetUrl(), shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void modelNameWithSpacesStillGetsAdsAndConfig() throws Exception {
        // A model name with spaces must reach the server unchanged, both in the ad request and in
        // fetchConfig's request.
        ShadowBuild.setModel("Pixel 7 Pro");
        flippedIn(show("ixtavia-demo"), 101);
        assertEquals(Arrays.asList("Pixel 7 Pro"), IxtaviaEndpoints.reported(server, 2, "model"));

        JSONObject[] config = new JSONObject[1];
        // config[0] is checked right after fetchConfig() with no waiting, so the listener must
        // have been called before it returns.
        AdFetcher fetcher = new AdFetcher(controller.get());
        fetcher.setListener(json -> config[0] = json);
        fetcher.fetchConfig();
        assertNotNull(config[0]);
        assertEquals(Arrays.asList("Pixel 7 Pro"), IxtaviaEndpoints.reported(server, 1, "model"));
    }

    @Test
    public void adKeepsBidIdAndTargetWithNullDialogColorsOrAFailedBanner() throws Exception {
        // parseAd is private, so it is called by reflection on hand-written JSON.
        Method parseAd = AdFetcher.class.getDeclaredMethod("parseAd", JSONObject.class);
        parseAd.setAccessible(true);
        AdFetcher fetcher = new AdFetcher(Robolectric.buildActivity(Activity.class).setup().get());

        // A call ad whose dialog colours are null must still parse, keeping bid id 7 and its tel
        // target.
        AdData call = (AdData) parseAd.invoke(fetcher, new JSONObject("{\"type\":1,\"text\":\"Call us\",\"bidId\":7,"
                + "\"targetUrl\":\"tel:10086\",\"ppcallDialog\":{\"key\":\"k\",\"bgColor\":null,\"textColor\":null,\"texts\":[\"a\"]}}"));
        assertNotNull(call.getAdCallDialog());
        assertEquals(Long.valueOf(7), call.getBidId());
        assertEquals("tel:10086", call.getTargetUrl());

        // A banner whose image URL fails to load must still keep bid id 8 and its target.
        AdData banner = (AdData) parseAd.invoke(fetcher, new JSONObject("{\"type\":2,\"bidId\":8,"
                + "\"image\":\"" + server.base() + "/ixtavia/img/gone.png\",\"targetUrl\":\"tel:10010\"}"));
        assertEquals(Long.valueOf(8), banner.getBidId());
        assertEquals("tel:10010", banner.getTargetUrl());
    }

    @Test
    public void fingerMovingInsideAnAdAwayFromTheParentCornerKeepsItPressed() {
        AdData data = new AdData();
        data.setType(AdType.Text);
        data.setText("moved");
        AdContentView ad = new AdContentView(Robolectric.buildActivity(Activity.class).setup().get(), data, 1);
        // Placed at (100, 50) in its parent. The touches at (5, 5) and (6, 6) are in the ad's own
        // coordinates, so the move stays inside the ad and the press must hold.
        ad.layout(100, 50, 400, 100);
        long t = SystemClock.uptimeMillis();
        ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 6, 6, 0));
        assertTrue(ad.isPressed());
    }
}
