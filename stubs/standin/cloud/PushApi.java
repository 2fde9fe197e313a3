// Stand-in cloud part: the speaker SDK's push server, a Pomelo connector over WebSocket (which the
// JDK HttpServer cannot serve). The push address answers with a redirect to a loopback WebSocket
// server (Java-WebSocket) that speaks Pomelo's packages (com.zvidia.pomelo.protocol.PomeloMessage).
// A connection logs in with its account's BDUSS (route connector.connector_handler.login); a sync
// request (connector.connector_handler.request, {"name":"sync","data":{"msgid":N}}) is answered with
// the account's messages above N not yet sent on that connection; push() keeps messages for an
// account and sends them on the route "msg" to each of its connections.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zvidia.pomelo.protocol.PomeloMessage;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class PushApi {
    private static final String HOST = "push.speaker.example/";
    /** One server for the process, like the cloud's HTTP server; it serves the running cloud. */
    private static WebSocketServer server;

    /** Each account's messages (by BDUSS), oldest first. */
    static class State extends HashMap<String, List<JsonObject>> {
    }

    /** A logged-in connection: its account and the ids of the messages sent on it. */
    private static class Session {
        final State state;
        final String bduss;
        final Set<Long> sent = new HashSet<>();

        Session(State state, String bduss) {
            this.state = state;
            this.bduss = bduss;
        }
    }

    static void install(SpeakerCloud cloud) {
        String connector = "http://127.0.0.1:" + start() + "/" + HOST;
        cloud.decorate((req, headers) -> {
            if ((req.host + req.path).equals(HOST)) {
                headers.set("Location", connector);
            }
        });
        cloud.on("GET", HOST, req -> SpeakerCloud.Resp.status(307, connector));
    }

    /** The cloud has new messages (JSON objects with a msgid) for the account of bduss. */
    public static void push(SpeakerCloud cloud, String bduss, String... messages) {
        State state = cloud.state(State.class);
        synchronized (state) {
            for (String m : messages) {
                state.computeIfAbsent(bduss, k -> new ArrayList<>()).add(new JsonParser().parse(m).getAsJsonObject());
            }
            for (WebSocket conn : server.getConnections()) {
                Session session = conn.getAttachment();
                if (session != null && session.state == state && session.bduss.equals(bduss)) {
                    send(conn, 0, PomeloMessage.TYPE_PUSH, "msg", "{\"data\":" + unsent(session, Long.MIN_VALUE) + "}");
                }
            }
        }
    }

    /** The account's messages above msgid not yet sent on the session, now marked sent. */
    private static JsonArray unsent(Session session, long msgid) {
        JsonArray list = new JsonArray();
        synchronized (session.state) {
            for (JsonObject m : session.state.getOrDefault(session.bduss, new ArrayList<>())) {
                long id = m.get("msgid").getAsLong();
                if (id > msgid && session.sent.add(id)) {
                    list.add(m);
                }
            }
        }
        return list;
    }

    private static void send(WebSocket conn, int id, int type, String route, String body) {
        conn.send(PomeloMessage.encodePackage(PomeloMessage.PKG_DATA, PomeloMessage.encodeMessage(id, type, route, body)));
    }

    private static void receive(WebSocket conn, byte[] pkg) throws Exception {
        byte[] body = Arrays.copyOfRange(pkg, 4, pkg.length);
        if (pkg[0] == PomeloMessage.PKG_HANDSHAKE) {
            conn.send(PomeloMessage.encodePackage(PomeloMessage.PKG_HANDSHAKE,
                    "{\"code\":200,\"sys\":{\"heartbeat\":0}}".getBytes(StandardCharsets.UTF_8)));
        } else if (pkg[0] == PomeloMessage.PKG_DATA) {
            PomeloMessage.Message m = PomeloMessage.decodeMessage(body);
            JSONObject json = m.getBodyJson();
            if ("connector.connector_handler.login".equals(m.getRoute())) {
                String setting = System.getProperty("assistant.passport.account");
                String bduss = json.optString("bduss");
                SpeakerCloud cloud = SpeakerCloud.get();
                if (cloud == null || setting == null || !bduss.equals(setting.split(":")[1])) {
                    conn.send(PomeloMessage.encodePackage(PomeloMessage.PKG_KICK, "not logged in".getBytes(StandardCharsets.UTF_8)));
                    conn.close();
                    return;
                }
                conn.setAttachment(new Session(cloud.state(State.class), bduss));
                send(conn, m.getId(), PomeloMessage.TYPE_RESPONSE, null, "{\"code\":200}");
            } else if ("connector.connector_handler.request".equals(m.getRoute())) {
                Session session = conn.getAttachment();
                long msgid = json.getJSONObject("data").getLong("msgid");
                send(conn, m.getId(), PomeloMessage.TYPE_RESPONSE, null,
                        "{\"code\":200,\"data\":" + (session == null ? "[]" : unsent(session, msgid)) + "}");
            }
        }
    }

    private static synchronized int start() {
        if (server == null) {
            CountDownLatch started = new CountDownLatch(1);
            server = new WebSocketServer(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0)) {
                public void onOpen(WebSocket conn, ClientHandshake handshake) {
                }

                public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                }

                public void onMessage(WebSocket conn, String message) {
                }

                public void onMessage(WebSocket conn, ByteBuffer bytes) {
                    byte[] pkg = new byte[bytes.remaining()];
                    bytes.get(pkg);
                    try {
                        receive(conn, pkg);
                    } catch (Exception e) {
                        conn.close(1011, String.valueOf(e));
                    }
                }

                public void onError(WebSocket conn, Exception e) {
                }

                public void onStart() {
                    started.countDown();
                }
            };
            server.setDaemon(true);
            server.start();
            try {
                started.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return server.getPort();
    }
}
