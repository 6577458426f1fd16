package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * STAND-IN, not the real servers: one small plain HTTP server on 127.0.0.1 that serves every
 * endpoint the ad, update and mediation libraries call, so that tests and the app runner work
 * without the network. Each library's endpoints live in their own class beside this one, which
 * registers its paths and points that library's {@code <name>.server} setting here. Requests are
 * read from a plain ServerSocket, since one library sends raw braces, quotes and spaces in its
 * request line. Every request is recorded, so that a test can read what reached the server.
 */
public final class StandInServer {

    /** One endpoint: answers a request. */
    public interface Endpoint {
        Response handle(Request request) throws IOException;
    }

    /** A request as it arrived. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers = new LinkedHashMap<>();
        /** Query and form parameters, decoded. */
        public final Map<String, String> params = new LinkedHashMap<>();
        public byte[] body = new byte[0];

        Request(String method, String target) {
            this.method = method;
            int q = target.indexOf('?');
            this.path = q < 0 ? target : target.substring(0, q);
            this.query = q < 0 ? "" : target.substring(q + 1);
            parseForm(query, params);
        }

        public String param(String name) {
            return params.get(name);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** An answer. */
    public static final class Response {
        final int status;
        final String type;
        final byte[] body;

        public Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Response text(String type, String text) {
            return new Response(200, type, text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response error(int status) {
            return new Response(status, "text/plain", ("error " + status).getBytes(StandardCharsets.UTF_8));
        }
    }

    private final ServerSocket socket;
    private final Map<String, Endpoint> routes = new LinkedHashMap<>();
    private final List<Request> hits = new ArrayList<>();

    /** Starts the server on the given port of 127.0.0.1 (0: any free one) with every library's endpoints. */
    public StandInServer(int port) throws IOException {
        socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        // each library's endpoints, one line each
        AdRequestEndpoints.register(this);
        EvranexEndpoints.register(this);
        IxrilixEndpoints.register(this);
        AdlibEndpoints.register(this);
        IxtaviaEndpoints.register(this);
        AdbannerEndpoints.register(this);
        SelrorioEndpoints.register(this);
        Thread accept = new Thread(this::acceptLoop, "stand-in-server");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** The address of this server, for example {@code http://127.0.0.1:4321}. */
    public String base() {
        return "http://127.0.0.1:" + port();
    }

    /** Serves the paths that start with the prefix; the longest prefix wins. */
    public void route(String prefix, Endpoint endpoint) {
        routes.put(prefix, endpoint);
    }

    /** The requests recorded so far whose path starts with the prefix. */
    public List<Request> hits(String prefix) {
        List<Request> found = new ArrayList<>();
        synchronized (hits) {
            for (Request r : hits) {
                if (r.path.startsWith(prefix)) found.add(r);
            }
        }
        return found;
    }

    /** A picture of one solid colour, in an ImageIO format ("png", "gif"). */
    public static byte[] image(String format, int rgb, int width, int height) {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) img.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void acceptLoop() {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                Thread t = new Thread(() -> serve(client), "stand-in-request");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            String line = readLine(in);
            if (line == null || line.isEmpty()) return;
            int first = line.indexOf(' ');
            int last = line.lastIndexOf(' ');
            String target = last > first && line.substring(last + 1).startsWith("HTTP/")
                    ? line.substring(first + 1, last) : line.substring(first + 1);
            Request request = new Request(line.substring(0, first), target);
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int colon = h.indexOf(':');
                if (colon > 0) {
                    request.headers.put(h.substring(0, colon).trim().toLowerCase(Locale.US), h.substring(colon + 1).trim());
                }
            }
            // Only a body announced by Content-Length is read, so a chunked body
            // (Transfer-Encoding: chunked) stays empty here and its form parameters are never
            // parsed, unlike an HTTP/1.1 server, which must accept chunked bodies.
            String length = request.headers.get("content-length");
            if (length != null) {
                request.body = in.readNBytes(Integer.parseInt(length));
                String type = request.headers.getOrDefault("content-type", "");
                if (type.startsWith("application/x-www-form-urlencoded")) {
                    parseForm(request.bodyText(), request.params);
                }
            }
            synchronized (hits) {
                hits.add(request);
            }
            Response response = dispatch(request);
            OutputStream out = c.getOutputStream();
            String head = "HTTP/1.1 " + response.status + " " + (response.status == 200 ? "OK" : "Error") + "\r\n"
                    + "Content-Type: " + response.type + "\r\n"
                    + "Content-Length: " + response.body.length + "\r\n"
                    + "Connection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            if (!request.method.equals("HEAD")) out.write(response.body);
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away or sent nothing readable
        }
    }

    private Response dispatch(Request request) throws IOException {
        String best = null;
        for (String prefix : routes.keySet()) {
            if (request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        return best == null ? Response.error(404) : routes.get(best).handle(request);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') line.write(b);
        }
        return b == -1 && line.size() == 0 ? null : line.toString(StandardCharsets.UTF_8);
    }

    /** Parses {@code a=1&b=2}, decoding leniently: a value that is not well encoded stays as it came. */
    static void parseForm(String form, Map<String, String> into) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | IOException e) {
            return s;
        }
    }
}
