package cn.ralrinor.adbanner;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Test helpers: wait for background work while running the main looper; read the reports. */
final class Idle {

    /**
     * Polls for up to 15 seconds, running main-looper work before each check so results posted
     * from background threads arrive.
     */
    static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // The short sleep lets background threads move between checks.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What the window manager does on a device: Robolectric leaves the activity's window invisible. */
    static void windowShown(Activity activity) {
        // Marks the window visible, as the window manager would on a device, and then runs what
        // that posts.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reports that reached the stand-in, as "id:event". */
    static List<String> reports(StandInServer server) {
        List<String> found = new ArrayList<>();
        // Reports keep the order the server received them in.
        for (StandInServer.Request r : server.hits("/adif/r")) found.add(r.param("id") + ":" + r.param("e"));
        return found;
    }

    /** A server address where nothing answers. */
    static String downAddress() throws Exception {
        // Starting and then stopping a server yields an address whose port was free a moment
        // before.
        StandInServer down = new StandInServer(0);
        down.stop();
        return down.base();
    }
}
