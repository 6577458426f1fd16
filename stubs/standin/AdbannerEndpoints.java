/*
 * Local HTTP routes answering the adbanner library's requests, registered on a server whose base
 * URL is published in the adbanner.server property. Ads are handed out in turn for each device and
 * kind, keyed by uuid, while points are kept per uuid after an md5 check of the q parameter. The
 * routes also serve solid-colour pictures, an HTML wall page, and APK bytes that honour a
 * "bytes=N-" Range header.
 */
package standin;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

/**
 * STAND-IN, not the real servers: the endpoints of cn.ralrinor.adbanner, that is the ad fetch
 * ({@code /adif/ad}), the event reports ({@code /adif/r}), the ads' pictures, landing pages and
 * APKs, the app wall page ({@code /appwall/list.do}) and its points API ({@code /adif/s/get|add|sub}).
 */
final class AdbannerEndpoints {

    /** The apps the server knows: id and secret (the library's test mode uses these). */
    static final Map<String, String> APPS = Map.of("debug00001", "debugdebug");

    /** Banner ads (kind 1) and interstitials (kind 2), served in turn to each device: type, id, click. */
    static final String[][] BANNERS = {
        {"1", "b-web", "web:/adbanner/page/b-web", "0"},
        {"2", "b-tel", "tel:10086", "1"},
        {"1", "b-dow", "dow:/adbanner/apk/game.apk", "3"},
        {"2", "b-apk", "dow:/adbanner/apk/tool.apk", "2"},
        {"1", "b-scr", "scr:/adbanner/page/b-scr", "0"},
        {"2", "b-wal", "wal:/adbanner/page/b-wal", "0"},
    };
    static final String[][] SPOTS = {
        {"3", "i-web", "web:/adbanner/page/i-web", "0"},
        {"3", "i-dow", "dow:/adbanner/apk/news.apk", "0"},
    };

    /** The wall's apps: ext, adId, rsd, apk, points, reward flag. */
    static final String[][] WALL = {
        {"w-chess", "41", "r-chess", "/adbanner/apk/chess.apk", "20", "1"},
        {"w-maps", "42", "r-maps", "/adbanner/apk/maps.apk", "0", "0"},
    };

    /** Solid pictures by name: colour, width, height. */
    static final Map<String, int[]> PICTURES = Map.of(
            "icon", new int[] {0xD32F2F, 48, 48},
            "right", new int[] {0x388E3C, 48, 48},
            "bg", new int[] {0x455A64, 32, 48},
            "image", new int[] {0x1976D2, 320, 50},
            "spot", new int[] {0x6A1B9A, 300, 400});

    static final int APK_SIZE = 20000;

    private final String base;
    private final Map<String, Integer> turns = new ConcurrentHashMap<>();
    private final Map<String, Long> points = new ConcurrentHashMap<>();

    private AdbannerEndpoints(String base) {
        this.base = base;
    }

    static void register(StandInServer s) {
        AdbannerEndpoints e = new AdbannerEndpoints(s.base());
        s.route("/adif/ad", e::ad);
        s.route("/adif/r", r -> json(APPS.containsKey(r.param("app")) && String.valueOf(r.param("e")).matches("\\d+") ? "0" : "1", ""));
        s.route("/adif/s/", e::points);
        s.route("/appwall/list.do", e::wall);
        s.route("/adbanner/img/", e::picture);
        s.route("/adbanner/page/", r -> Response.text("text/html",
                "<html><body><h3>" + r.path.substring(15) + "</h3><p>The advertiser's page.</p></body></html>"));
        s.route("/adbanner/apk/", AdbannerEndpoints::apk);
        System.setProperty("adbanner.server", s.base());
    }

    /** The next ad of the asked kind for this device, or 404 for an unknown app or kind. */
    private Response ad(Request r) {
        String kind = r.param("kind");
        String[][] inventory = "1".equals(kind) ? BANNERS : "2".equals(kind) ? SPOTS : null;
        if (inventory == null || !APPS.containsKey(r.param("app"))) return Response.error(404);
        int turn = turns.merge(r.param("uuid") + "/" + kind, 1, Integer::sum) - 1;
        String[] ad = inventory[turn % inventory.length];
        String click = ad[2].substring(0, 4) + (ad[2].charAt(4) == '/' ? base : "") + ad[2].substring(4);
        StringBuilder json = new StringBuilder("{\"adType\":\"" + ad[0] + "\",\"title\":\"" + ad[1]
                + "\",\"imageUrl\":\"" + click + "\",\"anim\":\"" + ad[3] + "\"");
        if (ad[0].equals("1")) {
            json.append(",\"text\":\"Ad ").append(ad[1]).append("\",\"extraText\":\" - tap to see\",\"targetUrl\":\"1\"")
                    .append(",\"iconUrl\":\"").append(base).append("/adbanner/img/icon.png\",\"rightUrl\":\"")
                    .append(base).append("/adbanner/img/right.png\",\"bgUrl\":\"").append(base).append("/adbanner/img/bg.png\"");
        } else if (ad[0].equals("2")) {
            json.append(",\"text\":\"Ad ").append(ad[1]).append("\",\"imgUrl\":\"").append(base).append("/adbanner/img/image.png\"");
        } else {
            json.append(",\"bgUrl\":\"").append(base).append("/adbanner/img/spot.png\"");
        }
        return Response.text("application/json", json.append("}").toString());
    }

    /** q = uuid(32) hash(32) appId ts(13) [cent]; the hash is md5(uuid + appId + secret + ts). */
    private Response points(Request r) {
        String q = r.param("q");
        if (q == null || q.length() < 64) return json("1", "");
        String uuid = q.substring(0, 32);
        String rest = q.substring(64);
        for (Map.Entry<String, String> app : APPS.entrySet()) {
            if (!rest.startsWith(app.getKey()) || rest.length() < app.getKey().length() + 13) continue;
            String ts = rest.substring(app.getKey().length(), app.getKey().length() + 13);
            String cent = rest.substring(app.getKey().length() + 13);
            if (!md5(uuid + app.getKey() + app.getValue() + ts).equals(q.substring(32, 64))) return json("2", "");
            String op = r.path.substring("/adif/s/".length());
            long have = points.getOrDefault(uuid, 0L);
            if (op.equals("get")) return json("0", String.valueOf(have));
            if (!cent.matches("\\d+")) return json("1", "");
            long change = Long.parseLong(cent);
            if (op.equals("add")) have += change;
            else if (op.equals("sub") && change <= have) have -= change;
            else return json("3", String.valueOf(have));
            points.put(uuid, have);
            return json("0", String.valueOf(have));
        }
        return json("1", "");
    }

    /** The wall page for a known app: its apps, each with a button calling the page's bridge "adwall". */
    private Response wall(Request r) {
        if (!APPS.containsKey(r.param("pid")) || r.param("uuid") == null) return Response.error(404);
        StringBuilder html = new StringBuilder("<html><body><h3>App wall</h3><p>Points: <span id=\"p\"></span></p><ul>");
        for (String[] app : WALL) {
            List<String> args = Arrays.asList(app[0], app[1], app[2], base + app[3], app[4], app[5]);
            html.append("<li>").append(app[0]).append(" <button onclick=\"adwall.downloadApk('")
                    .append(String.join("','", args)).append("')\">Install (+").append(app[4]).append(")</button></li>");
        }
        html.append("</ul><script>document.getElementById('p').innerText = adwall.fetchServerValue();</script></body></html>");
        return Response.text("text/html", html.toString());
    }

    private Response picture(Request r) {
        int[] p = PICTURES.get(r.path.substring("/adbanner/img/".length()).replace(".png", ""));
        return p == null ? Response.error(404) : new Response(200, "image/png", StandInServer.image("png", p[0], p[1], p[2]));
    }

    /** An APK's bytes (not a real package), from the offset a "Range: bytes=N-" asks for. */
    private static Response apk(Request r) {
        if (!r.path.endsWith(".apk")) return Response.error(404);
        byte[] body = new byte[APK_SIZE];
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 7 + r.path.length());
        String range = r.headers.get("range");
        if (range == null || !range.matches("bytes=\\d+-")) return new Response(200, "application/vnd.android.package-archive", body);
        int from = Integer.parseInt(range.substring(6, range.length() - 1));
        return new Response(206, "application/vnd.android.package-archive", Arrays.copyOfRange(body, Math.min(from, body.length), body.length));
    }

    private static Response json(String code, String value) {
        return Response.text("application/json", "{\"c\":\"" + code + "\",\"s\":\"" + value + "\"}");
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
