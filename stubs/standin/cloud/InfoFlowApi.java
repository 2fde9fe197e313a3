// Stand-in speaker cloud, info flow: the history of what each speaker heard and answered
// (message/get, paged by start or end time), error reports on a question or an answer
// (feedback/insFeedback, kept and marked on the message) and the answer's speech
// (HttpService/get): the stand-in speaks each character of the answer as a short tone and encodes
// it as Opus in the app's stream format (through the app's own codec, the bdcodec stand-in).
package standin.cloud;

import com.baidu.speech.spil.sdk.codec.OPUSCodec;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class InfoFlowApi {

    /** Samples of one spoken character: 100 ms at 16 kHz. */
    public static final int CHAR_SAMPLES = 1600;

    private static final OPUSCodec CODEC = new OPUSCodec();

    public static class State {
        /** Messages by "bduss/deviceId", oldest first. */
        final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();
        /** Error reports: the query of insFeedback with the body's fields. */
        public final List<JsonObject> reports = new ArrayList<>();

        synchronized List<JsonObject> of(String bduss, String deviceId) {
            String key = bduss + "/" + deviceId;
            if (!messages.containsKey(key)) {
                messages.put(key, new ArrayList<>());
            }
            return messages.get(key);
        }

        /** The message of the account's speakers with this sn, or null. */
        public synchronized JsonObject bySn(String bduss, String sn) {
            for (Map.Entry<String, List<JsonObject>> e : messages.entrySet()) {
                for (JsonObject m : e.getValue()) {
                    if (e.getKey().startsWith(bduss + "/") && m.get("sn").getAsString().equals(sn)) {
                        return m;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The speaker deviceId of the account bduss heard something at time (ms) and answered:
     * message is what message/get lists (recog_result, namespace, name, tts_text, payload); the
     * cloud adds sn, timestamp, deviceid and the feedback marks. Returns the sn.
     */
    public static String heard(SpeakerCloud cloud, String bduss, String deviceId, long time, String message) {
        JsonObject m = new JsonParser().parse(message).getAsJsonObject();
        m.addProperty("sn", UUID.randomUUID().toString());
        m.addProperty("timestamp", String.valueOf(time));
        m.addProperty("deviceid", deviceId);
        m.addProperty("recogFeedback", 0);
        m.addProperty("resFeedback", 0);
        State state = cloud.state(State.class);
        synchronized (state) {
            state.of(bduss, deviceId).add(m);
        }
        return m.get("sn").getAsString();
    }

    static void install(final SpeakerCloud cloud) {
        final State state = cloud.state(State.class);
        final AccountApi.State accounts = cloud.state(AccountApi.State.class);

        cloud.on("GET", "/message/get", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.status(401, "invalid token");
            }
            int size = Integer.parseInt(req.query.get("pageSize"));
            boolean newer = req.query.containsKey("start");
            long from = Long.parseLong(newer ? req.query.get("start") : req.query.get("end"));
            JsonArray page = new JsonArray();
            synchronized (state) {
                List<JsonObject> all = state.of(account.bduss, req.header("deviceid"));
                // newer: the oldest ones after start; else the newest ones before end
                for (int i = 0; i < all.size() && page.size() < size; i++) {
                    JsonObject m = all.get(newer ? i : all.size() - 1 - i);
                    long t = m.get("timestamp").getAsLong();
                    if (newer ? t > from : t < from) {
                        page.add(m.deepCopy());
                    }
                }
            }
            return SpeakerCloud.Resp.json(page);
        });

        cloud.on("POST", "/feedback/insFeedback", req -> {
            AccountApi.Account account = accounts.of(req);
            JsonObject report = req.json();
            report.addProperty("resFeedback", req.query.get("resFeedback"));
            report.addProperty("recogFeedback", req.query.get("recogFeedback"));
            report.addProperty("rowKey", req.query.get("rowKey"));
            synchronized (state) {
                for (JsonObject m : account == null ? new ArrayList<JsonObject>()
                        : state.of(account.bduss, req.header("deviceid"))) {
                    if (m.get("timestamp").getAsString().equals(req.query.get("rowKey"))) {
                        for (String mark : new String[] {"resFeedback", "recogFeedback"}) {
                            if ("1".equals(req.query.get(mark))) {
                                m.addProperty(mark, 1);
                            }
                        }
                        state.reports.add(report);
                        return SpeakerCloud.Resp.json("{\"code\":\"0\"}");
                    }
                }
            }
            return SpeakerCloud.Resp.json("{\"code\":\"-1\"}");
        });

        cloud.on("POST", "/HttpService/get", req -> {
            AccountApi.Account account = accounts.of(req);
            JsonObject ask = req.json();
            JsonObject m = account == null || ask.get("msg_type").getAsInt() != 9 || !ask.has("sn") ? null
                    : state.bySn(account.bduss, ask.get("sn").getAsString());
            if (m == null) {
                return SpeakerCloud.Resp.status(404, "no such message");
            }
            byte[] opus = speak(text(m));
            JsonObject body = new JsonObject();
            body.addProperty("audio_type", 1);
            body.addProperty("audio_data", Base64.getEncoder().encodeToString(opus));
            body.addProperty("audio_len", opus.length);
            return SpeakerCloud.Resp.json(body);
        });
    }

    /** What the speaker said: the answer's text, else the card's description or title. */
    static String text(JsonObject m) {
        JsonObject payload = m.has("payload") ? m.getAsJsonObject("payload") : new JsonObject();
        JsonElement text = m.has("tts_text") ? m.get("tts_text")
                : payload.has("description") ? payload.get("description") : payload.get("title");
        return text == null ? "" : text.getAsString();
    }

    /** 16 kHz mono PCM, one tone of CHAR_SAMPLES per character, as the app's Opus stream. */
    static byte[] speak(String text) {
        short[] pcm = new short[text.length() * CHAR_SAMPLES];
        for (int i = 0; i < pcm.length; i++) {
            double hz = 300 + (text.charAt(i / CHAR_SAMPLES) % 20) * 25;
            pcm[i] = (short) (6000 * Math.sin(2 * Math.PI * hz * i / 16000));
        }
        byte[] out = new byte[pcm.length * 2 + 16];
        int[] len = new int[1];
        synchronized (CODEC) {
            CODEC.init(16000, 1);
            int ret = CODEC.encode(pcm, pcm.length, out, len);
            CODEC.free();
            if (ret != 0) {
                throw new IllegalStateException("opus encode " + ret);
            }
        }
        byte[] opus = new byte[len[0]];
        System.arraycopy(out, 0, opus, 0, len[0]);
        return opus;
    }
}
