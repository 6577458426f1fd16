package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.StandInServer.Request;
import standin.StandInServer.Response;

/**
 * STAND-IN, not the real server: the mediation configuration endpoint of com.selrorio.
 * {@code /selrorio/config?key=...} answers the key's networks and weights, each network with the
 * ids its own endpoints here know; an unknown key gets a 404 with an error.
 */
public final class SelrorioEndpoints {

    /** The ids of each network that its endpoints serve: the id, and a secret where it has one. */
    private static final Map<String, String> IDS = Map.of(
            "ralrinor", "\"id\":\"debug00001\",\"secret\":\"debugdebug\"",
            "ixtavia", "\"id\":\"ixtavia-demo\"",
            "ixrilix", "\"id\":\"png\"",
            "adlib", "\"id\":\"1\"");

    /** The networks and weights of each app key, in order. */
    private static final Map<String, Map<String, Integer>> APPS = new ConcurrentHashMap<>();

    static void register(StandInServer s) {
        APPS.clear();
        weights("YOUR_ADVIEW_SDK_KEY", "ralrinor", 30, "ixtavia", 30, "ixrilix", 20, "adlib", 20);
        s.route("/selrorio/config", SelrorioEndpoints::config);
        System.setProperty("selrorio.server", s.base());
    }

    /** Sets the networks of a key: network names each followed by its weight. */
    public static void weights(String key, Object... nameAndWeight) {
        Map<String, Integer> networks = new LinkedHashMap<>();
        for (int i = 0; i < nameAndWeight.length; i += 2) networks.put((String) nameAndWeight[i], (Integer) nameAndWeight[i + 1]);
        APPS.put(key, networks);
    }

    private static Response config(Request r) {
        Map<String, Integer> networks = r.param("key") == null ? null : APPS.get(r.param("key"));
        if (networks == null) {
            return new Response(404, "application/json", ("{\"error\":\"unknown key " + r.param("key") + "\"}").getBytes());
        }
        StringBuilder json = new StringBuilder();
        for (Map.Entry<String, Integer> n : networks.entrySet()) {
            json.append(json.length() == 0 ? "" : ",").append("{\"name\":\"").append(n.getKey())
                    .append("\",\"weight\":").append(n.getValue()).append(',').append(IDS.get(n.getKey())).append('}');
        }
        return Response.text("application/json", "{\"networks\":[" + json + "]}");
    }
}
