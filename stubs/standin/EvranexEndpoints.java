package standin;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * STAND-IN, not the real server: endpoints of the update server of cn.evranex.update and
 * com.evranex.update (the version check, the APK download and the report), answering by the app
 * id that the request's "s" parameter names.
 */
final class EvranexEndpoints {

    /** The apps it knows: app id (cn) or site id (com), and the latest version code of each. */
    static final Map<String, Integer> LATEST = Map.of("evx-cn-app", 2, "evx-com-site", 2);

    private EvranexEndpoints() {
    }

    static void register(StandInServer s) {
        System.setProperty("evranex.server", s.base());
        s.route("/evranex/check", request -> LATEST.containsKey(request.param("s"))
                ? StandInServer.Response.text("application/json",
                        "{\"version_code\":\"" + LATEST.get(request.param("s")) + "\"}")
                : StandInServer.Response.error(404));
        // the app's APK (a stand-in file that names the app and its version)
        s.route("/evranex/download/", request -> LATEST.containsKey(request.param("s"))
                ? new StandInServer.Response(200, "application/vnd.android.package-archive",
                        ("APK " + request.param("s") + " " + LATEST.get(request.param("s")))
                                .getBytes(StandardCharsets.UTF_8))
                : StandInServer.Response.error(404));
        // each report is recorded by the server; it is answered only for an app it knows
        s.route("/evranex/report", request -> LATEST.containsKey(request.param("s"))
                ? StandInServer.Response.text("text/plain", "ok") : StandInServer.Response.error(404));
    }
}
