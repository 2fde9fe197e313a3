// Stand-in for the speaker cloud (the REST services the app and its SDKs call, which command the
// speaker and cannot be had here): a small HTTP server on loopback, with in-memory state. Each part
// of the app installs its endpoints (see the *Api classes beside this one). start() points every
// server address the code builds at it through the system property that EnvUtil.resolveUrl reads.
package standin.cloud;

import com.baidu.spil.sdk.httplibrary.util.EnvUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class SpeakerCloud {

    /** One request as the app sent it; path has the original host as its first segment removed. */
    public static class Req {
        public String method;
        public String host;
        public String path;
        public Map<String, String> query = new LinkedHashMap<>();
        public Map<String, List<String>> headers;
        public byte[] body;

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }

        /** The body as JSON, or the form/query parameters as a JSON object. */
        public JsonObject json() {
            String t = text().trim();
            if (t.startsWith("{")) {
                return new JsonParser().parse(t).getAsJsonObject();
            }
            JsonObject o = new JsonObject();
            for (Map.Entry<String, String> e : parse(t).entrySet()) {
                o.addProperty(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, String> e : query.entrySet()) {
                o.addProperty(e.getKey(), e.getValue());
            }
            return o;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }
    }

    /** An answer: status, content type and bytes, or a stream written until it returns. */
    public static class Resp {
        public final int status;
        public final String type;
        public final byte[] body;
        public Streamer stream;

        public Resp(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        public static Resp json(Object json) {
            String s = json instanceof JsonElement || json instanceof String ? json.toString()
                    : new com.google.gson.Gson().toJson(json);
            return new Resp(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        public static Resp status(int status, String text) {
            return new Resp(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /** A long-lived answer of unknown length (e.g. a multipart long poll). */
        public static Resp stream(String type, Streamer stream) {
            Resp resp = new Resp(200, type, new byte[0]);
            resp.stream = stream;
            return resp;
        }
    }

    public interface Streamer {
        void write(OutputStream out) throws IOException;
    }

    public interface Handler {
        Resp handle(Req req) throws Exception;
    }

    /** Adds headers to every answer, e.g. a session state. */
    public interface Decorator {
        void decorate(Req req, com.sun.net.httpserver.Headers headers);
    }

    private static class Route {
        final String method;
        final String suffix;
        final Handler handler;

        Route(String method, String suffix, Handler handler) {
            this.method = method;
            this.suffix = suffix;
            this.handler = handler;
        }
    }

    private static SpeakerCloud running;
    /** One server for the process: code that kept an address of an earlier cloud still reaches it. */
    private static HttpServer server;

    private final List<Route> routes = new ArrayList<>();
    private final Map<Class<?>, Object> states = new LinkedHashMap<>();
    private final List<Decorator> decorators = new ArrayList<>();
    private final List<String> log = new ArrayList<>();

    /**
     * Starts a new cloud, with every part's endpoints and fresh state, on a loopback port (the same
     * one for the whole process), and points the app at it.
     */
    public static synchronized SpeakerCloud start() throws IOException {
        SpeakerCloud cloud = new SpeakerCloud();
        Parts.install(cloud);
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", ex -> {
                SpeakerCloud current = running;
                if (current != null) {
                    current.serve(ex);
                } else {
                    ex.sendResponseHeaders(503, -1);
                    ex.close();
                }
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        running = cloud;
        System.setProperty(EnvUtil.CLOUD_URL_PROPERTY, cloud.url());
        return cloud;
    }

    /** The cloud stops answering (503) and the app's own addresses stand again. */
    public static synchronized void stop() {
        running = null;
        System.clearProperty(EnvUtil.CLOUD_URL_PROPERTY);
    }

    public static SpeakerCloud get() {
        return running;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Answers method requests whose "host/path" ends with suffix (a path, or a host and path where
     * two servers share a path), or, for a suffix ending in "/", any path under it; the latest route wins.
     */
    public void on(String method, String suffix, Handler handler) {
        routes.add(0, new Route(method, suffix, handler));
    }

    /** The state a part keeps in this cloud, made with type's no-argument constructor on first use. */
    public synchronized <T> T state(Class<T> type) {
        Object state = states.get(type);
        if (state == null) {
            try {
                state = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            states.put(type, state);
        }
        return type.cast(state);
    }

    public void decorate(Decorator decorator) {
        decorators.add(decorator);
    }

    /** "METHOD /host/path" of every request so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(log);
    }

    private void serve(HttpExchange ex) throws IOException {
        Resp resp;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            int slash = raw.indexOf('/', 1);
            req.host = slash < 0 ? raw.substring(1) : raw.substring(1, slash);
            req.path = slash < 0 ? "/" : raw.substring(slash);
            if (ex.getRequestURI().getRawQuery() != null) {
                req.query = parse(ex.getRequestURI().getRawQuery());
            }
            req.headers = ex.getRequestHeaders();
            req.body = readAll(ex.getRequestBody());
            synchronized (this) {
                log.add(req.method + " " + raw);
            }
            for (Decorator d : decorators) {
                d.decorate(req, ex.getResponseHeaders());
            }
            resp = Resp.status(404, "no such endpoint: " + req.method + " " + raw);
            for (Route r : routes) {
                if ((r.method == null || r.method.equals(req.method)) && ((req.host + req.path).endsWith(r.suffix)
                        || r.suffix.endsWith("/") && (req.host + req.path).contains(r.suffix))) {
                    resp = r.handler.handle(req);
                    break;
                }
            }
        } catch (Exception e) {
            resp = Resp.status(500, String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        ex.sendResponseHeaders(resp.status, resp.stream != null ? 0 : resp.body.length == 0 ? -1 : resp.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (resp.stream != null) {
                resp.stream.write(out);
            } else {
                out.write(resp.body);
            }
        }
    }

    static Map<String, String> parse(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
