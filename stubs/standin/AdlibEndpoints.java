package standin;

import java.util.Base64;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

/**
 * STAND-IN, not the real ad server: the GetAd2 head and the ad body endpoints of
 * com.ads.adlib_android. GetAd2 reads the form (the key token, the device fields) and answers a
 * head by slot ("adtype"); the body files it names are served as XML with Base64 PNG images.
 */
final class AdlibEndpoints {

    static final String HEAD = "/AdShowService.asmx/GetAd2";
    static final String BODY = "/adlib/body/";

    /** The inventory by slot: {slot, ad id, type, colour}; slot 3 answers a server message. */
    private static final Object[][] ADS = {
        {"1", 101, "img", 0xd03030},
        {"2", 201, "def", 0x30a050},
    };

    static void register(StandInServer s) {
        s.route(HEAD, r -> head(s, r));
        s.route(BODY, AdlibEndpoints::body);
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
        for (Object[] ad : ADS) {
            if (ad[0].equals(slot)) {
                return head((Integer) ad[1], position, (String) ad[2], "", s.base() + BODY + "b" + ad[1] + ".xml");
            }
        }
        return head(-1, position, "", "no ad for slot " + slot, "");
    }

    private static Response head(int adId, int position, String type, String message, String url) {
        return Response.text("text/xml; charset=utf-8", "<ad><adid>" + adId + "</adid><position>" + position
                + "</position><type>" + type + "</type><message>" + message + "</message><url>" + url + "</url></ad>");
    }

    /** The bodies of ad N, file bN.xml: an image with its description and a text, or a text alone. */
    private static Response body(Request r) {
        String name = r.path.substring(BODY.length());
        for (Object[] ad : ADS) {
            if (name.equals("b" + ad[1] + ".xml")) {
                String text = "<body><id>2</id><type>TEXT</type><width>%d</width><text>Ad " + ad[1]
                        + ": tap to open</text><size>14</size></body>";
                String xml = !ad[2].equals("img") ? String.format(text, 100)
                        : "<body><id>1</id><type>IMG</type><width>60</width><desc>Ad " + ad[1] + "</desc><data>"
                        + Base64.getEncoder().encodeToString(StandInServer.image("png", (Integer) ad[3], 96, 48))
                        + "</data></body>" + String.format(text, 40);
                return Response.text("text/xml; charset=utf-8", "<bodies>" + xml + "</bodies>");
            }
        }
        return Response.error(404);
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
