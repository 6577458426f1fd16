/*
 * Runs the app the way a user would, as one JUnit method started by RunApp, taking its actions
 * from the comma-separated run.actions property. Screens are kept as a stack of activity
 * controllers with the current one on top. Each action is a click by id name, a tap on the shown
 * ad, or back. After each action the looper is settled, and an activity the app started in its own
 * package is pushed as the new screen. After the launch and after each action, snapshot() prints
 * the visible view tree and the new AdViewSample and AdViewLayout log lines, then draws the window
 * into a PNG under target/run. NATIVE graphics mode is what makes that drawing produce real
 * pixels.
 */
package com.selrorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import standin.StandInServer;

/** Not a test (no *Test name): driven by RunApp. Runs the app as a user would, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {
    /**
     * Relative path, so it resolves against the directory the JVM runs in.
     */
    private final File outDir = new File("target/run");
    /**
     * The head is the shown screen; start pushes there and back pops from there.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /**
     * Number of ShadowLog entries already printed, so each snapshot prints only the entries logged
     * since the previous one.
     */
    private int logsShown;

    @Test
    public void run() throws Exception {
        StandInServer server = new StandInServer(0);
        System.out.println("stand-in server (not the real ad and mediation servers) at " + server.base());
        outDir.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        int step = 0;
        snapshot(step++);
        // An unset property splits into one empty string, and empty items such as the one in
        // "a,,b" are skipped by the check below.
        for (String action : System.getProperty("run.actions", "").split(",")) {
            action = action.trim();
            if (action.isEmpty()) continue;
            Activity current = screens.peek().get();
            System.out.println("> " + action);
            if (action.startsWith("click:")) {
                String idName = action.substring("click:".length());
                // An id name that the package does not define resolves to 0; when no view is
                // found, the action throws instead of silently doing nothing.
                View v = current.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
                if (v == null) throw new IllegalArgumentException("no view with id " + idName);
                v.performClick();
            } else if (action.equals("tap-ad")) {
                View ad = find(current.getWindow().getDecorView());
                if (ad == null) throw new IllegalStateException("no AdViewLayout on this screen");
                long t = SystemClock.uptimeMillis();
                ad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ad.getWidth() / 2f, ad.getHeight() / 2f, 0));
                ad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, ad.getWidth() / 2f, ad.getHeight() / 2f, 0));
            } else if (action.equals("back")) {
                // The screen below was paused and stopped when the popped one started, so it is
                // restarted and resumed to come back on top.
                screens.pop().pause().stop().destroy();
                screens.peek().restart().resume();
            } else {
                throw new IllegalArgumentException("unknown action " + action);
            }
            // One second of looper and real time for the action's effects, such as a started
            // activity or an ad reload.
            settle(1000);
            // Only intents for components of the app's own package become screens; others, such as
            // a landing page opened by an ad tap, are only printed.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("> started " + next.getComponent().getClassName());
                // The current screen is paused and stopped before the next one is built, in the
                // order a device would use.
                screens.peek().pause().stop();
                start(next);
            } else if (next != null) {
                System.out.println("> started " + next);
            }
            snapshot(step++);
        }
        server.stop();
    }

    /** Starts the activity and makes its window visible as a device would, then lets its ads load. */
    private void start(Intent intent) throws Exception {
        // asSubclass throws when the component class is not an Activity.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
        controller.get().getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        screens.push(controller);
        // Four seconds give the new screen's ads time to load before the first snapshot of it.
        settle(4000);
    }

    /** Runs the main looper, its clock going with real time, while background threads work. */
    private static void settle(long millis) throws InterruptedException {
        // Bounded by wall-clock time: each round advances the looper 50 ms and sleeps 50 ms, so
        // the looper's clock roughly follows real time.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    private static View find(View v) {
        if (v instanceof AdViewLayout) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void snapshot(int step) throws Exception {
        Activity activity = screens.peek().get();
        View root = activity.getWindow().getDecorView();
        StringBuilder sb = new StringBuilder();
        dump(activity, root, 1, sb);
        System.out.println("== screen " + step + ": " + activity.getClass().getSimpleName());
        System.out.print(sb);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (ShadowLog.LogItem log : logs.subList(logsShown, logs.size())) {
            if (log.tag.equals("AdViewSample") || log.tag.equals("AdViewLayout")) {
                System.out.println("  log " + log.tag + ": " + log.msg);
            }
        }
        logsShown = logs.size();
        // The bitmap takes the decor view's laid-out size, so the PNG is the whole window.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File png = new File(outDir, "screen-" + step + ".png");
        try (OutputStream os = new FileOutputStream(png)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  saved " + png.getPath());
    }

    private static void dump(Activity a, View v, int depth, StringBuilder sb) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        // Resource ids carry their package in the top byte, so a zero top byte means the id has no
        // resource entry name to look up.
        if (v.getId() != View.NO_ID && v.getId() >>> 24 != 0) { // ids of a package, not a library's own numbers
            try {
                id = " #" + a.getResources().getResourceEntryName(v.getId());
            } catch (RuntimeException ignored) {
                // id without a name
            }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        int[] loc = new int[2];
        v.getLocationInWindow(loc);
        // Each line is indented two spaces per depth and gives the class name, with
        // android.widget, android.view or android.webkit stripped, followed by #id, the quoted
        // text, the position in the window and the size.
        sb.append("  ".repeat(depth)).append(v.getClass().getName().replaceFirst("^android\\.(widget|view|webkit)\\.", ""))
                .append(id).append(text).append(" @").append(loc[0]).append(',').append(loc[1])
                .append(' ').append(v.getWidth()).append('x').append(v.getHeight()).append('\n');
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(a, g.getChildAt(i), depth + 1, sb);
        }
    }
}
