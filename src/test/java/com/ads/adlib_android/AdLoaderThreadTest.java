/*
 * Runs AdLoaderThread against a local StandInServer. The loader's static context, params and
 * handler are set so that every posted message is copied, and AdSdkUtils.listener records failure
 * and accept events. load starts the thread, joins it, drains the main looper and returns the last
 * message; the tests expect 200 for a loaded ad, 300 for an unreachable server and 400 for a
 * server message. AdQueue is static and is emptied before each test, so queue lengths count only
 * this test's loads. The last test lays out an AdLayout from a loaded queue item.
 */
package com.ads.adlib_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderThreadTest {

    private StandInServer server;
    private final List<Message> messages = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        while (AdQueue.dequeue() != null) {
            // empty the queue left by another test
        }
        // adDir null and appType 1 are where each test starts; the tests change appType to get a
        // different answer from the server.
        AdConfig.adDir = null;
        AdConfig.appType = 1;
        AdLoaderThread.context = RuntimeEnvironment.getApplication();
        AdLoaderThread.params = new AdParams();
        // Posts to the main looper, so messages are handled only when load drains it.
        AdLoaderThread.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because a Message is recycled once handleMessage returns.
                messages.add(Message.obtain(msg));
            }
        };
        AdSdkUtils.listener = new AdListenerEx() {
            public void OnConnectFailed(String msg) {
                events.add("failed");
            }

            public void OnAcceptAd(int adId) {
                events.add("accept " + adId);
            }

            public void OnClickAd(int itemId) {
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Starts the loader, waits for it and returns the message it posted. */
    private Message load() throws Exception {
        Thread loader = new AdLoaderThread();
        loader.start();
        // join comes first so the message has been posted before the looper is drained.
        loader.join();
        shadowOf(Looper.getMainLooper()).idle();
        return messages.get(messages.size() - 1);
    }

    @Test
    public void loadsQueuesAndThenReadsTheBodyFromTheCache() throws Exception {
        assertEquals(200, load().what);
        assertEquals("accept 101", events.get(0));
        StandInServer.Request form = server.hits("/AdShowService.asmx/GetAd2").get(0);
        // The request form carries the device model and the app type as adtype.
        assertEquals(android.os.Build.MODEL, form.param("model"));
        assertEquals("1", form.param("adtype"));

        // A second load queues another ad, yet the server sees only one body request: the bodies
        // come from the cache.
        assertEquals(200, load().what);
        assertEquals(2, AdQueue.getLength());
        assertEquals(1, server.hits("/adlib/body/").size());
        // the position saved from the first head went back in the key: the server answered the next one
        assertEquals("1", AdSdkUtils.getSetting(AdLoaderThread.context, "lastposition"));

        // The first queued item is the first load's ad 101, with two bodies, the first an IMG
        // whose image data decodes to a bitmap.
        QueueItem item = AdQueue.dequeue();
        assertEquals(101, item.getHead().getAdId());
        assertEquals(2, item.getBodies().size());
        assertEquals("IMG", item.getBodies().get(0).getType());
        assertNotNull(AdSdkUtils.decodeBase64Bitmap(item.getBodies().get(0).getImageData()));

        // a default ad is not queued while the queue holds ads
        AdConfig.appType = 2;
        assertEquals(200, load().what);
        // The length stays at the one ad left in the queue.
        assertEquals(1, AdQueue.getLength());
        assertEquals(2, AdQueue.dequeue().getBodies().size());
    }

    @Test
    public void serverDownAndServerMessage() throws Exception {
        AdConfig.appType = 3;
        Message msg = load();
        // The server's text comes back in obj, the listener gets accept -2 and nothing is queued.
        assertEquals(400, msg.what);
        assertEquals("Please update the app to see ads", msg.obj);
        assertEquals("accept -2", events.get(0));
        assertEquals(0, AdQueue.getLength());

        server.stop();
        AdConfig.appType = 1;
        // With the server stopped, the loader posts 300 and calls OnConnectFailed.
        assertEquals(300, load().what);
        assertEquals("failed", events.get(1));
    }

    @Test
    public void bannerShowsItemsSideBySideAndReportsClicks() throws Exception {
        load();
        QueueItem item = AdQueue.dequeue();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdLayout banner = new AdLayout(activity, item.getHead(), item.getBodies(), true, false);
        final List<Integer> clicks = new ArrayList<>();
        banner.setListener(new AdListener() {
            public void OnClickAd(int itemId) {
                clicks.add(itemId);
            }
        });
        LinearLayout root = new LinearLayout(activity);
        root.addView(banner);
        activity.setContentView(root);
        // Drains the looper so layout runs and the sizes below are set.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(banner.getBackground() instanceof GradientDrawable);
        View image = banner.getChildAt(0);
        View text = banner.getChildAt(1);
        assertTrue(image instanceof ImageItemView && text instanceof TextItemView);
        // The image item is 192 wide and the text item 128 wide, starting at 192, side by side at
        // a height of 50.
        assertEquals(192, image.getWidth());
        assertEquals(192, text.getLeft());
        assertEquals(128, text.getWidth());
        assertEquals(50, banner.getHeight());
        TextView desc = (TextView) ((ImageItemView) image).getChildAt(0);
        assertEquals("Ad 101", desc.getText().toString());
        // The description text sits below the top of the image item.
        assertTrue(desc.getTop() > 0);

        text.performClick();
        image.performClick();
        // Item ids arrive in click order: 257 for the text item, then 256 for the image.
        assertEquals(257, (int) clicks.get(0));
        assertEquals(256, (int) clicks.get(1));
    }
}
