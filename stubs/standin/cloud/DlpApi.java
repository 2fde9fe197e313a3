// Stand-in cloud part for the speaker SDK (duer smartmate): the remote device-control relay (DLP:
// server_status, the multipart long poll recv_to_client, send_to_server) that carries messages
// between the SDK and the stand-in speakers (standin.device.DlpSpeaker), for the device access
// tokens SdkApi gives while the speaker stays bound (unbinding ends them).
package standin.cloud;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.device.DlpSpeaker;

class DlpApi {

    /** Device access tokens (given by SdkApi's device/oauth) and the speaker each was issued for. */
    static class Tokens extends ConcurrentHashMap<String, String> {
    }

    static void install(SpeakerCloud cloud) {
        Map<String, String> tokens = cloud.state(Tokens.class);
        Map<String, BlockingQueue<String>> toClient = new ConcurrentHashMap<>();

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

    /** The online speaker the request's access token was issued for. */
    private static DlpSpeaker device(SpeakerCloud.Req req, Map<String, String> tokens) {
        String auth = req.header("authorization");
        String deviceId = auth == null ? null : tokens.get(auth.replace("Bearer ", ""));
        return deviceId != null && deviceId.equals(req.header("dueros-device-id")) ? DlpSpeaker.find(deviceId) : null;
    }
}
