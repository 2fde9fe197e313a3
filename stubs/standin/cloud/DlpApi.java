// Stand-in cloud part for the speaker SDK (duer smartmate): the account endpoints its facade reads
// (user info, bound devices), the device access token, and the remote device-control relay (DLP:
// server_status, the multipart long poll recv_to_client, send_to_server) that carries messages
// between the SDK and the stand-in speakers (standin.device.DlpSpeaker). Accounts are the one the
// sign-in stand-in names (system property assistant.passport.account, "uid:bduss[:name]"); a
// speaker is bound to the account whose uid it names as owner.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.device.DlpSpeaker;

class DlpApi {

    static void install(SpeakerCloud cloud) {
        Map<String, String> tokens = new ConcurrentHashMap<>();
        Map<String, BlockingQueue<String>> toClient = new ConcurrentHashMap<>();

        cloud.on("GET", "/saiya/user/info", req -> {
            String[] account = account(req);
            if (account == null) {
                return error("not logged in");
            }
            JsonObject user = new JsonObject();
            user.addProperty("user_id", account[0]);
            user.addProperty("user_name", account.length > 2 ? account[2] : account[0]);
            user.addProperty("head_img", "");
            return ok(user);
        });
        cloud.on("GET", "/saiya/device/list", req -> {
            String[] account = account(req);
            if (account == null) {
                return error("not logged in");
            }
            List<String> clientIds = Arrays.asList(req.json().get("client_id").getAsString().split(","));
            JsonArray list = new JsonArray();
            for (DlpSpeaker speaker : DlpSpeaker.online()) {
                if (speaker.owner.equals(account[0]) && clientIds.contains(speaker.clientId)) {
                    JsonObject device = new JsonObject();
                    device.addProperty("device_id", speaker.deviceId);
                    device.addProperty("client_id", speaker.clientId);
                    device.addProperty("ip", "127.0.0.1");
                    device.addProperty("port", speaker.port());
                    list.add(device);
                }
            }
            JsonObject data = new JsonObject();
            data.add("list", list);
            return ok(data);
        });
        cloud.on("POST", "/saiya/device/oauth", req -> {
            String[] account = account(req);
            DlpSpeaker speaker = DlpSpeaker.find(req.json().get("cuid").getAsString());
            if (account == null || speaker == null || !speaker.owner.equals(account[0])) {
                return error("device not bound to this account");
            }
            String token = UUID.randomUUID().toString();
            tokens.put(token, speaker.deviceId);
            JsonObject data = new JsonObject();
            data.addProperty("access_token", token);
            return ok(data);
        });
        cloud.on("GET", "/dlp/controller/server_status", req -> {
            JsonObject status = new JsonObject();
            status.addProperty("device_status", device(req, tokens) != null);
            return SpeakerCloud.Resp.json(status);
        });
        cloud.on("POST", "/dlp/controller/send_to_server", req -> {
            DlpSpeaker speaker = device(req, tokens);
            if (speaker == null) {
                return SpeakerCloud.Resp.status(503, "device offline");
            }
            BlockingQueue<String> queue = toClient.computeIfAbsent(speaker.deviceId, k -> new LinkedBlockingQueue<>());
            queue.addAll(speaker.answer(req.text()));
            return SpeakerCloud.Resp.status(204, "");
        });
        cloud.on("GET", "/dlp/proxy/recv_to_client", req -> {
            DlpSpeaker speaker = device(req, tokens);
            if (speaker == null) {
                return SpeakerCloud.Resp.status(401, "no access");
            }
            BlockingQueue<String> queue = toClient.computeIfAbsent(speaker.deviceId, k -> new LinkedBlockingQueue<>());
            String boundary = "dlp-" + UUID.randomUUID();
            String open = "--" + boundary + "\r\nContent-Type: application/json\r\n\r\n";
            return SpeakerCloud.Resp.stream("multipart/mixed; boundary=" + boundary, out -> {
                // each part is closed by the delimiter that opens the next one, so it arrives at once
                out.write(open.getBytes(StandardCharsets.UTF_8));
                out.flush();
                while (SpeakerCloud.get() == cloud && DlpSpeaker.find(speaker.deviceId) == speaker) {
                    String message;
                    try {
                        message = queue.poll(200, TimeUnit.MILLISECONDS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (message != null) {
                        out.write((message + "\r\n" + open).getBytes(StandardCharsets.UTF_8));
                        out.flush();
                    }
                }
                out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            });
        });
    }

    /** The signed-in account whose BDUSS the request's cookie carries: {uid, bduss[, name]}. */
    private static String[] account(SpeakerCloud.Req req) {
        String named = System.getProperty("assistant.passport.account");
        String cookie = req.header("Cookie");
        if (named == null || cookie == null) {
            return null;
        }
        String[] account = named.split(":");
        return account.length > 1 && Arrays.asList(cookie.split(";\\s*")).contains("BDUSS=" + account[1]) ? account : null;
    }

    /** The online speaker the request's access token was issued for. */
    private static DlpSpeaker device(SpeakerCloud.Req req, Map<String, String> tokens) {
        String auth = req.header("authorization");
        String deviceId = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
        return deviceId != null && deviceId.equals(req.header("dueros-device-id")) ? DlpSpeaker.find(deviceId) : null;
    }

    private static SpeakerCloud.Resp ok(JsonObject data) {
        JsonObject body = new JsonObject();
        body.addProperty("status", 0);
        body.addProperty("msg", "");
        body.add("data", data);
        return SpeakerCloud.Resp.json(body);
    }

    private static SpeakerCloud.Resp error(String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("status", 1);
        body.addProperty("msg", msg);
        return SpeakerCloud.Resp.json(body);
    }
}
