/*
 * Tests the interstitial under Robolectric. AdManager.ShowAd starts a SHOWAD activity, which the
 * test runs as AdSpotActivity until it finishes itself, then checks its five filled progress dots
 * and its background picture. It shows the ad twice, counts listener calls and waits for the
 * server's reports. It then points the SDK at Idle.downAddress and checks that the listener is
 * still told while no screen starts.
 */
package cn.ralrinor.adbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableRow;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdSpotTest {

    private StandInServer server;
    private Activity host;
    private final AtomicInteger finished = new AtomicInteger();
    private final AdActivityListener listener = finished::incrementAndGet;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        AdManager.init("myapp", "mysecret", 300, 400, 30, 1, true);
        // adShowing is static, so it is reset in case an earlier test left it set.
        AdManager.adShowing = false;
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Intent nextStarted() {
        // Peeking leaves the intent queued until one is there; getNextStartedActivity then takes
        // it.
        Idle.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        return shadowOf(host).getNextStartedActivity();
    }

    /** Runs the interstitial screen until it closes itself; returns its picture. */
    private Bitmap runSpot(Intent intent) {
        assertEquals("SHOWAD", intent.getAction());
        ActivityController<AdSpotActivity> spot = Robolectric.buildActivity(AdSpotActivity.class, intent).setup();
        Idle.windowShown(spot.get());
        AdSpotView spotView = (AdSpotView) ((ViewGroup) spot.get().findViewById(android.R.id.content)).getChildAt(0);
        // Waiting until the screen finishes itself means the dots are read in their final state.
        Idle.until(() -> spot.get().isFinishing());
        // the five progress dots, all filled when it closes
        TableRow dots = (TableRow) ((ViewGroup) spotView.getChildAt(0)).getChildAt(0);
        assertEquals(5, dots.getChildCount());
        for (int i = 0; i < 5; i++) {
            Bitmap dot = ((BitmapDrawable) ((ImageView) dots.getChildAt(i)).getDrawable()).getBitmap();
            assertEquals(12, dot.getWidth());
            assertEquals(spotView.filledDotImage, dot);
        }
        Bitmap picture = ((BitmapDrawable) spotView.getBackground()).getBitmap();
        spot.pause().stop().destroy();
        return picture;
    }

    @Test
    public void showsThePictureAndDotsClosesAndShowsAgain() throws Exception {
        // A null listener is accepted; this first run checks only the picture and that adShowing
        // is cleared.
        AdManager.ShowAd(host, null);
        Bitmap picture = runSpot(nextStarted());
        assertEquals(300, picture.getWidth());
        assertFalse(AdManager.adShowing);

        AdManager.ShowAd(host, listener);
        runSpot(nextStarted());
        // Only the second show had a listener, so the count is 1.
        assertEquals(1, finished.get());
        // Reports reach the server in the background, hence the wait for both.
        Idle.until(() -> Idle.reports(server).containsAll(List.of("i-web:0", "i-dow:0")));

        System.setProperty("adbanner.server", Idle.downAddress());
        AdManager.ShowAd(host, listener);
        Idle.until(() -> finished.get() == 2);
        assertNull(shadowOf(host).getNextStartedActivity());
        assertFalse(AdManager.adShowing);
    }
}
