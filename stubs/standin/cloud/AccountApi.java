// Stand-in speaker cloud, accounts and bound speakers: the OAuth token endpoint that trades a
// Passport bduss for an access token, and the speaker cloud's bind list, speaker info, uuid and
// push-channel endpoints. Each account's speakers are kept in memory; other parts (speaker setup,
// rename) change them through State. Answers carry the account's login status in the "loginStatus"
// header; a speaker another phone unbound (unbind) makes it -4 on later requests that name it,
// until it is bound again.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AccountApi {

    /** A speaker as the cloud knows it: the fields of speaker/getinfo. */
    public static class Speaker {
        public final JsonObject info = new JsonObject();

        public Speaker(String deviceId, String speakerId, String name) {
            info.addProperty("device_id", deviceId);
            info.addProperty("speaker_id", speakerId);
            info.addProperty("desc", name);
            info.addProperty("nick_name", name);
            info.addProperty("model", "speaker");
            info.addProperty("version", 2);
        }

        public String get(String key) {
            return info.has(key) ? info.get(key).getAsString() : null;
        }
    }

    public static class Account {
        public final String bduss;
        public final List<Speaker> speakers = new ArrayList<>();
        public String channelId;
        public String uuid;
        /** Sent as the "loginStatus" header of each answer while set: -1 invalid token, -2 locked,
         * -3 device unbound, -4 session expired. */
        public String loginStatus;
        /** Speakers another phone unbound from this account: requests that still name one hear -4. */
        public final List<String> unbound = new ArrayList<>();

        Account(String bduss) {
            this.bduss = bduss;
        }
    }

    public static class State {
        /** Accounts by bduss. */
        public final Map<String, Account> accounts = new LinkedHashMap<>();

        public synchronized Account account(String bduss) {
            Account account = accounts.get(bduss);
            if (account == null) {
                account = new Account(bduss);
                accounts.put(bduss, account);
            }
            return account;
        }

        /** The account whose access token the request carries ("token: Bearer T-<bduss>"), or null. */
        public synchronized Account of(SpeakerCloud.Req req) {
            String token = req.header("token");
            if (token == null) {
                return null;
            }
            token = token.startsWith("Bearer ") ? token.substring(7) : token;
            return token.startsWith("T-") ? accounts.get(token.substring(2)) : null;
        }
    }

    /** Binds a speaker to the account of bduss (as a finished speaker setup does). */
    public static Speaker bind(SpeakerCloud cloud, String bduss, String deviceId, String name) {
        Account account = cloud.state(State.class).account(bduss);
        Speaker speaker = new Speaker(deviceId, "sp-" + deviceId, name);
        synchronized (cloud.state(State.class)) {
            account.speakers.add(speaker);
            account.unbound.remove(deviceId); // bound again
        }
        return speaker;
    }

    /** Another phone unbinds the account's speaker deviceId at the cloud. */
    public static void unbind(SpeakerCloud cloud, String bduss, String deviceId) {
        Account account = cloud.state(State.class).account(bduss);
        synchronized (cloud.state(State.class)) {
            account.speakers.removeIf(s -> deviceId.equals(s.get("device_id")));
            account.unbound.add(deviceId);
        }
    }

    static void install(final SpeakerCloud cloud) {
        final State state = cloud.state(State.class);

        cloud.decorate((req, headers) -> {
            String token = req.header("token");
            Account account = state.of(req);
            if (token != null && token.startsWith("Bearer T-") && account == null) {
                headers.set("loginStatus", "-1");
            } else if (account != null && account.loginStatus != null) {
                headers.set("loginStatus", account.loginStatus);
            } else if (account != null && account.unbound.contains(req.header("deviceid"))) {
                headers.set("loginStatus", "-4");
            }
        });

        cloud.on("GET", "/oauth/2.0/token", req -> {
            String bduss = req.query.get("bduss");
            if ("bduss".equals(req.query.get("grant_type")) && bduss != null && !bduss.isEmpty()) {
                state.account(bduss);
                JsonObject token = new JsonObject();
                token.addProperty("access_token", "T-" + bduss);
                token.addProperty("expires_in", 2592000);
                token.addProperty("refresh_token", "R-" + bduss);
                return SpeakerCloud.Resp.json(token);
            }
            return new SpeakerCloud.Resp(401, "application/json",
                    "{\"error\":\"invalid_grant\"}".getBytes("UTF-8"));
        });

        cloud.on("GET", "/login/uploadUuid", req -> {
            Account account = state.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(code(-1, "invalid token"));
            }
            account.uuid = req.header("uuid");
            return SpeakerCloud.Resp.json(code(0, "ok"));
        });

        cloud.on("GET", "/speaker/bindlist", req -> {
            Account account = state.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(code(-1, "invalid token"));
            }
            JsonArray list = new JsonArray();
            synchronized (state) {
                for (Speaker s : account.speakers) {
                    JsonObject o = new JsonObject();
                    o.addProperty("device_id", s.get("device_id"));
                    o.addProperty("speaker_id", s.get("speaker_id"));
                    o.addProperty("desc", java.net.URLEncoder.encode(s.get("desc"), "UTF-8"));
                    list.add(o);
                }
            }
            JsonObject data = new JsonObject();
            data.add("speaker", list);
            JsonObject body = new JsonObject();
            body.addProperty("code", 200);
            body.addProperty("respCode", "200");
            body.add("data", data);
            return SpeakerCloud.Resp.json(body);
        });

        cloud.on("POST", "/speaker/getinfo", req -> {
            Account account = state.of(req);
            JsonObject ask = req.json();
            if (account != null) {
                synchronized (state) {
                    for (Speaker s : account.speakers) {
                        if (ask.has("device_id") && s.get("device_id").equals(ask.get("device_id").getAsString())) {
                            JsonObject data = new JsonObject();
                            data.add("speaker", s.info.deepCopy());
                            JsonObject body = code(0, "ok");
                            body.add("data", data);
                            return SpeakerCloud.Resp.json(body);
                        }
                    }
                }
            }
            return SpeakerCloud.Resp.json(code(-1, "no such speaker"));
        });

        cloud.on("POST", "/channelId/uploadChannelId", req -> {
            Account account = state.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(code(-1, "invalid token"));
            }
            account.channelId = req.json().get("channelid").getAsString();
            return SpeakerCloud.Resp.json(code(0, "ok"));
        });

        cloud.on("GET", "/channelId/removeChannelId", req -> {
            Account account = state.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(code(-1, "invalid token"));
            }
            account.channelId = null;
            return SpeakerCloud.Resp.json(code(0, "ok"));
        });

        cloud.on("POST", "/log/status", req -> SpeakerCloud.Resp.json(code(state.of(req) == null ? -1 : 0, "ok")));
    }

    static JsonObject code(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }
}
