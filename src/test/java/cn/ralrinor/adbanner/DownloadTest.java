/*
 * Drives the download flow of the banner and spot ads end to end under Robolectric against a local
 * StandInServer. Each test fetches a chosen ad, clicks through the view that offers its download,
 * then calls installs, which follows the started INSTALL_RUN intent into AdSpotActivity and checks
 * the installer intent, the 20000-byte file, the emptied downloadinfo preferences and the reports.
 * Waits and report reading go through Idle, which keeps running the main looper while downloads
 * work in the background. The last test builds an interrupted download by hand, as a partial file
 * plus a downloadinfo entry, and resumes it from the download manager screen with a ranged
 * request.
 */
package cn.ralrinor.adbanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Started anew for each test and stopped in tearDown, so hits and reports never carry over
     * from one test to the next.
     */
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        AdManager.init("myapp", "mysecret", 320, 50, 30, 5, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The plain activity that hosts the ad views and receives the intents they start.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stand-in serves its ads in turn; fetch until the one with this id. */
    private AdInfo ad(int kind, String id) {
        // Six tries: the server returns its ads in turn, so the wanted id may only come on a later
        // call; if none of the six loads has it, an AssertionError naming the id is thrown.
        for (int i = 0; i < 6; i++) {
            AdInfo ad = AdUtils.loadAd(activity, kind);
            if (ad.getTitle().equals(id)) return ad;
        }
        throw new AssertionError(id);
    }

    /** Waits for the install screen the download hands over to and runs it: it reports and starts the installer. */
    private File installs(String id) {
        // The download runs in the background, so the looper is kept running until the host
        // activity has started something.
        Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("INSTALL_RUN", intent.getAction());
        assertEquals("APK_INSTALL", intent.getStringExtra("install_from"));
        // Runs the install screen with the very intent the download started; that screen in turn
        // starts the package installer for a result.
        AdSpotActivity screen = Robolectric.buildActivity(AdSpotActivity.class, intent).setup().get();
        Intent installer = shadowOf(screen).getNextStartedActivityForResult().intent;
        // Clears the queue of started activities so later checks in the same test see only new
        // starts.
        shadowOf(activity).clearNextStartedActivities();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(installer.getData().getPath());
        assertEquals(AdUtils.getDownloadFile(activity, intent.getStringExtra("file")), apk);
        // 20000 bytes is the full served apk, the same total the resume test writes into its
        // downloadinfo entry.
        assertEquals(20000, apk.length());
        // The finished download must have removed its downloadinfo entry; such an entry is what
        // makes the manager list a download as interrupted.
        assertTrue(activity.getSharedPreferences("downloadinfo", 0).getAll().isEmpty());
        // Reports arrive asynchronously and in no fixed order, so this waits until events 1, 2, 4
        // and 5 for this id have all arrived.
        Idle.until(() -> Idle.reports(server).containsAll(List.of(id + ":1", id + ":2", id + ":4", id + ":5")));
        return apk;
    }

    @Test
    public void textBannerAsksDownloadsAndInstalls() {
        // b-dow is a text banner whose click asks through a dialog before downloading.
        TextBannerView banner = new TextBannerView(activity, ad(1, "b-dow"));
        banner.build();
        activity.setContentView(banner);

        banner.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining only sends report 3; nothing is downloaded or started.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Idle.until(() -> Idle.reports(server).contains("b-dow:3"));

        banner.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Accepting runs the whole download and install; the file takes the URL's last path
        // segment as its name.
        assertEquals("game.apk", installs("b-dow").getName());

        // while a download runs, another click only says so
        AdUtils.activeDownloads.put("game.apk", server.base() + "/adbanner/apk/game.apk");
        // With the URL already in activeDownloads, accepting shows a Downloading toast instead of
        // fetching again.
        banner.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Idle.until(() -> "Downloading".equals(ShadowToast.getTextOfLatestToast()));
        // Still one apk hit, the first download's, and no new activity.
        assertEquals(1, server.hits("/adbanner/apk/").size());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // activeDownloads is static, so the entry put there above is removed before any other test
        // runs.
        AdUtils.activeDownloads.clear();
    }

    @Test
    public void imageBannerAndInterstitialOfferTheDownload() {
        BannerView banner = new BannerView(activity, ad(1, "b-apk"));
        banner.build();
        activity.setContentView(banner);
        // Makes the window visible as on a device before the click that shows the offer.
        Idle.windowShown(activity);
        banner.performClick();
        // The click adds the download offer as the banner's second child.
        AdDownloadView offer = (AdDownloadView) banner.getChildAt(1);
        assertEquals("Free Download", offer.downloadButton.getText().toString());
        offer.downloadButton.performClick();
        assertEquals("tool.apk", installs("b-apk").getName());
        // Waits until the offer's button can be clicked again after its download.
        Idle.until(() -> offer.downloadButton.isClickable());

        AdSpotView spot = new AdSpotView(activity, ad(2, "i-dow"));
        activity.setContentView(spot);
        // The interstitial spot, kind 2, downloads on a plain click, with no dialog or offer view.
        spot.performClick();
        assertEquals("news.apk", installs("i-dow").getName());
    }

    @Test
    public void downloadUrlWithoutExtensionIsStillOffered() {
        AdInfo ad = new AdInfo();
        ad.setTitle("b-noext");
        String url = server.base() + "/adbanner/apk/game"; // the last dot is in the host
        // With no extension, the last path segment is used as the file name as it stands.
        assertEquals("game", new AdDownloadView(activity, ad, url).fileName);
        // The download dialog is still shown for such a URL.
        new DownloadDialog(activity, ad, url).show();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** How many of this process's open files are this file. */
    private static long openHandles(File file) throws Exception {
        // Canonical form, because the /proc/self/fd links point at resolved absolute paths.
        String path = file.getCanonicalPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.filter(fd -> {
                try {
                    // Each fd entry is a symlink to what it has open; an entry that closes during
                    // the scan or cannot be read counts as no match.
                    return Files.readSymbolicLink(fd).toString().equals(path);
                } catch (Exception e) {
                    return false;
                }
            }).count();
        }
    }

    @Test
    public void managerListsAnInterruptedDownloadAndResumesIt() throws Exception {
        // Read once in full so the resumed file can be compared byte for byte; this is the first
        // hit on /adbanner/apk/, which makes the resumed request hit index 1.
        String url = server.base() + "/adbanner/apk/chess.apk";
        byte[] whole;
        try (InputStream in = new URL(url).openStream()) {
            whole = in.readAllBytes();
        }
        File part = AdUtils.getDownloadFile(activity, "chess.apk");
        // Writes only the first 5000 bytes, as a download cut off partway would leave them.
        Files.write(part.toPath(), Arrays.copyOf(whole, 5000));
        // Fields joined by '#': file name, URL, 5000 bytes done, 20000 in total, and r-chess, the
        // id the resumed download reports under.
        activity.getSharedPreferences("downloadinfo", 0).edit()
                .putString(url, "chess.apk#" + url + "#5000#20000#r-chess").commit();

        // The DOWNLOADMNG action opens AdSpotActivity as the download manager list.
        AdSpotActivity manager = Robolectric.buildActivity(AdSpotActivity.class,
                new Intent("DOWNLOADMNG")).setup().get();
        ExpandableListView list = manager.listView;
        list.expandGroup(0);
        // The list fills in the background; the interrupted entry's APKNAME shows with a STOP!
        // prefix.
        Idle.until(() -> ((Map) list.getExpandableListAdapter().getChild(0, 0)).get("APKNAME").equals("STOP! chess.apk"));
        assertEquals(0, openHandles(part)); // the list's refresh closes what it reads
        View row = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        // Views 303, 304 and 306 of the row hold the URL, the bytes done and a progress bar at
        // 5000.
        assertEquals(url, ((TextView) row.findViewById(303)).getText().toString());
        assertEquals("5000", ((TextView) row.findViewById(304)).getText().toString());
        assertEquals(5000, ((ProgressBar) row.findViewById(306)).getProgress());

        // long press on the row, then "download again" in its menu
        list.getOnItemLongClickListener().onItemLongClick(list, row, 1, 0);
        // Builds the context menu the long press would show, so that its first item can be run
        // directly.
        ContextMenuBuilder menu = new ContextMenuBuilder(manager);
        list.createContextMenu(menu);
        assertEquals("Download Again", menu.getItem(0).getTitle().toString());
        menu.performItemAction(menu.getItem(0), 0);

        Idle.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("INSTALL_RUN", shadowOf(activity).getNextStartedActivity().getAction());
        assertArrayEquals(whole, Files.readAllBytes(part.toPath()));
        // The resumed request asks only for the rest of the file, from byte 5000 on.
        assertEquals("bytes=5000-", server.hits("/adbanner/apk/").get(1).headers.get("range"));
        Idle.until(() -> Idle.reports(server).contains("r-chess:4"));
        // Once finished, the download drops out of the manager's list.
        Idle.until(() -> list.getExpandableListAdapter().getChildrenCount(0) == 0);
    }
}
