// Stand-in speaker cloud, settings ("me" tab): the user-info service, the portrait nickname,
// speaker rename, custom voice commands (aicommand/proxy View/Set/DeleteDefinition and the
// recommended list), night mode and the lab switches (3D TTS). Each account's settings are kept in
// memory; a rename changes the speaker in AccountApi.State, so bindlist and getinfo show it.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SettingsApi {

    static final String CUSTOMIZATION = "ai.e2edueros.device_interface.customization";

    /** One account's settings. */
    public static class Settings {
        public String portraitNickName = "";
        /** Custom commands, newest first: {key, value:[...], token, pageStamp, recommend, recommendId}. */
        public final List<JsonObject> definitions = new ArrayList<>();
        public final Set<Long> adopted = new HashSet<>();
        public final JsonObject night = new JsonObject();
        public final JsonObject lab = new JsonObject();
    }

    public static class State {
        public final Map<AccountApi.Account, Settings> settings = new HashMap<>();
        /** Recommended commands shared by all users: {id, query, speak, light, nickName, showTimes}. */
        public final List<JsonObject> recommended = new ArrayList<>();
        long lastStamp;
        int tokens;

        public State() {
            recommend("晚安", "晚安，做个好梦", "sadness", "小明");
            recommend("我回来了", "欢迎回家", "happy", "小红");
            recommend("讲个笑话", "我还在学习讲笑话", null, "小刚");
        }

        void recommend(String query, String speak, String light, String nickName) {
            JsonObject o = new JsonObject();
            o.addProperty("id", recommended.size() + 1L);
            o.addProperty("query", query);
            o.addProperty("speak", speak);
            o.addProperty("light", light);
            o.addProperty("nickName", nickName);
            o.addProperty("showTimes", 0);
            recommended.add(o);
        }

        public synchronized Settings of(AccountApi.Account account) {
            Settings s = settings.get(account);
            if (s == null) {
                s = new Settings();
                settings.put(account, s);
            }
            return s;
        }

        synchronized long stamp() {
            lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
            return lastStamp;
        }
    }

    /** The settings the cloud keeps for the account of bduss. */
    public static Settings of(SpeakerCloud cloud, String bduss) {
        return cloud.state(State.class).of(cloud.state(AccountApi.State.class).account(bduss));
    }

    static void install(final SpeakerCloud cloud) {
        final AccountApi.State accounts = cloud.state(AccountApi.State.class);
        final State state = cloud.state(State.class);

        cloud.on("GET", "user-service.example/saiya/user/info", req -> {
            String cookie = req.header("Cookie");
            String bduss = cookie != null && cookie.startsWith("BDUSS=") ? cookie.substring(6) : null;
            JsonObject body = new JsonObject();
            if (bduss == null || !accounts.accounts.containsKey(bduss)) {
                body.addProperty("status", -1);
                return SpeakerCloud.Resp.json(body);
            }
            JsonObject info = new JsonObject();
            info.addProperty("headImg", "");
            body.addProperty("status", 0);
            body.addProperty("data", info.toString());
            return SpeakerCloud.Resp.json(body);
        });

        cloud.on("POST", "/userPortrait/update", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            Settings s = state.of(account);
            JsonObject ask = req.json();
            synchronized (state) {
                if ("update".equals(ask.get("type").getAsString())) {
                    s.portraitNickName = ask.getAsJsonObject("param").get("nickName").getAsString();
                }
                JsonObject data = new JsonObject();
                data.addProperty("nickName", s.portraitNickName);
                JsonObject body = AccountApi.code(0, "ok");
                body.add("data", data);
                return SpeakerCloud.Resp.json(body);
            }
        });

        cloud.on("POST", "/speaker/update", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            String name = req.json().get("nickName").getAsString();
            if (name.matches(".*[^a-zA-Z0-9\u4E00-\u9FA5\u3002\uFF1F\uFF01\uFF0C\u3001\uFF08\uFF09 !(),.?].*")) {
                return SpeakerCloud.Resp.json(AccountApi.code(-3, "invalid characters"));
            }
            if (name.length() > 12) {
                return SpeakerCloud.Resp.json(AccountApi.code(-4, "name too long"));
            }
            synchronized (accounts) {
                for (AccountApi.Speaker s : account.speakers) {
                    if (s.get("device_id").equals(req.header("deviceid"))) {
                        s.info.addProperty("desc", name);
                        s.info.addProperty("nick_name", name);
                        return SpeakerCloud.Resp.json(AccountApi.code(0, "ok"));
                    }
                }
            }
            return SpeakerCloud.Resp.json(AccountApi.code(-1, "no such speaker"));
        });

        cloud.on("POST", "/aicommand/proxy", req -> {
            AccountApi.Account account = accounts.of(req);
            JsonObject ask = req.json();
            JsonObject event = ask.getAsJsonObject("event");
            JsonObject header = event.getAsJsonObject("header");
            if (account == null || !CUSTOMIZATION.equals(header.get("namespace").getAsString())) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid request"));
            }
            Settings s = state.of(account);
            JsonObject payload = event.getAsJsonObject("payload");
            long recommendId = Long.parseLong(req.query.getOrDefault("recommendId", "0"));
            synchronized (state) {
                switch (header.get("name").getAsString()) {
                    case "ViewDefinition":
                        return SpeakerCloud.Resp.json(view(s, ask.get("pageStamp").getAsLong(),
                                ask.get("pageSize").getAsInt()));
                    case "SetDefinition":
                        return SpeakerCloud.Resp.json(set(state, s, payload, recommendId));
                    case "DeleteDefinition":
                        return SpeakerCloud.Resp.json(delete(state, s, payload.get("token").getAsString()));
                    default:
                        return SpeakerCloud.Resp.json(AccountApi.code(-1, "unknown event"));
                }
            }
        });

        cloud.on("GET", "/aicommand/recommend", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            Settings s = state.of(account);
            int page = Integer.parseInt(req.query.get("pageStamp"));
            int size = Integer.parseInt(req.query.get("pageSize"));
            JsonArray list = new JsonArray();
            synchronized (state) {
                for (int i = (page - 1) * size; i >= 0 && i < page * size && i < state.recommended.size(); i++) {
                    JsonObject item = state.recommended.get(i).deepCopy();
                    item.addProperty("isUse", s.adopted.contains(item.get("id").getAsLong()) ? 1 : 0);
                    list.add(item);
                }
            }
            JsonObject body = AccountApi.code(0, "ok");
            body.add("list", list);
            return SpeakerCloud.Resp.json(body);
        });

        cloud.on("GET", "/nightMode/get", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            JsonObject body = AccountApi.code(0, "ok");
            synchronized (state) {
                body.add("data", state.of(account).night.deepCopy());
            }
            return SpeakerCloud.Resp.json(body);
        });

        cloud.on("POST", "/nightMode/update", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            JsonObject ask = req.json();
            String on = ask.get("switch").getAsString();
            if (!"on".equals(on) && !"off".equals(on)) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid switch"));
            }
            synchronized (state) {
                JsonObject night = state.of(account).night;
                night.addProperty("switch", on);
                night.addProperty("startDate", ask.get("startDate").getAsLong());
                night.addProperty("endDate", ask.get("endDate").getAsLong());
            }
            return SpeakerCloud.Resp.json(AccountApi.code(0, "ok"));
        });

        cloud.on("GET", "/labSwitch/get", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            JsonObject body = AccountApi.code(0, "ok");
            synchronized (state) {
                JsonObject lab = state.of(account).lab;
                if (!lab.has("Tts")) {
                    JsonObject tts = new JsonObject();
                    tts.addProperty("switch3dTts", "off");
                    lab.add("Tts", tts);
                }
                body.add("data", lab.deepCopy());
            }
            return SpeakerCloud.Resp.json(body);
        });

        cloud.on("POST", "/labSwitch/update", req -> {
            AccountApi.Account account = accounts.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            JsonObject param = req.json().getAsJsonObject("param");
            JsonObject body = AccountApi.code(0, "ok");
            synchronized (state) {
                JsonObject lab = state.of(account).lab;
                lab.add(param.get("key").getAsString(), param.get("value"));
                body.add("data", lab.deepCopy());
            }
            return SpeakerCloud.Resp.json(body);
        });
    }

    /** Up to size definitions older than pageStamp, newest first. */
    static JsonObject view(Settings s, long pageStamp, int size) {
        JsonArray directives = new JsonArray();
        for (JsonObject d : s.definitions) {
            if (d.get("pageStamp").getAsLong() < pageStamp && directives.size() < size) {
                directives.add(d.deepCopy());
            }
        }
        JsonObject body = AccountApi.code(200, "ok");
        body.add("directives", directives);
        return body;
    }

    /** A new definition (the app sends key and replies URL-encoded); 405 when the key is taken. */
    static JsonObject set(State state, Settings s, JsonObject payload, long recommendId) throws Exception {
        String key = URLDecoder.decode(payload.get("key").getAsString(), "UTF-8");
        for (JsonObject d : s.definitions) {
            if (d.get("key").getAsString().equals(key)) {
                return AccountApi.code(405, "already exists");
            }
        }
        JsonArray value = new JsonArray();
        for (JsonElement e : payload.getAsJsonArray("value")) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            if (v.has("ttsContent")) {
                v.addProperty("ttsContent", URLDecoder.decode(v.get("ttsContent").getAsString(), "UTF-8"));
            }
            value.add(v);
        }
        JsonObject d = new JsonObject();
        d.addProperty("key", key);
        d.add("value", value);
        d.addProperty("token", "def-" + (++state.tokens));
        d.addProperty("pageStamp", state.stamp());
        d.addProperty("recommend", recommendId != 0 ? 1 : 0);
        d.addProperty("recommendId", recommendId);
        s.definitions.add(0, d);
        if (recommendId != 0 && s.adopted.add(recommendId)) {
            showTimes(state, recommendId, 1);
        }
        JsonObject body = AccountApi.code(200, "ok");
        JsonArray directives = new JsonArray();
        directives.add(d.deepCopy());
        body.add("directives", directives);
        return body;
    }

    static JsonObject delete(State state, Settings s, String token) {
        for (JsonObject d : s.definitions) {
            if (d.get("token").getAsString().equals(token)) {
                s.definitions.remove(d);
                long recommendId = d.get("recommendId").getAsLong();
                if (s.adopted.remove(recommendId)) {
                    showTimes(state, recommendId, -1);
                }
                return AccountApi.code(200, "ok");
            }
        }
        return AccountApi.code(404, "no such definition");
    }

    static void showTimes(State state, long recommendId, int by) {
        for (JsonObject r : state.recommended) {
            if (r.get("id").getAsLong() == recommendId) {
                r.addProperty("showTimes", r.get("showTimes").getAsInt() + by);
            }
        }
    }
}
