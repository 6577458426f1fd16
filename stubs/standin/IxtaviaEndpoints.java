package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN, not the real server: the ad endpoints of com.ixtavia.android.ads. {@code connect.do}
 * and {@code androidSDKTest.do} take {@code ?json={...}} and act on its actionId: 2 hands out the
 * next ad of the publisher key's inventory with pictures sized for the screen, 3 (click), 4 (call,
 * with the dialog key) and 5 (impression) are reports. The pictures the ads name are served
 * under /ixtavia/img/, their landing pages under /ixtavia/landing/.
 */
public final class IxtaviaEndpoints {

    private static final String ADS = "/engine/android/";
    /** The ads of each publisher key; the test endpoint hands the demo ads to any key. */
    private static final Map<String, int[]> PUBLISHERS = Map.of(
            "ixtavia-demo", new int[] {101, 102},
            "ixtavia-call", new int[] {103});
    private static final int[] TEST_ADS = {101, 102, 103};
    private static final Pattern PICTURE = Pattern.compile("-(\\d+)x(\\d+)-([0-9a-fA-F]{6})\\.png$");

    private final StandInServer server;
    private final Map<String, Integer> served = new HashMap<>();

    private IxtaviaEndpoints(StandInServer server) {
        this.server = server;
    }

    static void register(StandInServer s) {
        IxtaviaEndpoints e = new IxtaviaEndpoints(s);
        s.route(ADS, e::handle);
        s.route("/ixtavia/img/", e::picture);
        s.route("/ixtavia/landing/", r -> StandInServer.Response.text("text/html",
                "<html><body>Landing page of ad " + r.path.substring("/ixtavia/landing/".length()) + "</body></html>"));
        System.setProperty("ixtavia.server", s.base());
    }

    /** The field of each recorded ixtavia request with this actionId, in the order they came. */
    public static List<String> reported(StandInServer s, int actionId, String name) {
        List<String> found = new ArrayList<>();
        for (StandInServer.Request r : s.hits(ADS)) {
            String json = r.param("json");
            if (json != null && String.valueOf(actionId).equals(field(json, "actionId"))) found.add(field(json, name));
        }
        return found;
    }

    private StandInServer.Response handle(StandInServer.Request r) {
        String json = r.param("json");
        // a space left in the query splits the request line, which an HTTP server refuses
        if (json == null || r.query.contains(" ")) return StandInServer.Response.error(400);
        String action = String.valueOf(field(json, "actionId"));
        String key = field(json, "key");
        boolean known;
        switch (action) {
            case "2":
                return StandInServer.Response.text("application/json",
                        nextAd(key, field(json, "size"), r.path.endsWith("androidSDKTest.do")));
            case "3":
            case "5":
                known = ad(parseInt(field(json, "bidId")), "2") != null;
                break;
            case "4":
                String ad = ad(parseInt(field(json, "bidId")), "2");
                known = ad != null && ad.contains("\"ppcallDialog\":{\"key\":\"" + key + "\"");
                break;
            default:
                known = false;
        }
        return StandInServer.Response.text("application/json", "{\"result\":" + (known ? 0 : 1) + "}");
    }

    /** A JSON array with the key's next ad in turn, or none for a key without ads. */
    private synchronized String nextAd(String key, String size, boolean test) {
        int[] ids = test && key != null && !key.isEmpty() ? TEST_ADS : PUBLISHERS.get(key);
        if (ids == null) return "[]";
        int n = served.merge(key, 1, Integer::sum) - 1;
        return "[" + ad(ids[n % ids.length], size) + "]";
    }

    /** Ad 101 is a text ad with ticker lines, 102 a banner with frames, 103 a text ad with a call dialog. */
    private String ad(int id, String size) {
        String img = server.base() + "/ixtavia/img/";
        String landing = "\"targetUrl\":\"" + server.base() + "/ixtavia/landing/" + id + "\"";
        String banner = "1".equals(size) ? "240x38" : "2".equals(size) ? "320x50" : "3".equals(size) ? "480x75" : "640x100";
        switch (id) {
            case 101:
                return "{\"type\":1,\"bidId\":101,\"text\":\"Fresh coffee nearby\","
                        + "\"texts\":[\"Two cups for one\",\"Open until 22:00\"],"
                        + "\"icon\":\"" + img + "icon101-48x48-e53935.png\"," + landing + "}";
            case 102:
                return "{\"type\":2,\"bidId\":102,\"image\":\"" + img + "banner102-" + banner + "-1e88e5.png\","
                        + "\"images\":[\"" + img + "banner102b-" + banner + "-43a047.png\",\""
                        + img + "banner102c-" + banner + "-8e24aa.png\"]," + landing + "}";
            case 103:
                return "{\"type\":1,\"bidId\":103,\"text\":\"Call for a free quote\","
                        + "\"icon\":\"" + img + "icon103-48x48-fb8c00.png\",\"targetUrl\":\"tel:10086\","
                        + "\"ppcallDialog\":{\"key\":\"dlg-103\",\"bgColor\":\"FFFFFF\",\"textColor\":\"202020\","
                        + "\"banner\":\"" + img + "dialog103-240x120-fdd835.png\","
                        + "\"texts\":[\"Free quote by phone\",\"Mon-Fri 9:00-18:00\"]}}";
            default:
                return null;
        }
    }

    /** A solid picture of the size and colour its name ends with, e.g. icon101-48x48-e53935.png. */
    private StandInServer.Response picture(StandInServer.Request r) {
        Matcher m = PICTURE.matcher(r.path);
        if (!m.find()) return StandInServer.Response.error(404);
        return new StandInServer.Response(200, "image/png", StandInServer.image("png",
                Integer.parseInt(m.group(3), 16), Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))));
    }

    /** The value of a field of the request's JSON, read leniently: quoted or bare, null if absent. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*(?:\"([^\"]*)\"|([^,}\\s]*))").matcher(json);
        if (!m.find()) return null;
        return m.group(1) != null ? m.group(1) : m.group(2);
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
