/*
 * Checks AdLoader's ad fetch and click-log URL against a local StandInServer. fetch runs fetchAds
 * on a new thread and blocks on a FutureTask for the list. The cases are two ads for a known
 * space, an empty list for an unknown space or a stopped server, and an IllegalArgumentException
 * for an empty id. The click-log test opens the built URL on the server and decodes its Base64
 * extra parameter.
 */
package com.ad.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AdLoaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = new StandInServer(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private List fetch(String space, String appId) throws Exception {
        // fetchAds runs on its own thread; task.get waits for it and rethrows any failure wrapped
        // in an ExecutionException.
        FutureTask<List> task = new FutureTask<>(
                () -> AdLoader.fetchAds(app, new AdRequestInfo(space, appId), space, appId));
        new Thread(task).start();
        return task.get();
    }

    @Test
    public void fetchAdsGivesTheAdspacesAds() throws Exception {
        List ads = fetch("space-1", "app-1");
        assertEquals(2, ads.size());
        Ad ad = (Ad) ads.get(0);
        assertEquals("Green tea", ad.getTitle());
        assertEquals("Fresh leaves every week", ad.getDescription());
        assertEquals(server.base() + "/adrequest/land/1", ad.getClickUrl());
        assertEquals(ImageKind.IMAGE, ad.getKind());
        // An ad without a phone number gives an empty string, not null.
        assertEquals("", ad.getPhone());
        assertEquals(server.base() + "/adrequest/clk?ad=1", ad.getBaseUrl());
        assertEquals(server.base() + "/adrequest/img/1.png", ad.getPictureUrl());
        assertEquals(ImageKind.TEXT, ((Ad) ads.get(1)).getKind());
        // The request to the ad endpoint carries the app id as appid.
        assertEquals("app-1", server.hits("/cpro/ui/mads.php").get(0).param("appid"));

        // An unknown space and a server that no longer answers both give an empty list, not an
        // exception.
        assertTrue(fetch("space-9", "app-1").isEmpty());
        server.stop();
        assertTrue(fetch("space-1", "app-1").isEmpty());
        for (String[] ids : new String[][] {{"", "app-1"}, {"space-1", ""}}) {
            try {
                // Called on the test thread, since the failing check comes before any network
                // call.
                AdLoader.fetchAds(app, new AdRequestInfo(ids[0], ids[1]), ids[0], ids[1]);
                fail("no IllegalArgumentException");
            } catch (IllegalArgumentException expected) {
                // the ids are checked first
            }
        }
    }

    @Test
    public void clickLogCarriesCountsAndKind() throws Exception {
        Ad ad = (Ad) fetch("space-2", "app-1").get(0);
        assertEquals("555-0100", ad.getPhone());
        // The four counts 3, 10, 2 and 5 are encoded into the URL's extra parameter.
        String url = AdLoader.buildClickLogUrl(ad, 3, 10, 2, 5);
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());

        String extra = server.hits("/adrequest/clk").get(0).param("extra");
        // The extra parameter is URL-safe Base64; decoded, it is the encoded counts, a comma, then
        // the device info.
        assertEquals("000030000f000023," + AdUtil.getDeviceInfo(),
                new String(Base64.decode(extra, Base64.URL_SAFE), "UTF-8"));
        try {
            AdLoader.buildClickLogUrl(ad, 0, 10, 2, 5);
            fail("no IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
            // an ad that was never shown cannot be clicked
        }
    }
}
