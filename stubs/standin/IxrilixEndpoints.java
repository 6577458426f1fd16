package standin;

import java.util.HashSet;
import java.util.Set;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

/**
 * STAND-IN, not the real ad server: the ad request, material, HTML5 page, landing and tracking
 * endpoints of com.ixrilix.android.ads. {@code /ixrilix/a.htm} answers an XML ad picked by the
 * ad-space id (the first value of {@code sp}): one child element per field the SDK fills, tracker
 * lists separated by "|", a new {@code fc} token each time (an fc it never handed out is refused)
 * and the refresh seconds. An unknown ad-space gets a reply without an ad format. Own tracking
 * ({@code e.htm?…&ae=<code>,0,0,0&ma=…}) and third-party trackers ({@code t/<ad-space>/<name>})
 * are recorded as hits.
 */
final class IxrilixEndpoints {

    static final String BASE = "/ixrilix";
    /** Seconds until the SDK asks again. */
    static final int REFRESH = 1;

    /** The inventory by ad-space: {ad-space, format, button, colour}. */
    private static final Object[][] ADS = {
        {"txt", "txt", "", 0},
        {"png", "png", "", 0xd03030},
        {"gif", "gif", "", 0x30a050},
        {"html5", "html5", "", 0},
        {"down", "png", "down", 0x3050d0},
        {"sms", "png", "sms", 0x3050d0},
        {"call", "png", "call", 0x3050d0},
    };

    static void register(StandInServer s) {
        Set<String> issuedFc = new HashSet<>();
        s.route(BASE + "/a.htm", r -> ad(s, issuedFc, r));
        s.route(BASE + "/m/", IxrilixEndpoints::material);
        s.route(BASE + "/page/", r -> {
            String space = r.path.substring((BASE + "/page/").length()).replace(".html", "");
            return Response.text("text/html", "<html><body><a href=\"" + s.base() + BASE + "/land/" + space
                    + "\">Ad " + space + "</a></body></html>");
        });
        s.route(BASE + "/land/", r -> Response.text("text/html", "<html><body>Landing page</body></html>"));
        s.route(BASE + "/e.htm", r -> r.param("ae") == null ? Response.error(400) : Response.text("text/plain", "ok"));
        s.route(BASE + "/t/", r -> Response.text("text/plain", "ok"));
        System.setProperty("ixrilix.server", s.base() + BASE);
    }

    private static Object[] find(String space) {
        for (Object[] ad : ADS) {
            if (ad[0].equals(space)) return ad;
        }
        return null;
    }

    private static Response ad(StandInServer s, Set<String> issuedFc, Request r) {
        String sp = r.param("sp");
        String fc = r.param("fc");
        synchronized (issuedFc) {
            if (sp == null || r.param("cb") == null
                    || fc != null && !fc.isEmpty() && !fc.equals("null") && !issuedFc.contains(fc)) {
                return Response.error(400);
            }
        }
        String space = sp.split(",")[0];
        Object[] ad = find(space);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ad>\n");
        if (ad != null) {
            int n = 0;
            for (Request hit : s.hits(BASE + "/a.htm")) {
                if (hit.param("sp") != null && hit.param("sp").startsWith(space + ",")) n++;
            }
            String token = "fc-" + space + "-" + n;
            synchronized (issuedFc) {
                issuedFc.add(token);
            }
            String base = s.base() + BASE;
            String track = base + "/t/" + space + "/";
            String format = (String) ad[1];
            add(xml, "adFormat", format);
            add(xml, "fcValue", token);
            add(xml, "description", String.valueOf(REFRESH));
            add(xml, "actevtId", base + "/e.htm?sp=" + space + "&ae=");
            add(xml, "impressionUrl", track + "imp1|" + track + "imp2");
            add(xml, "title", track + "clk1|" + track + "clk2");
            add(xml, "picUrl", "1");
            add(xml, "clickUrl", base + "/land/" + space);
            if (format.equals("txt")) {
                add(xml, "logUrl", "Text ad " + space);
            } else if (format.equals("html5")) {
                add(xml, "imgAddr", base + "/page/" + space + ".html");
            } else {
                add(xml, "imgAddr", base + "/m/" + space + "." + format);
            }
            String button = (String) ad[2];
            if (!button.isEmpty()) {
                // the right quarter of the picture, in % of its width and height
                add(xml, "extraP", button);
                add(xml, "htmlContent", "75");
                add(xml, "width", "0");
                add(xml, "height", "25");
                add(xml, "duration", "100");
                add(xml, "endTime", track + "btn1|" + track + "btn2");
                add(xml, "landingUrl", base + "/land/" + space + ".apk");
                add(xml, "interval", "10086");
                add(xml, "delay", "AD " + space);
                add(xml, "tag", "4008001234");
            }
        }
        return Response.text("text/xml", xml.append("</ad>\n").toString());
    }

    private static void add(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>')
                .append(value.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</").append(name).append(">\n");
    }

    private static Response material(Request r) {
        String file = r.path.substring((BASE + "/m/").length());
        int dot = file.lastIndexOf('.');
        Object[] ad = dot < 0 ? null : find(file.substring(0, dot));
        if (ad == null || !ad[1].equals(file.substring(dot + 1))) return Response.error(404);
        String format = (String) ad[1];
        return new Response(200, "image/" + format, StandInServer.image(format, (Integer) ad[3], 320, 50));
    }
}
