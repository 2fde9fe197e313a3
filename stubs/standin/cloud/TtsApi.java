// Stand-in for the speech-synthesis cloud of the TTS SDK (speech.spil.sdk.tts), which cannot be
// had: the OAuth token endpoint (client credentials -> access token) and text2audio. text2audio
// speaks the text it receives with the espeak-ng program, encodes it as aue asks (2 = Opus, in
// bdcodec's stream format, through the SDK's own OPUSCodec) and serves it in packages of one
// second: marker + JSON {err_no, sn, idx, percent} + marker + audio + marker, the last package with
// a negative idx. Errors are JSON alone ({err_no, err_msg}, content type application/json): 501 a
// parameter it cannot serve (other aue, no text, unknown sn), 502 an access token it did not issue,
// 503 synthesis failed.
package standin.cloud;

import com.baidu.speech.spil.sdk.codec.OPUSCodec;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class TtsApi {
    private static final byte[] MARKER = "----BD**TTS++LIB".getBytes(StandardCharsets.UTF_8);
    private static final int RATE = 16000;
    private static final int PACKAGE_SAMPLES = RATE;

    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** sn -> the encoded packages of that text and its length in characters */
    private final Map<String, Object[]> texts = new ConcurrentHashMap<>();

    static void install(SpeakerCloud cloud) {
        TtsApi api = new TtsApi();
        cloud.on("POST", "/oauth/2.0/token", api::token);
        cloud.on("POST", "/text2audio", api::text2audio);
    }

    private SpeakerCloud.Resp token(SpeakerCloud.Req req) {
        JsonObject p = req.json();
        JsonObject out = new JsonObject();
        if (!"client_credentials".equals(str(p, "grant_type")) || str(p, "client_id").isEmpty()
                || str(p, "client_secret").isEmpty()) {
            out.addProperty("error", "invalid_client");
            return new SpeakerCloud.Resp(401, "application/json", out.toString().getBytes(StandardCharsets.UTF_8));
        }
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        out.addProperty("access_token", token);
        out.addProperty("expires_in", 2592000);
        return SpeakerCloud.Resp.json(out);
    }

    private SpeakerCloud.Resp text2audio(SpeakerCloud.Req req) throws Exception {
        JsonObject p = req.json();
        String sn = str(p, "sn");
        int idx;
        try {
            idx = Integer.parseInt(str(p, "idx"));
        } catch (NumberFormatException e) {
            return error(501, "bad idx");
        }
        if (idx == 1) {
            if (!p.has("pdt") && !tokens.contains(str(p, "tok"))) {
                return error(502, "access token invalid");
            }
            if (!"2".equals(str(p, "aue"))) {
                return error(501, "unsupported aue: " + str(p, "aue"));
            }
            String cod = str(p, "cod");
            String text = URLDecoder.decode(str(p, "tex"),
                    "0".equals(cod) ? "GB18030" : "1".equals(cod) ? "Big5" : "UTF-8");
            if (text.trim().isEmpty()) {
                return error(501, "tex is empty");
            }
            short[] pcm = speak(text, p);
            if (pcm == null) {
                return error(503, "synthesis failed");
            }
            texts.put(sn, new Object[]{encodeOpus(pcm), text.length()});
        }
        Object[] speech = texts.get(sn);
        @SuppressWarnings("unchecked")
        List<byte[]> packages = speech == null ? null : (List<byte[]>) speech[0];
        if (packages == null || idx < 1 || idx > packages.size()) {
            return error(501, "no package " + idx + " for sn " + sn);
        }
        boolean last = idx == packages.size();
        if (last) {
            texts.remove(sn);
        }
        JsonObject head = new JsonObject();
        head.addProperty("err_no", 0);
        head.addProperty("sn", sn);
        head.addProperty("idx", last ? -idx : idx);
        head.addProperty("percent", (int) speech[1] * idx / packages.size());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(MARKER);
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        out.write(MARKER);
        out.write(packages.get(idx - 1));
        out.write(MARKER);
        return new SpeakerCloud.Resp(200, "application/octet-stream", out.toByteArray());
    }

    /** 16-bit mono PCM at 16 kHz spoken by espeak-ng, or null when it fails. */
    private static short[] speak(String text, JsonObject p) throws Exception {
        String voice = "EN".equalsIgnoreCase(str(p, "lan")) ? "en" : "cmn";
        Process process = new ProcessBuilder("espeak-ng", "--stdout",
                "-v", voice + ("0".equals(str(p, "per")) ? "+f2" : ""),
                "-s", String.valueOf(80 + 20 * level(p, "spd")),
                "-p", String.valueOf(10 * level(p, "pit")),
                "-a", String.valueOf(20 * level(p, "vol")), text).start();
        byte[] wav = SpeakerCloud.readAll(process.getInputStream());
        try (InputStream err = process.getErrorStream()) {
            SpeakerCloud.readAll(err);
        }
        if (process.waitFor() != 0 || wav.length < 44) {
            return null;
        }
        ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int rate = b.getInt(24);
        int at = 12;
        while (at + 8 <= wav.length && !new String(wav, at, 4, StandardCharsets.US_ASCII).equals("data")) {
            at += 8 + b.getInt(at + 4);
        }
        int samples = (wav.length - at - 8) / 2;
        // the silence espeak-ng puts after the speech is left out: Opus makes it too small a
        // stream for the room the client gives its decoder (16 samples a byte)
        while (samples > 0 && Math.abs(b.getShort(at + 8 + 2 * (samples - 1))) < 64) {
            samples--;
        }
        int n = (int) ((long) samples * RATE / rate);
        short[] pcm = new short[n];
        for (int i = 0; i < n; i++) {
            double pos = (double) i * rate / RATE;
            int k = (int) pos;
            short a = b.getShort(at + 8 + 2 * k);
            short c = k + 1 < samples ? b.getShort(at + 8 + 2 * k + 2) : a;
            pcm[i] = (short) (a + (c - a) * (pos - k));
        }
        return pcm;
    }

    /** One second of audio per package, each a stream of length-prefixed Opus packets. */
    private static List<byte[]> encodeOpus(short[] pcm) {
        OPUSCodec codec = new OPUSCodec();
        codec.init(RATE, 1);
        List<byte[]> packages = new ArrayList<>();
        for (int from = 0; from < pcm.length; from += PACKAGE_SAMPLES) {
            int len = Math.min(PACKAGE_SAMPLES, pcm.length - from);
            short[] part = new short[len];
            System.arraycopy(pcm, from, part, 0, len);
            byte[] encoded = new byte[(len / 320 + 1) * 1502];
            int[] encodedLength = new int[1];
            codec.encode(part, len, encoded, encodedLength);
            byte[] pkg = new byte[encodedLength[0]];
            System.arraycopy(encoded, 0, pkg, 0, pkg.length);
            packages.add(pkg);
        }
        codec.free();
        return packages;
    }

    private static SpeakerCloud.Resp error(int errNo, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("err_no", errNo);
        o.addProperty("err_msg", msg);
        return new SpeakerCloud.Resp(200, "application/json", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** spd, pit and vol run from 0 to 9; 5 when missing. */
    private static int level(JsonObject p, String key) {
        try {
            return Math.max(0, Math.min(9, (int) Float.parseFloat(str(p, key))));
        } catch (NumberFormatException e) {
            return 5;
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }
}
