package com.ads.adlib_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebViewClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdBrowseActivityTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
    }

    @After
    public void tearDown() {
        // model is static, so the test's value is put back to the device model.
        AdDeviceInfo.model = Build.MODEL;
        server.stop();
    }

    @Test
    public void browsesTheAdPageAndSendsTheFeedHitOnce() throws Exception {
        AdDeviceInfo.model = "Pixel 7 Pro"; // most real models have a space
        String host = server.base().substring("http://".length());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdBrowseActivity.class)
                .putExtra("url", host + "/adlib/page/101")
                .putExtra("feeuri", server.base() + "/adlib/feed?flag=f101&cid=&model=&actionflag=&key=")
                .putExtra("adid", 101);
        AdBrowseActivity activity = Robolectric.buildActivity(AdBrowseActivity.class, intent).setup().get();
        ShadowWebView web = shadowOf(activity.webView);
        WebViewClient client = web.getWebViewClient();
        String first = server.base() + "/adlib/page/101";
        assertEquals(first, web.getLastLoadedUrl());

        // the pages load as WebView would report them
        web.pushEntryToHistory(first);
        client.onPageFinished(activity.webView, first);
        // With a single history entry there is nothing to go back to.
        assertFalse(activity.backButton.isEnabled());

        activity.urlInput.setText(host + "/adlib/page/401");
        activity.urlInput.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        String second = server.base() + "/adlib/page/401";
        assertEquals(second, web.getLastLoadedUrl());
        web.pushEntryToHistory(second);
        client.onPageFinished(activity.webView, second);
        assertTrue(activity.backButton.isEnabled());
        assertFalse(activity.forwardButton.isEnabled());

        activity.findViewById(R.id.back_btn).performClick();
        // After going back, the first page is reported finished again so the buttons are
        // recomputed.
        client.onPageFinished(activity.webView, first);
        assertFalse(activity.backButton.isEnabled());
        assertTrue(activity.forwardButton.isEnabled());
        activity.findViewById(R.id.forward_btn).performClick();
        // The shadow only counts goForward calls; no page load follows.
        assertEquals(1, web.getGoForwardInvocations());

        // Polls for up to about four seconds for the feed hit sent in the background.
        for (int i = 0; i < 200 && server.hits("/adlib/feed").isEmpty(); i++) {
            Thread.sleep(20);
        }
        // Waits a little longer so that a second hit, if one were sent, would be counted.
        Thread.sleep(100);
        assertEquals(1, server.hits("/adlib/feed").size());
        StandInServer.Request hit = server.hits("/adlib/feed").get(0);
        assertEquals("f101", hit.param("flag"));
        assertEquals("2", hit.param("actionflag"));
        assertEquals(48, hit.param("key").length());
        // The model arrives with its space intact after URL encoding.
        assertEquals("Pixel 7 Pro", hit.param("model"));

        activity.findViewById(R.id.close_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void feedUrlWithNoKnownParamOrNoFlagValue() {
        // With none of the known parameters in the URL, only the part up to and including ? is
        // kept.
        assertEquals("http://h/feed?", AdSdkUtils.appendUrlParams("http://h/feed?x=1", 101, 2));
        // flag= with no value gives an empty string, while flag with no = at all gives null.
        assertEquals("", AdSdkUtils.getFlagFromUrl("http://h/feed?flag=&x=1"));
        assertNull(AdSdkUtils.getFlagFromUrl("http://h/feed?flag"));
    }
}
