package standin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * STAND-IN, not the real server: endpoints of the ad list server of com.ad.request (the ad list
 * by adspace, the click log and the pictures the ads name) and of the resources that
 * com.ad.request.queue downloads (the same pictures).
 */
final class AdRequestEndpoints {

    /** The inventory: adspace, ad number, title, description, type, phone, picture colour. */
    static final Object[][] ADS = {
        {"space-1", 1, "Green tea", "Fresh leaves every week", "image", "", 0x33aa33},
        {"space-1", 2, "Tea shop", "Open all night", "text", "", 0x3333aa},
        {"space-2", 3, "Taxi", "Call for a ride", "call", "555-0100", 0xaa3333},
    };

    private AdRequestEndpoints() {
    }

    static void register(StandInServer s) {
        System.setProperty("adrequest.server", s.base() + "/cpro/ui/mads.php");
        s.route("/cpro/ui/mads.php", request -> {
            JSONArray ads = new JSONArray();
            try {
                for (Object[] ad : ADS) {
                    if (!ad[0].equals(request.param("id"))) continue;
                    ads.put(new JSONObject().put("tit", ad[2]).put("desc", ad[3])
                            .put("curl", s.base() + "/adrequest/land/" + ad[1]).put("type", ad[4]).put("phone", ad[5])
                            .put("clklogurl", s.base() + "/adrequest/clk?ad=" + ad[1])
                            .put("w_picurl", s.base() + "/adrequest/img/" + ad[1] + ".png"));
                }
                String json = new JSONObject().put("ad", ads).toString();
                return StandInServer.Response.text("text/plain",
                        Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
        });
        // each click is recorded by the server; it is answered only for an ad of the inventory
        s.route("/adrequest/clk", request -> find(request.param("ad")) == null || request.param("extra") == null
                ? StandInServer.Response.error(404) : StandInServer.Response.text("text/plain", "ok"));
        s.route("/adrequest/img/", request -> {
            Object[] ad = find(request.path.replaceAll(".*/|\\.png$", ""));
            return ad == null ? StandInServer.Response.error(404)
                    : new StandInServer.Response(200, "image/png", StandInServer.image("png", (Integer) ad[6], 32, 32));
        });
    }

    private static Object[] find(String number) {
        for (Object[] ad : ADS) {
            if (String.valueOf(ad[1]).equals(number)) return ad;
        }
        return null;
    }
}
