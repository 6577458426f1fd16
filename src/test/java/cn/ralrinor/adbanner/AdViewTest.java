/*
 * Tests the AdView banner under Robolectric against a StandInServer. Most tests put an AdView into
 * a freshly set up, shown activity and wait through Idle.until for the child view the loaded ad
 * produces. Meanwhile a listener appends ok, switch and failN entries to a synchronized list. The
 * cases cover ads in turn with their animation and reports, single-line text in the host's colour,
 * text scale at xhdpi, an image ad without text, a server that is down, and clicks that open a
 * page or dial a number.
 */
package cn.ralrinor.adbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {

    private StandInServer server;
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Synchronized because the test thread reads it while ads are loading and events are added.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        AdManager.init("myapp", "mysecret", 320, 50, 1, 3, true);
        // AdUtils.adStatus is static and is reset so an earlier test's value does not carry over.
        AdUtils.adStatus = 0;
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        Idle.windowShown(activity);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private AdView show(AdView adView) {
        adView.setAdViewListener(new AdViewListener() {
            public void onAdSwitch() {
                events.add("switch");
            }

            public void onReceiveFail(int errorCode) {
                events.add("fail" + errorCode);
            }

            public void onReceiveSuccess() {
                events.add("ok");
            }
        });
        activity.setContentView(adView);
        return adView;
    }

    @Test
    public void showsImageTextThenBannerAnimatedAndReportsEach() {
        AdView adView = new AdView(activity, null);
        List<Object> leaving = new ArrayList<>();
        // Records the animation of each child as it is removed, to see how the first ad leaves.
        adView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
            }

            public void onChildViewRemoved(View parent, View child) {
                leaving.add(child.getAnimation());
            }
        });
        show(adView);
        // The first ad shows as an image-text banner and the second as a plain banner; each wait
        // asks for a single child, so the old view has gone.
        Idle.until(() -> adView.getChildCount() == 1 && adView.getChildAt(0) instanceof ImageTextBannerView);
        Idle.until(() -> adView.getChildCount() == 1 && adView.getChildAt(0) instanceof BannerView);

        // the second ad asks for animation 1: the first slides down as it leaves
        AnimationSet out = (AnimationSet) leaving.get(0);
        assertTrue(out.getAnimations().get(0) instanceof TranslateAnimation);
        // Each ad gives ok then switch; only the first four events are compared, as later ads may
        // add more.
        assertEquals(List.of("ok", "switch", "ok", "switch"), events.subList(0, 4));
        Idle.until(() -> Idle.reports(server).containsAll(List.of("b-web:0", "b-tel:0")));
    }

    @Test
    public void singleLineShowsTheTextInTheHostsColour() {
        AdView adView = new AdView(activity, null);
        adView.setSingleLine(true);
        adView.setTextColor(Color.RED);
        show(adView);
        Idle.until(() -> adView.getChildCount() == 1 && adView.getChildAt(0) instanceof TextBannerView);

        // The TextView sits two layouts down inside the TextBannerView.
        TextView text = (TextView) ((ViewGroup) ((ViewGroup) adView.getChildAt(0)).getChildAt(0)).getChildAt(0);
        assertEquals(Color.RED, text.getCurrentTextColor());
        assertTrue(text.getTextSize() > 0);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerTextIsScaledOnceOnADenseScreen() {
        AdInfo ad = AdUtils.loadAd(activity, 1);
        TextBannerView text = new TextBannerView(activity, ad);
        text.build();
        ImageTextBannerView imageText = new ImageTextBannerView(activity, ad);
        imageText.build();
        // 15sp at density 2
        assertEquals(30f, ((TextView) ((ViewGroup) text.getChildAt(0)).getChildAt(0)).getTextSize(), 0.5f);
        assertEquals(30f, ((TextView) ((ViewGroup) imageText.getChildAt(0)).getChildAt(0)).getTextSize(), 0.5f);
    }

    @Test
    public void singleLineLeavesOutAnImageAdWithoutText() {
        AdView adView = new AdView(activity, null);
        adView.setSingleLine(true);
        AdInfo ad = new AdInfo(); // as AdUtils.loadAd reads an image ad that has no "text"
        ad.setAdType("2");
        ad.setText("");
        ad.setImageBitmap(Bitmap.createBitmap(320, 50, Bitmap.Config.ARGB_8888));
        // Sets the ad by hand and sends message 1 to the view's handler, so no network load is
        // involved.
        adView.adInfo = ad;
        adView.handler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        // In single-line mode, an ad whose text is empty adds no child view.
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void serverDownTellsTheListener() throws Exception {
        System.setProperty("adbanner.server", Idle.downAddress());
        AdView adView = show(new AdView(activity, null));
        // An unreachable server ends in onReceiveFail with code 1, and nothing is shown.
        Idle.until(() -> events.contains("fail1"));
        assertEquals(0, adView.getChildCount());
    }

    @Test
    public void clicksOpenThePageOrDialAndAreReported() {
        AdView adView = show(new AdView(activity, null));
        Idle.until(() -> adView.getChildCount() == 1 && adView.getChildAt(0) instanceof ImageTextBannerView);
        // Clicking the first ad loads its page into the shared AdWebView.
        adView.getChildAt(0).performClick();
        AdWebView page = AdWebView.getInstance();
        assertEquals(server.base() + "/adbanner/page/b-web", shadowOf(page).getLastLoadedUrl());
        // Progress is fed by hand; by 80, a WAPAD screen has been started.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 30);
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 80);
        Intent wap = shadowOf(activity).getNextStartedActivity();
        assertEquals("WAPAD", wap.getAction());
        AdSpotActivity spot = Robolectric.buildActivity(AdSpotActivity.class, wap).setup().get();
        // That screen takes the same AdWebView into its window, so the page's root view is the
        // screen's decor view.
        assertEquals(spot.getWindow().getDecorView(), page.getRootView());
        Idle.until(() -> Idle.reports(server).containsAll(List.of("b-web:1", "b-web:2", "b-web:4", "b-web:5")));

        Idle.until(() -> adView.getChildCount() == 1 && adView.getChildAt(0) instanceof BannerView);
        // Clicking the banner ad starts a dial intent with its number.
        adView.getChildAt(0).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        Idle.until(() -> Idle.reports(server).contains("b-tel:1"));
    }
}
