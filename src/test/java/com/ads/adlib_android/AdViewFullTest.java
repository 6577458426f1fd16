/*
 * Covers AdViewFull, the full-screen ad list, with the install tracking around it. InstallSoftDao
 * records the package of a clicked download ad, ApkDownloadTask fetches the apk and starts the
 * installer, a PACKAGE_ADDED broadcast marks the package installed, and the list reports installed
 * packages to the server, after which their records are removed. showList sets AdConfig.appType to
 * pick the loader's answer and waits for the progress dialog to close. Other tests cover
 * AdHttpClient's post helpers with a large body and a throwing listener, a missing apk and a
 * database that cannot open.
 */
package com.ads.adlib_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewFullTest {

    private static final String PKG = "com.example.adgame";
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private InstallSoftDao dao;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
        while (AdQueue.dequeue() != null) {
            // empty the queue left by another test
        }
        AdConfig.adDir = null;
        // A fresh DAO on the app's install database; its records last across the steps of a test.
        dao = new InstallSoftDao(app);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most about ten seconds, draining the main looper on each round so posted results are
        // handled.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Shows the full-screen list of the slot's ads and waits for the loader's answer. */
    private AdViewFull showList(int slot) throws InterruptedException {
        // appType chooses which answer the loader gets for the list.
        AdConfig.appType = (byte) slot;
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AdViewFull full = new AdViewFull(host);
        host.setContentView(full);
        // The progress dialog closes once the loader has answered.
        await(() -> !full.progressDialog.isShowing());
        return full;
    }

    @Test
    public void downloadAdClickOpensBrowserAndTheApkInstallIsRecorded() throws Exception {
        AdViewFull full = showList(4);
        AdLayout row = (AdLayout) full.adListView.getAdapter().getView(0, null, full.adListView);
        // Clicking the row's first child opens AdBrowseActivity through the application and
        // records the package, which findNotRequestedSoft leaves out until it is installed.
        row.getChildAt(0).performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(AdBrowseActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(server.base() + "/adlib/page/401", open.getStringExtra("url"));
        assertEquals(401, open.getIntExtra("adid", -1));
        assertTrue(open.getStringExtra("feeuri").contains("flag=f401"));
        assertTrue(dao.existsByPkgName(PKG));
        assertNull(dao.findNotRequestedSoft());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdBrowseActivity browser = Robolectric.buildActivity(AdBrowseActivity.class, open).setup().get();
        String apk = server.base() + "/adlib/apk/" + PKG + ".apk";
        // Plays the WebView's download callback with the apk MIME type.
        shadowOf(browser.webView).getDownloadListener().onDownloadStart(apk, "", "", "application/vnd.android.package-archive", 0);
        // The URL counts as downloading right after the start, until the task ends.
        assertTrue(ApkDownloadTask.isDownloading(apk));
        await(() -> !ApkDownloadTask.isDownloading(apk));

        // The apk is saved under lsense/ in external storage, named after its package.
        File file = new File(Environment.getExternalStorageDirectory(), "lsense/" + PKG + ".apk");
        assertEquals(1, server.hits("/adlib/apk/").size());
        assertTrue(file.length() > 1000);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getAllNotifications().get(0);
        // A completion notification is posted and the installer is started on the saved file.
        assertEquals("下载完成,点击开始安装", shadowOf(done).getContentText().toString());
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.fromFile(file), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The package-added broadcast marks the record installed, which makes it the one waiting
        // to be reported.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PKG, dao.findNotRequestedSoft().getPkgName());
    }

    @Test
    public void listShowsTheAdsThenReportsInstallsAndToastsOnFailure() throws Exception {
        AdHead head = new AdHead();
        head.adId = 401;
        AdBody body = new AdBody();
        body.pkgName = PKG;
        body.pkgUri = server.base() + "/adlib/install?adid=401&pkg=" + PKG;
        // Saves and marks installed a record that has not been reported, so the list will report
        // it.
        dao.saveInstallRecord(body, head);
        dao.markInstalled(dao.findByPackageName(PKG));

        AdViewFull full = showList(1);
        assertEquals(View.VISIBLE, full.adListView.getVisibility());
        assertEquals(1, full.ads.size());
        assertEquals(View.VISIBLE, full.footerView.getVisibility());
        assertTrue(full.adListView.getAdapter().getView(0, null, full.adListView) instanceof AdLayout);

        // The list posts the report to pkgUri, then the record is removed.
        await(() -> dao.findNotRequestedSoft() == null);
        StandInServer.Request report = server.hits("/adlib/install").get(0);
        assertEquals(PKG, report.param("pkg"));
        // The report is a form POST whose body starts with cid=.
        assertTrue(report.bodyText().startsWith("cid="));
        assertNull(dao.findByPackageName(PKG));

        server.stop();
        // With the server stopped, the list shows a failure toast and hides its list view.
        AdViewFull failed = showList(1);
        assertEquals("请求失败,请稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, failed.adListView.getVisibility());
    }

    @Test
    public void postsHandBackTheWholeAnswerAndReportAFailedListener() throws Exception {
        // 60000 bytes, to check that the whole answer is read and not only its first part.
        byte[] big = "0123456789".repeat(6000).getBytes();
        server.route("/adlib/big", r -> new StandInServer.Response(200, "text/plain", big));
        String url = server.base() + "/adlib/big";
        assertEquals(big.length, AdSdkUtils.streamToString(AdHttpClient.post(url, "a=1")).length());
        HashMap ids = new HashMap();
        // A null listener is accepted and the full body still comes back.
        assertEquals(big.length, AdSdkUtils.streamToString(AdHttpClient.postWithListener(url, "a=1", ids, null)).length());
        boolean[] failed = {false};
        AdHttpClient.postWithListener(url, "a=1", ids, new PostDataListener() {
            public void onPostSuccess(String pkgName, String adId, String downloadUri) {
                throw new NullPointerException(); // an error with no message
            }

            public void onPostFailed() {
                failed[0] = true;
            }
        });
        // The exception from onPostSuccess is caught and becomes an onPostFailed call before
        // postWithListener returns.
        assertTrue(failed[0]);
    }

    @Test
    public void aMissingApkIsAFailedDownloadAndAClosedDatabaseNoCrash() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String apk = server.base() + "/adlib/apk/none.apk";
        // none.apk is not served, so the task fails.
        new ApkDownloadTask(app, apk).execute(apk);
        await(() -> !ApkDownloadTask.isDownloading(apk));
        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        // A failed download starts no installer.
        assertNull(shadowOf(app).getNextStartedActivity());

        assertTrue(app.getDatabasePath("installsofts.db").mkdirs()); // the database cannot open
        AdBody body = new AdBody();
        body.pkgName = PKG;
        // The save fails without throwing, and the lookup then returns null.
        dao.saveInstallRecord(body, new AdHead());
        assertNull(dao.findByPackageName(PKG));
    }
}
