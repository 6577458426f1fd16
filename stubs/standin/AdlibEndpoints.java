package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

/**
 * STAND-IN, not the real ad server: the endpoints of com.ads.adlib_android. GetAd2 reads the form
 * (the key token, the device fields) and answers a head by slot ("adtype"); the body files it
 * names are XML with Base64 PNG images; then the landing pages, the feed hits, the APK files and
 * the install reports, each recorded for the tests.
 */
final class AdlibEndpoints {

    static final String HEAD = "/AdShowService.asmx/GetAd2";
    static final String BODY = "/adlib/body/";

    /** The inventory by slot: {slot, ad id, type, colour, package of a download ad}; slot 3 answers a server message. */
    private static final Object[][] ADS = {
        {"1", 101, "img", 0xd03030, ""},
        {"2", 201, "def", 0x30a050, ""},
        {"4", 401, "img", 0x3050d0, "com.example.adgame"},
    };

    static void register(StandInServer s) {
        s.route(HEAD, r -> head(s, r));
        s.route(BODY, r -> body(s, r));
        s.route("/adlib/page/", r -> page(s, r));
        s.route("/adlib/feed", AdlibEndpoints::feedOrInstall);
        s.route("/adlib/install", AdlibEndpoints::feedOrInstall);
        s.route("/adlib/apk/", AdlibEndpoints::apk);
        System.setProperty("adlib.server", s.base() + HEAD);
    }

    private static Response head(StandInServer s, Request r) {
        String key = r.param("key");
        if (key == null || !key.matches("[0-9a-f]{48}") || r.param("cid") == null || r.param("model") == null) {
            return Response.error(400);
        }
        // the next position after the one the client last showed
        int position = decodeKey(key)[0] + 1;
        String slot = r.param("adtype");
        if ("3".equals(slot)) {
            return head(-2, position, "", "Please update the app to see ads", "");
        }
        Object[] ad = ad(slot, null);
        return ad == null ? head(-1, position, "", "no ad for slot " + slot, "")
                : head((Integer) ad[1], position, (String) ad[2], "", s.base() + BODY + "b" + ad[1] + ".xml");
    }

    private static Response head(int adId, int position, String type, String message, String url) {
        return xml("<ad><adid>" + adId + "</adid><position>" + position + "</position><type>" + type
                + "</type><message>" + message + "</message><url>" + url + "</url></ad>");
    }

    /** The bodies of ad N, file bN.xml: an image with its description and a text, or a text alone. */
    private static Response body(StandInServer s, Request r) {
        Object[] ad = ad(null, r.path.substring(BODY.length()).replace(".xml", "").replace("b", ""));
        if (ad == null) return Response.error(404);
        String pkg = (String) ad[4];
        String links = "<clickurl>" + s.base() + "/adlib/page/" + ad[1] + "</clickurl><feeuri>" + s.base()
                + "/adlib/feed?flag=f" + ad[1] + "&amp;cid=&amp;sdk=&amp;model=&amp;actionflag=&amp;key=</feeuri>"
                + (pkg.isEmpty() ? "" : "<pkgname>" + pkg + "</pkgname><downloaduri>" + s.base() + "/adlib/apk/" + pkg
                + ".apk</downloaduri><pkguri>" + s.base() + "/adlib/install?adid=" + ad[1] + "&amp;pkg=" + pkg + "</pkguri>");
        String text = "<body><id>2</id><type>TEXT</type><width>%d</width><text>Ad " + ad[1]
                + ": tap to open</text><size>14</size>" + links + "</body>";
        String bodies = !ad[2].equals("img") ? String.format(text, 100)
                : "<body><id>1</id><type>IMG</type><width>60</width><desc>Ad " + ad[1] + "</desc><data>"
                + Base64.getEncoder().encodeToString(StandInServer.image("png", (Integer) ad[3], 96, 48))
                + "</data>" + links + "</body>" + String.format(text, 40);
        return xml("<bodies>" + bodies + "</bodies>");
    }

    /** The landing page of an ad, linking its APK for a download ad. */
    private static Response page(StandInServer s, Request r) {
        Object[] ad = ad(null, r.path.substring("/adlib/page/".length()));
        if (ad == null) return Response.error(404);
        String pkg = (String) ad[4];
        return Response.text("text/html; charset=utf-8", "<html><body><h1>Ad " + ad[1] + "</h1>"
                + (pkg.isEmpty() ? "" : "<a href=\"" + s.base() + "/adlib/apk/" + pkg + ".apk\">Download</a>")
                + "</body></html>");
    }

    /** A feed hit needs its flag and a key; an install report its ad and package. Both are recorded. */
    private static Response feedOrInstall(Request r) {
        boolean feed = r.path.startsWith("/adlib/feed");
        boolean ok = feed ? r.param("flag") != null && r.param("key") != null && r.param("key").matches("[0-9a-f]{48}")
                : ad(null, r.param("adid")) != null && r.param("pkg") != null;
        return ok ? Response.text("text/plain", "ok") : Response.error(400);
    }

    /** The APK of a download ad's package: a few KB of bytes, sent with their Content-Length. */
    private static Response apk(Request r) {
        String pkg = r.path.substring("/adlib/apk/".length()).replace(".apk", "");
        for (Object[] ad : ADS) {
            if (!pkg.isEmpty() && pkg.equals(ad[4])) {
                byte[] apk = ("PK fake APK of " + pkg + "\n").repeat(200).getBytes(StandardCharsets.UTF_8);
                return new Response(200, "application/vnd.android.package-archive", apk);
            }
        }
        return Response.error(404);
    }

    /** The ad of a slot, or of an id. */
    private static Object[] ad(String slot, String id) {
        for (Object[] ad : ADS) {
            if (ad[0].equals(slot) || String.valueOf(ad[1]).equals(id)) return ad;
        }
        return null;
    }

    private static Response xml(String xml) {
        return Response.text("text/xml; charset=utf-8", xml);
    }

    /** The plain words of the key: undoes the mask and the one-bit left rotation; [0] is the position, [1] the app id. */
    static int[] decodeKey(String key) {
        int[] w = new int[6];
        for (int i = 0; i < 6; i++) w[i] = (int) Long.parseLong(key.substring(8 * i, 8 * i + 8), 16);
        for (int i = 0; i < 5; i++) w[i] ^= w[5] ^ 0x6ac327d3;
        int[] plain = new int[6];
        for (int i = 0; i < 6; i++) plain[i] = (w[i] >>> 1) | (w[(i + 5) % 6] << 31);
        return plain;
    }
}
