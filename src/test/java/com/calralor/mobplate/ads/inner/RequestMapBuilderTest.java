/*
 * Checks the map that RequestMapBuilder.buildRequestMap assembles from an AdRequest and an
 * AdRequestContext, and the encrypted secu field that addSecuField adds to it. setUp gives
 * AdDeviceUtils the display metrics of a started AdActivity, so the u_w and u_h entries can be
 * positive. It also clears the log, so logged() sees only the current test's output. The tests
 * cover the banner and interstitial formats and the null results, each with a logged message, when
 * the size, the slot name or an active network is missing. They also decrypt secu with a key taken
 * from the map's ip entry.
 */
package com.calralor.mobplate.ads.inner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.calralor.mobplate.ads.AdActivity;
import com.calralor.mobplate.ads.AdRequest;
import com.calralor.mobplate.ads.AdSize;
import com.calralor.mobplate.ads.InterstitialAd;

import java.util.Collections;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RequestMapBuilderTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AdDeviceUtils.initDisplayMetrics(Robolectric.buildActivity(AdActivity.class).setup().get());
        ShadowLog.clear();
    }

    /**
     * Wraps the arguments in an AdRequestContext. An InterstitialAd passed as adView selects the
     * interstitial format, and size may be null to reach the missing-size path.
     */
    private AdRequestContext slot(Object adView, AdSize size, String slotName, AdTargetingSettings targeting) {
        return new AdRequestContext(app, adView, size, slotName, targeting);
    }

    private boolean logged(String msg) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobplateAds")) {
            if (item.msg.equals(msg)) return true;
        }
        return false;
    }

    @Test
    public void bannerMapCarriesSlotDeviceAndTargetingOnce() {
        AdTargetingSettings targeting = new AdTargetingSettings();
        targeting.setPrl(120);
        targeting.setPit("banner");
        targeting.setAoiNofill(true);
        AdRequest request = new AdRequest(Collections.<String, Object>singletonMap("kw", "games"));
        // preqs is a static counter. The map carries the value read before the call, and the build
        // raises it by one: with 3 in the map, getPreqs() then returns 4.
        int sent = AdTargetingSettings.getPreqs();

        Map map = RequestMapBuilder.buildRequestMap(request, slot(null, new AdSize(320, 50), "slot-1", targeting));

        assertEquals("320x50_mb", map.get("format"));
        assertEquals("slot-1", map.get("slotname"));
        assertEquals("games", map.get("kw"));
        assertEquals("android", map.get("platform"));
        assertEquals("com.selrorio", map.get("msid"));
        // isu is checked only by its length of 32 characters.
        assertEquals(32, ((String) map.get("isu")).length());
        assertTrue((Integer) map.get("u_w") > 0 && (Integer) map.get("u_h") > 0);
        // prl was set as the int 120 but comes back as a Long, so the expected value needs the
        // long literal; aoi_nofill comes back as the string "true", not a Boolean.
        assertEquals(120L, map.get("prl"));
        assertEquals("banner", map.get("pit"));
        assertEquals("true", map.get("aoi_nofill"));
        assertEquals(sent, map.get("preqs"));
        assertEquals(sent + 1, AdTargetingSettings.getPreqs());

        // A second build with the same settings object leaves out prl, pit and aoi_nofill, so
        // those targeting values go out on one request only.
        Map next = RequestMapBuilder.buildRequestMap(request, slot(null, new AdSize(320, 50), "slot-1", targeting));
        assertFalse(next.containsKey("prl") || next.containsKey("pit") || next.containsKey("aoi_nofill"));
    }

    @Test
    public void interstitialAndMissingParts() {
        AdTargetingSettings targeting = new AdTargetingSettings();
        // With no size, an InterstitialAd as the ad view still yields a map, with format
        // interstitial_mb.
        Map map = RequestMapBuilder.buildRequestMap(new AdRequest(), slot(new InterstitialAd(), null, "slot-2", targeting));
        assertEquals("interstitial_mb", map.get("format"));

        // Neither an interstitial nor a size gives null and message 18; a null slot name gives
        // null and message 19.
        assertNull(RequestMapBuilder.buildRequestMap(new AdRequest(), slot(null, null, "slot-2", targeting)));
        assertTrue(logged(AdMessages.getMessage(18)));
        assertNull(RequestMapBuilder.buildRequestMap(new AdRequest(), slot(null, new AdSize(320, 50), null, targeting)));
        assertTrue(logged(AdMessages.getMessage(19)));

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the build returns null and logs message 24 even though the size
        // and slot name are present.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(RequestMapBuilder.buildRequestMap(new AdRequest(), slot(null, new AdSize(320, 50), "slot-2", targeting)));
        assertTrue(logged(AdMessages.getMessage(24)));
    }

    @Test
    public void secuDecryptsWithTheIpKey() throws Exception {
        // An IPv4 address, a scoped IPv6 address whose 35 characters are longer than the 24-byte
        // key, and null.
        String[] ips = {"10.0.0.7", "fe80:0:0:0:a00:27ff:fe4e:66a1%wlan0", null};
        for (String ip : ips) {
            Map map = RequestMapBuilder.buildRequestMap(new AdRequest(),
                    slot(null, new AdSize(320, 50), "slot-3", new AdTargetingSettings()));
            // The ip entry is put in by hand after the build, because addSecuField derives its key
            // from it.
            map.put("ip", ip);
            assertTrue(RequestMapBuilder.addSecuField(map));

            byte[] key = new byte[24];
            byte[] ipBytes = ip == null ? new byte[0] : ip.getBytes();
            System.arraycopy(ipBytes, 0, key, 0, Math.min(24, ipBytes.length));
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key)));
            // secu is Base64 text of DESede/ECB/PKCS5Padding ciphertext. Its plaintext is a JSON
            // object that repeats slotname, platform, isu and msid from the plain map.
            JSONObject json = new JSONObject(new String(
                    cipher.doFinal(Base64.decode((String) map.get("secu"), Base64.DEFAULT))));
            assertEquals("slot-3", json.getString("slotname"));
            assertEquals("android", json.getString("platform"));
            assertEquals(map.get("isu"), json.getString("isu"));
            assertEquals("com.selrorio", json.getString("msid"));
        }
    }
}
