// Stand-in for the speaker platform's cloud APIs that the SDK inside the app calls (xiaodu saiya
// device and user APIs): device binding and client tokens, device info, list, renaming and
// unbinding, app info, user info and third-party authorization. The account is the one the sign-in
// stand-in signs in (system property assistant.passport.account, "uid:bduss[:name]"), known by its
// BDUSS cookie. Bound devices, their names, tokens and reported status are kept in memory. Answers
// use the envelope {"status":0,"msg":"","data":{...}}; a nonzero status is an error, its data null.
// The list holds the account's bound devices (a speaker on the LAN with its address); unbinding
// ends a speaker's relay tokens. device/token gives the servers a client connects to, saveauth an
// auth token, which a partner's copy (ThirdApi's dumi_token) must match.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import standin.device.DlpSpeaker;

class SdkApi {
    private final Map<String, JsonObject> devices = new LinkedHashMap<>();
    private final Set<String> grants = new HashSet<>();
    /** Auth tokens saveauth gave: token to "uid|speaker device id". */
    private final Map<String, String> authTokens = new java.util.concurrent.ConcurrentHashMap<>();
    private final Map<String, String> dlpTokens;

    SdkApi(SpeakerCloud cloud) {
        dlpTokens = cloud.state(DlpApi.Tokens.class);
    }

    static void install(SpeakerCloud cloud) {
        SdkApi api = new SdkApi(cloud);
        cloud.on("GET", "/saiya/user/info", api::user);
        cloud.on("POST", "/saiya/device/oauth", api::oauth);
        cloud.on("POST", "/saiya/device/refreshToken", api::oauth);
        cloud.on("POST", "/saiya/device/bind", api::bind);
        cloud.on("POST", "/saiya/device/unbindDevice", api::unbind);
        cloud.on("POST", "/saiya/device/updateDevice", api::update);
        cloud.on("GET", "/saiya/device/getdeviceinfo", api::info);
        cloud.on("GET", "/saiya/device/list", api::list);
        cloud.on("GET", "/saiya/device/getAppInfo", api::appInfo);
        cloud.on("GET", "/saiya/auth/APP_ID_PLACEHOLDER", api::auth);
        cloud.on("POST", "/saiya/device/unOauth", api::unOauth);
        cloud.on("POST", "/saiya/device/report", api::report);
        cloud.on("POST", "/saiya/device/token", api::servers);
        cloud.on("POST", "/saiya/device/saveauth", api::saveAuth);
        cloud.on("POST", "/v2.0/public/baidu/update/dumi_token", api::dumiToken);
    }

    /** The account of the request's BDUSS cookie: {uid, name}, or null. */
    private static String[] account(SpeakerCloud.Req req) {
        String setting = System.getProperty("assistant.passport.account");
        String cookie = req.header("Cookie");
        if (setting == null || cookie == null) {
            return null;
        }
        String[] parts = setting.split(":", 3);
        boolean match = parts.length > 1 && cookie.contains("BDUSS=" + parts[1]);
        return match ? new String[]{parts[0], parts.length > 2 ? parts[2] : parts[0]} : null;
    }

    private static SpeakerCloud.Resp ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", "");
        o.add("data", data);
        return SpeakerCloud.Resp.json(o);
    }

    private static SpeakerCloud.Resp error(int status, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", JsonNull.INSTANCE);
        return SpeakerCloud.Resp.json(o);
    }

    private static SpeakerCloud.Resp notLoggedIn() {
        return error(1001, "not logged in");
    }

    /** The device of the id, when the account owns it. */
    private synchronized JsonObject owned(String[] user, String deviceId) {
        JsonObject d = deviceId == null ? null : devices.get(deviceId);
        return d != null && d.get("owner").getAsString().equals(user[0]) ? d : null;
    }

    private synchronized JsonObject bindOne(String[] user, String deviceId, String clientId) {
        JsonObject d = devices.get(deviceId);
        if (d == null || !d.get("owner").getAsString().equals(user[0])) {
            d = new JsonObject();
            d.addProperty("device_id", deviceId);
            d.addProperty("name", "");
            d.add("status", new JsonObject());
            devices.put(deviceId, d);
        }
        d.addProperty("owner", user[0]);
        d.addProperty("client_id", clientId);
        return d;
    }

    private SpeakerCloud.Resp user(SpeakerCloud.Req req) {
        String[] user = account(req);
        if (user == null) {
            return notLoggedIn();
        }
        JsonObject o = new JsonObject();
        o.addProperty("user_id", user[0]);
        o.addProperty("user_name", user[1]);
        o.addProperty("head_img", "");
        return ok(o);
    }

    /**
     * device/oauth binds the device to the client and gives a token (not for a speaker bound to
     * another account); refreshToken only for a bound one.
     */
    private SpeakerCloud.Resp oauth(SpeakerCloud.Req req) {
        String[] user = account(req);
        JsonObject p = req.json();
        if (user == null) {
            return notLoggedIn();
        }
        String deviceId = p.has("cuid") ? p.get("cuid").getAsString() : "";
        String clientId = p.has("client_id") ? p.get("client_id").getAsString() : "";
        if (deviceId.isEmpty() || clientId.isEmpty()) {
            return error(2001, "cuid and client_id required");
        }
        if (req.path.endsWith("refreshToken") && owned(user, deviceId) == null) {
            return error(3001, "device not bound");
        }
        DlpSpeaker speaker = DlpSpeaker.find(deviceId);
        if (speaker != null && devices.containsKey(deviceId) && owned(user, deviceId) == null) {
            return error(3001, "device not bound to this account");
        }
        JsonObject d = bindOne(user, deviceId, clientId);
        String token = UUID.randomUUID().toString();
        d.addProperty("access_token", token);
        if (speaker != null) {
            dlpTokens.put(token, deviceId);
        }
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        return ok(o);
    }

    /** "data" is a JSON array of bind entries; all but the app's own ("mateapp") are devices. */
    private SpeakerCloud.Resp bind(SpeakerCloud.Req req) {
        String[] user = account(req);
        if (user == null) {
            return notLoggedIn();
        }
        JsonArray entries = new JsonParser().parse(req.json().get("data").getAsString()).getAsJsonArray();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (!entry.has("type") || !"mateapp".equals(entry.get("type").getAsString())) {
                bindOne(user, entry.get("device_id").getAsString(),
                        entry.has("appid") ? entry.get("appid").getAsString() : "");
            }
        }
        return ok(new JsonObject());
    }

    private SpeakerCloud.Resp unbind(SpeakerCloud.Req req) {
        String[] user = account(req);
        if (user == null) {
            return notLoggedIn();
        }
        JsonObject p = req.json();
        synchronized (this) {
            if (owned(user, p.has("cuid") ? p.get("cuid").getAsString() : null) == null) {
                return error(3001, "device not bound");
            }
            devices.remove(p.get("cuid").getAsString());
            dlpTokens.values().removeIf(p.get("cuid").getAsString()::equals);
        }
        return ok(new JsonObject());
    }

    private SpeakerCloud.Resp update(SpeakerCloud.Req req) {
        String[] user = account(req);
        if (user == null) {
            return notLoggedIn();
        }
        JsonObject p = req.json();
        JsonObject d = owned(user, p.has("cuid") ? p.get("cuid").getAsString() : null);
        if (d == null) {
            return error(3001, "device not bound");
        }
        for (String key : new String[]{"name", "tone", "device_version", "software_version", "mac", "ip", "ssid"}) {
            if (p.has(key)) {
                d.add(key, p.get(key));
            }
        }
        return ok(new JsonObject());
    }

    /** device_id is the device's id, or "<client id>|<device id>" in lower case. */
    private synchronized SpeakerCloud.Resp info(SpeakerCloud.Req req) {
        String[] user = account(req);
        if (user == null) {
            return notLoggedIn();
        }
        String id = String.valueOf(req.query.get("device_id"));
        for (JsonObject d : devices.values()) {
            String full = (d.get("client_id").getAsString() + "|" + d.get("device_id").getAsString()).toLowerCase();
            if ((id.equals(full) || id.equals(d.get("device_id").getAsString())) && owned(user, d.get("device_id").getAsString()) != null) {
                return ok(d);
            }
        }
        return error(3001, "device not bound");
    }

    private SpeakerCloud.Resp list(SpeakerCloud.Req req) {
        String[] user = account(req);
        if (user == null) {
            return notLoggedIn();
        }
        Set<String> clients = new HashSet<>(java.util.Arrays.asList(
                String.valueOf(req.query.get("client_id")).split(",")));
        JsonArray list = new JsonArray();
        synchronized (this) {
            for (JsonObject d : devices.values()) {
                if (d.get("owner").getAsString().equals(user[0]) && clients.contains(d.get("client_id").getAsString())) {
                    // a bound speaker on the LAN, with where it answers
                    JsonObject entry = d.deepCopy();
                    DlpSpeaker speaker = DlpSpeaker.find(d.get("device_id").getAsString());
                    if (speaker != null) {
                        entry.addProperty("ip", "127.0.0.1");
                        entry.addProperty("port", speaker.port());
                    }
                    list.add(entry);
                }
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        return ok(o);
    }

    /** A client is known once a device has been bound to it. */
    private synchronized SpeakerCloud.Resp appInfo(SpeakerCloud.Req req) {
        String clientId = req.query.get("client_id");
        for (JsonObject d : devices.values()) {
            if (d.get("client_id").getAsString().equals(clientId)) {
                JsonObject o = new JsonObject();
                o.addProperty("client_id", clientId);
                return ok(o);
            }
        }
        return error(2002, "unknown client_id");
    }

    private SpeakerCloud.Resp auth(SpeakerCloud.Req req) {
        String[] user = account(req);
        String code = req.query.get("code");
        if (user == null) {
            return notLoggedIn();
        }
        if (code == null || code.isEmpty()) {
            return error(2001, "code required");
        }
        synchronized (this) {
            grants.add(user[0] + "|" + code);
        }
        return ok(new JsonObject());
    }

    private SpeakerCloud.Resp unOauth(SpeakerCloud.Req req) {
        String[] user = account(req);
        if (user == null) {
            return notLoggedIn();
        }
        synchronized (this) {
            grants.remove(user[0] + "|" + req.json().get("client_id").getAsString());
        }
        return ok(new JsonObject());
    }

    /** The servers a signed-in client may connect to: this cloud. */
    private SpeakerCloud.Resp servers(SpeakerCloud.Req req) {
        if (account(req) == null) {
            return notLoggedIn();
        }
        JsonObject server = new JsonObject();
        server.addProperty("host", "127.0.0.1");
        server.addProperty("port", java.net.URI.create(SpeakerCloud.get().url()).getPort());
        JsonArray servers = new JsonArray();
        servers.add(server);
        JsonObject o = new JsonObject();
        o.add("server", servers);
        return ok(o);
    }

    /** An auth token for the signed-in account and the speaker device_id. */
    private SpeakerCloud.Resp saveAuth(SpeakerCloud.Req req) {
        String[] user = account(req);
        if (user == null) {
            return notLoggedIn();
        }
        String token = UUID.randomUUID().toString();
        authTokens.put(token, user[0] + "|" + req.json().get("device_id").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("auth_token", token);
        return ok(o);
    }

    /**
     * A partner's copy of an auth token (ThirdApi): {"code":0} for a token saveauth gave, signed as
     * md5 of nonce, app_id, app_key and timestamp less two characters at each end.
     */
    private SpeakerCloud.Resp dumiToken(SpeakerCloud.Req req) throws Exception {
        JsonObject p = req.json();
        String signed = p.get("nonce").getAsString() + p.get("app_id").getAsString() + p.get("app_key").getAsString()
                + p.get("timestamp").getAsString();
        String md5 = String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
                .digest(signed.substring(2, signed.length() - 2).getBytes("UTF-8"))));
        JsonObject o = new JsonObject();
        boolean ok = md5.equalsIgnoreCase(p.get("token").getAsString()) && authTokens.containsKey(p.get("dumi_token").getAsString());
        o.addProperty("code", ok ? 0 : 1);
        o.add("data", new JsonObject());
        return SpeakerCloud.Resp.json(o);
    }

    /**
     * The speaker's own report (not called by the app): {"device_id", ...status fields}, with
     * "device_status" as a JSON object, stored the way getdeviceinfo returns it (as a string).
     */
    private synchronized SpeakerCloud.Resp report(SpeakerCloud.Req req) {
        JsonObject p = req.json();
        JsonObject d = devices.get(p.remove("device_id").getAsString());
        if (d == null) {
            return error(3001, "device not bound");
        }
        if (p.has("device_status")) {
            p.addProperty("device_status", p.get("device_status").toString());
        }
        JsonObject status = d.getAsJsonObject("status");
        for (Map.Entry<String, JsonElement> e : p.entrySet()) {
            status.add(e.getKey(), e.getValue());
        }
        return ok(new JsonObject());
    }
}
