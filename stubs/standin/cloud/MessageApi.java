// Stand-in speaker cloud, messages and app services: the voice messages between the app and each
// speaker (leaveMsg/list paged by start or end time, leaveMsg/add, leaveMsg/get for the audio,
// leaveMsg/updateStatus when heard), the user's feedback (feedback/newFeedback), the client-update
// server (clientupdate/check answers the version offered when it is newer than the asking app's;
// the package is downloaded from downurl, resumable with Range) and the light and sleep pages
// (offlinepackage/queryupdate gives the versions a page package supports; spil/h5/light2 serves
// the page, which talks to the app through its venusNative and bridge handlers), and a plain page
// for each of the app's other pages (spil/h5/page/KEY, the home banner's activity page).
// Voice messages are Opus in the app's stream format (bdcodec); each is kept with its audio.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MessageApi {

    /** A version of the app offered by the update server. */
    public static class Offer {
        public int versionCode;
        public String versionName;
        public String changelog;
        public boolean force;
        public byte[] apk;
    }

    public static class State {
        /** Voice messages by "bduss/deviceId", oldest first, as leaveMsg/list gives them. */
        final Map<String, List<JsonObject>> messages = new LinkedHashMap<>();
        /** The Opus audio of each message, by rowkey. */
        public final Map<String, byte[]> audio = new HashMap<>();
        /** Feedback as posted, with the account's bduss. */
        public final List<JsonObject> feedback = new ArrayList<>();
        public Offer offer;
        /** Support ranges {romlow, romhigh, applow, apphigh} of each page package version. */
        public final Map<String, JsonObject> pages = new HashMap<>();
        long lastStamp;

        public State() {
            JsonObject ranges = new JsonObject();
            ranges.addProperty("romlow", "1.0.50");
            ranges.addProperty("romhigh", "1.9.99");
            ranges.addProperty("applow", "1.3.0");
            ranges.addProperty("apphigh", "1.9.9");
            pages.put("1.0.0", ranges);
        }

        /** The messages of the account bduss with speaker deviceId. */
        public synchronized List<JsonObject> of(String bduss, String deviceId) {
            String key = bduss + "/" + deviceId;
            if (!messages.containsKey(key)) {
                messages.put(key, new ArrayList<>());
            }
            return messages.get(key);
        }

        synchronized JsonObject add(String bduss, String deviceId, int source, int seconds, long ctime, byte[] opus) {
            lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
            JsonObject m = new JsonObject();
            m.addProperty("rowkey", UUID.randomUUID().toString());
            m.addProperty("seconds", seconds);
            m.addProperty("source", source);
            m.addProperty("status", 0);
            m.addProperty("type", 0);
            m.addProperty("ctimestamp", ctime);
            m.addProperty("stimestamp", lastStamp);
            of(bduss, deviceId).add(m);
            audio.put(m.get("rowkey").getAsString(), opus);
            return m;
        }

        synchronized JsonObject find(String rowkey) {
            for (List<JsonObject> list : messages.values()) {
                for (JsonObject m : list) {
                    if (m.get("rowkey").getAsString().equals(rowkey)) {
                        return m;
                    }
                }
            }
            return null;
        }
    }

    /**
     * The speaker deviceId leaves the account bduss a voice message, unheard: it says words, one
     * tone of InfoFlowApi.CHAR_SAMPLES per character. Returns the message as the list gives it.
     */
    public static JsonObject speakerLeaves(SpeakerCloud cloud, String bduss, String deviceId, String words) {
        int seconds = (words.length() * InfoFlowApi.CHAR_SAMPLES + 15999) / 16000;
        return cloud.state(State.class).add(bduss, deviceId, 1, seconds, System.currentTimeMillis(),
                InfoFlowApi.speak(words));
    }

    /** The update server offers this version of the app, from now on. */
    public static void offer(SpeakerCloud cloud, Offer offer) {
        final String file = "assistant_" + offer.versionName + ".apk";
        cloud.state(State.class).offer = offer;
        cloud.on("GET", "update.speaker.example/clientupdate/download/" + file, req -> {
            String range = req.header("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            return new SpeakerCloud.Resp(from == 0 ? 200 : 206, "application/vnd.android.package-archive",
                    Arrays.copyOfRange(offer.apk, Math.min(from, offer.apk.length), offer.apk.length));
        });
    }

    static void install(final SpeakerCloud cloud) {
        final State state = cloud.state(State.class);
        final AccountApi.State accounts = cloud.state(AccountApi.State.class);

        cloud.on("GET", "/leaveMsg/list", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.status(401, "invalid token");
            }
            int size = Integer.parseInt(req.query.get("pageSize"));
            boolean newer = req.query.containsKey("start");
            long from = Long.parseLong(newer ? req.query.get("start") : req.query.get("end"));
            List<JsonObject> page = new ArrayList<>();
            synchronized (state) {
                List<JsonObject> all = state.of(account.bduss, req.header("deviceid"));
                // newer: the oldest ones after start; else the newest ones before end
                for (int i = 0; i < all.size() && page.size() < size; i++) {
                    JsonObject m = all.get(newer ? i : all.size() - 1 - i);
                    long t = m.get("stimestamp").getAsLong();
                    if (newer ? t > from : t < from) {
                        page.add(newer ? page.size() : 0, m.deepCopy());
                    }
                }
            }
            JsonArray body = new JsonArray();
            page.forEach(body::add);
            return SpeakerCloud.Resp.json(body);
        });

        cloud.on("POST", "/leaveMsg/add", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            JsonObject ask = req.json();
            byte[] opus = Base64.getMimeDecoder().decode(ask.get("msg").getAsString());
            int seconds = ask.get("seconds").getAsInt();
            if (opus.length == 0 || seconds < 1 || seconds > 60) {
                return SpeakerCloud.Resp.json(AccountApi.code(-2, "bad message"));
            }
            JsonObject m = state.add(account.bduss, req.header("deviceid"), 0, seconds,
                    ask.get("ctimestamp").getAsLong(), opus);
            JsonObject body = AccountApi.code(0, "ok");
            body.add("rowkey", m.get("rowkey"));
            body.add("stimestamp", m.get("stimestamp"));
            return SpeakerCloud.Resp.json(body);
        });

        cloud.on("GET", "/leaveMsg/get", req -> {
            byte[] opus;
            synchronized (state) {
                opus = accounts.of(req) == null ? null : state.audio.get(req.query.get("rowkey"));
            }
            if (opus == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "no such message"));
            }
            JsonObject body = AccountApi.code(0, "ok");
            body.addProperty("content", Base64.getEncoder().encodeToString(opus));
            return SpeakerCloud.Resp.json(body);
        });

        cloud.on("GET", "/leaveMsg/updateStatus", req -> {
            synchronized (state) {
                JsonObject m = accounts.of(req) == null ? null : state.find(req.query.get("rowkey"));
                if (m == null) {
                    return SpeakerCloud.Resp.json(AccountApi.code(-1, "no such message"));
                }
                m.addProperty("status", Integer.parseInt(req.query.get("status")));
            }
            return SpeakerCloud.Resp.json(AccountApi.code(0, "ok"));
        });

        cloud.on("POST", "/feedback/newFeedback", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            JsonObject feedback = req.json();
            feedback.addProperty("bduss", account.bduss);
            synchronized (state) {
                state.feedback.add(feedback);
            }
            return SpeakerCloud.Resp.json(AccountApi.code(0, "ok"));
        });

        cloud.on("GET", "update.speaker.example/clientupdate/check", req -> {
            Offer offer = state.offer;
            JsonObject body = new JsonObject();
            if (offer == null || offer.versionCode <= Integer.parseInt(req.query.get("versioncode"))) {
                body.addProperty("status", "0");
                return SpeakerCloud.Resp.json(body);
            }
            StringBuilder sign = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(offer.apk)) {
                sign.append(String.format("%02x", b));
            }
            body.addProperty("status", "1");
            body.addProperty("vername", offer.versionName);
            body.addProperty("changelog", offer.changelog);
            body.addProperty("isforceupdate", offer.force ? "1" : "0");
            body.addProperty("downurl", "https://update.speaker.example/clientupdate/download/assistant_"
                    + offer.versionName + ".apk");
            body.addProperty("sign", sign.toString());
            return SpeakerCloud.Resp.json(body);
        });

        cloud.on("GET", "/offlinepackage/queryupdate", req -> {
            JsonObject ranges = state.pages.get(req.query.get("h5version"));
            return ranges == null ? SpeakerCloud.Resp.status(404, "no such page package")
                    : SpeakerCloud.Resp.json(ranges);
        });

        cloud.on("GET", "/spil/h5/light2/index.html", req -> new SpeakerCloud.Resp(200, "text/html; charset=utf-8",
                PAGE.getBytes(StandardCharsets.UTF_8)));

        // the app's pages by key (agreements, help: ActivityUtil.openPage) and the home banner's page
        SpeakerCloud.Handler plain = req -> {
            String key = req.path.substring(req.path.lastIndexOf('/') + 1);
            return new SpeakerCloud.Resp(200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                    + "<title>" + key + "</title></head><body><h3>" + key + "</h3></body></html>").getBytes(StandardCharsets.UTF_8));
        };
        cloud.on("GET", "/spil/h5/page/", plain);
        cloud.on("GET", "h5.speaker.example/activity/", plain);
    }

    /**
     * The light and sleep page (?page=light or sleep): shows the mode the user chose last (kept by
     * venusNative.saveData), the versions the app and speaker run, and what the speaker plays; a
     * tap switches the mode on the speaker, which plays the mode's sound.
     */
    static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>灯光</title></head><body>"
            + "<h3 id=\"mode\"></h3><p id=\"version\"></p><p id=\"playing\"></p>"
            + "<button onclick=\"choose('on')\">打开</button><button onclick=\"choose('off')\">关闭</button>"
            + "<script>\n"
            + "var page=(location.search.match(/page=(\\w+)/)||[])[1]||'light';\n"
            + "var PLAYER='ai\\\\.dueros\\\\.device_interface\\\\.audio_player\\\\.PlaybackState';\n"
            + "document.title=page=='sleep'?'助眠模式':'灯光';\n"
            + "function show(mode){document.getElementById('mode').innerText=mode=='on'?'已打开':'已关闭';}\n"
            + "function choose(mode){venusNative.saveData(page,mode);show(mode);"
            + "venusNative.statOnEvent('light2',page+'_'+mode,'','');"
            + "venusNative.push(JSON.stringify({app_push_body:[{dcsContent:{directive:{header:"
            + "{namespace:'ai.dueros.device_interface.audio_player',name:mode=='on'?'Play':'Stop'},"
            + "payload:{audioItem:{stream:{token:page+'-sound',offsetInMilliseconds:0}}}}}}]}));}\n"
            + "window.nativeApi=window.nativeApi||{};\n"
            + "nativeApi.onState=function(ns,name,state){var p=JSON.parse(state).payload;"
            + "document.getElementById('playing').innerText=p.token+' '+p.playerActivity;};\n"
            + "nativeApi.onPageResume=function(){venusNative.touch(PLAYER);};\n"
            + "nativeApi.onPagePause=function(){};\n"
            + "document.addEventListener('WebViewJavascriptBridgeReady',function(){"
            + "WebViewJavascriptBridge.registerHandler('h5api_onBackPressed',function(d,answer){answer('true');});"
            + "WebViewJavascriptBridge.callHandler('nativeApi_getDeviceVersion','',function(r){var v=JSON.parse(r);"
            + "document.getElementById('version').innerText=v.currentAppVersion+' / '+v.appSupportRange;});});\n"
            + "show(venusNative.getData(page));venusNative.addStateListener(PLAYER);\n"
            + "</script></body></html>";
}
