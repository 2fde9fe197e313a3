// Stand-in for the speaker as the SDK's device-control protocol (DLP) sees it (a device, not
// rebuilt): a loopback TCP peer taking one JSON message per line, {"to_server": {"header",
// "payload"}}, and answering {"to_client": {...}} lines. It keeps what its commands set (volume,
// mute) so that a set value reads back, and verifies only the user it is bound to. The stand-in
// cloud's DlpApi relays the same messages for the remote path.
package standin.device;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each speaker adds itself by device id to a shared static map when started, and leaves it on
 * close only if that id still maps to it, so find and online see only open speakers. A daemon
 * thread accepts loopback connections and gives each peer its own reader thread. Every line a peer
 * sends goes through the synchronized answer method, so all peers and direct callers share one
 * volume and mute state. Unknown namespaces or speaker commands yield no answer line. Malformed
 * JSON, or a missing header, throws out of answer.
 */
public class DlpSpeaker {
    private static final Map<String, DlpSpeaker> ONLINE = new ConcurrentHashMap<>();

    public final String deviceId;
    public final String clientId;
    /** The user name (pass code id) the speaker is bound to. */
    public final String owner;
    private final ServerSocket server;
    private final List<Socket> peers = new CopyOnWriteArrayList<>();
    private int volume = 50;
    private boolean muted;

    private DlpSpeaker(String deviceId, String clientId, String owner) throws IOException {
        this.deviceId = deviceId;
        this.clientId = clientId;
        this.owner = owner;
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::acceptLoop, "dlp-speaker-" + deviceId);
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a speaker on a free loopback port; it is online at the stand-in cloud until closed. */
    public static DlpSpeaker start(String deviceId, String clientId, String owner) throws IOException {
        DlpSpeaker speaker = new DlpSpeaker(deviceId, clientId, owner);
        ONLINE.put(deviceId, speaker);
        return speaker;
    }

    public static DlpSpeaker find(String deviceId) {
        return deviceId == null ? null : ONLINE.get(deviceId);
    }

    public static List<DlpSpeaker> online() {
        return new ArrayList<>(ONLINE.values());
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized int volume() {
        return volume;
    }

    public synchronized boolean muted() {
        return muted;
    }

    public void close() {
        ONLINE.remove(deviceId, this);
        try {
            server.close();
            for (Socket peer : peers) {
                peer.close();
            }
        } catch (IOException ignored) {
            // already closed
        }
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket peer = server.accept();
                peers.add(peer);
                Thread t = new Thread(() -> serve(peer), "dlp-speaker-peer");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket peer) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = peer.getOutputStream();
            for (String line; (line = in.readLine()) != null; ) {
                for (String answer : answer(line)) {
                    out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                }
                out.flush();
            }
        } catch (IOException ignored) {
            // peer gone
        } finally {
            peers.remove(peer);
        }
    }

    /** The device's answers (to_client lines) to one to_server message. */
    public synchronized List<String> answer(String line) {
        List<String> answers = new ArrayList<>();
        JsonObject toServer = new JsonParser().parse(line).getAsJsonObject().getAsJsonObject("to_server");
        JsonObject header = toServer.getAsJsonObject("header");
        JsonObject in = toServer.has("payload") ? toServer.getAsJsonObject("payload") : new JsonObject();
        String namespace = header.get("namespace").getAsString();
        String name = header.get("name").getAsString();
        JsonObject out = new JsonObject();
        if ("dlp.authentication".equals(namespace) && "VerifyUser".equals(name)) {
            out.addProperty("success", in.get("user_name") instanceof JsonPrimitive && owner.equals(in.get("user_name").getAsString()));
            answers.add(toClient(namespace, "VerifyUserReturn", out));
        } else if ("dlp.speaker_controller".equals(namespace)) {
            String reply = "Status";
            if ("SetVolume".equals(name) || "AdjustVolume".equals(name)) {
                int v = in.get("volume").getAsInt() + ("AdjustVolume".equals(name) ? volume : 0);
                volume = Math.max(0, Math.min(100, v));
                reply = "VolumeChanged";
            } else if ("SetMute".equals(name)) {
                muted = in.get("mute").getAsBoolean();
                reply = "MuteChanged";
            } else if (!"GetStatus".equals(name)) {
                return answers;
            }
            out.addProperty("volume", volume);
            out.addProperty("muted", muted);
            answers.add(toClient(namespace, reply, out));
        } else if ("dlp.system_information".equals(namespace) && "GetStatus".equals(name)) {
            out.addProperty("device_id", deviceId);
            out.addProperty("client_id", clientId);
            out.addProperty("ip", server.getInetAddress().getHostAddress());
            answers.add(toClient(namespace, "Status", out));
        }
        return answers;
    }

    private static String toClient(String namespace, String name, JsonObject payload) {
        JsonObject header = new JsonObject();
        header.addProperty("namespace", namespace);
        header.addProperty("name", name);
        header.addProperty("messageId", UUID.randomUUID().toString());
        JsonObject body = new JsonObject();
        body.add("header", header);
        body.add("payload", payload);
        JsonObject message = new JsonObject();
        message.add("to_client", body);
        return message.toString();
    }
}
