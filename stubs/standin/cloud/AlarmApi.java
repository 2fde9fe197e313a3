// Stand-in speaker cloud, alerts: the alarmClock/operate and reminder/operate endpoints that take
// the alerts events (SetAlarm, EditAlarm, DeleteAlarm, ViewAlarm and the Reminder ones) meant for
// the speaker. Each speaker's alarms and reminders are kept in memory, keyed by the request's
// deviceId, which must be a speaker of the account whose token the request carries.
package standin.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlarmApi {

    /** Alerts of one kind (alarms or reminders) a speaker may hold. */
    static final int MAX_ALERTS = 20;

    public static class State {
        /** Alarms and reminders by "alarm:"/"reminder:" + deviceId, each {token,date,time,repeat[,event]}. */
        public final Map<String, List<JsonObject>> alerts = new HashMap<>();
        int nextToken = 1;

        public synchronized List<JsonObject> of(String kind, String deviceId) {
            return alerts.computeIfAbsent(kind + ":" + deviceId, k -> new ArrayList<>());
        }
    }

    static void install(SpeakerCloud cloud) {
        cloud.on("POST", "/alarmClock/operate", req -> operate(cloud, req, "alarm"));
        cloud.on("POST", "/reminder/operate", req -> operate(cloud, req, "reminder"));
    }

    private static SpeakerCloud.Resp operate(SpeakerCloud cloud, SpeakerCloud.Req req, String kind)
            throws Exception {
        AccountApi.Account account = cloud.state(AccountApi.State.class).of(req);
        if (account == null) {
            return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
        }
        JsonObject body = req.json();
        String deviceId = body.has("deviceId") ? body.get("deviceId").getAsString() : "";
        boolean bound = false;
        synchronized (cloud.state(AccountApi.State.class)) {
            for (AccountApi.Speaker s : account.speakers) {
                bound |= deviceId.equals(s.get("device_id"));
            }
        }
        if (!bound) {
            return SpeakerCloud.Resp.json(AccountApi.code(-1, "no such speaker"));
        }
        JsonObject event = body.getAsJsonObject("event");
        String name = event.getAsJsonObject("header").get("name").getAsString();
        JsonObject payload = event.has("payload") ? event.getAsJsonObject("payload") : new JsonObject();
        State state = cloud.state(State.class);
        synchronized (state) {
            List<JsonObject> list = state.of(kind, deviceId);
            switch (name.replace("Reminder", "Alarm")) {
                case "ViewAlarm":
                    return view(list);
                case "SetAlarm": {
                    JsonObject alert = alert(payload);
                    int refused = refuse(list, alert, null, kind);
                    if (refused != 0) {
                        return SpeakerCloud.Resp.json(AccountApi.code(refused, "refused"));
                    }
                    alert.addProperty("token", kind + "-" + state.nextToken++);
                    list.add(alert);
                    return SpeakerCloud.Resp.json(AccountApi.code(200, "ok"));
                }
                case "EditAlarm": {
                    JsonObject from = find(list, payload.getAsJsonObject("from"));
                    if (from == null) {
                        return SpeakerCloud.Resp.json(AccountApi.code(404, "no such " + kind));
                    }
                    JsonObject to = alert(payload.getAsJsonObject("to"));
                    int refused = refuse(list, to, from, kind);
                    if (refused != 0) {
                        return SpeakerCloud.Resp.json(AccountApi.code(refused, "refused"));
                    }
                    to.add("token", from.get("token"));
                    list.set(list.indexOf(from), to);
                    return SpeakerCloud.Resp.json(AccountApi.code(200, "ok"));
                }
                case "DeleteAlarm": {
                    List<String> tokens = new ArrayList<>();
                    if (payload.has("allTokens")) {
                        for (JsonElement t : payload.getAsJsonArray("allTokens")) {
                            tokens.add(t.getAsString());
                        }
                    }
                    list.removeIf(a -> tokens.contains(a.get("token").getAsString()));
                    return SpeakerCloud.Resp.json(AccountApi.code(200, "ok"));
                }
                default:
                    return SpeakerCloud.Resp.json(AccountApi.code(400, "unknown event " + name));
            }
        }
    }

    /** The stored form of a payload: repeat rule and time, the date of a one-time alert, the
     * reminder's event text (sent URL-encoded). */
    private static JsonObject alert(JsonObject payload) throws Exception {
        JsonObject alert = new JsonObject();
        String repeat = str(payload, "repeat");
        alert.addProperty("repeat", repeat);
        alert.addProperty("time", str(payload, "time"));
        if (repeat.replace("0", "").isEmpty()) {
            alert.addProperty("date", str(payload, "date"));
        }
        if (payload.has("event")) {
            alert.addProperty("event", URLDecoder.decode(str(payload, "event"), "UTF-8"));
        }
        return alert;
    }

    /** 0 when alert may be stored in place of old (null: added); else the code the app shows:
     * 405 the same alert exists, 420 the speaker holds the most it can, 450 a past one-time
     * reminder. */
    private static int refuse(List<JsonObject> list, JsonObject alert, JsonObject old, String kind) {
        for (JsonObject a : list) {
            if (a != old && same(a, alert, "time") && same(a, alert, "repeat") && same(a, alert, "date")
                    && same(a, alert, "event")) {
                return 405;
            }
        }
        if (old == null && list.size() >= MAX_ALERTS) {
            return 420;
        }
        if ("reminder".equals(kind) && alert.has("date") && (str(alert, "date") + " " + str(alert, "time"))
                .compareTo(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())) < 0) {
            return 450;
        }
        return 0;
    }

    private static JsonObject find(List<JsonObject> list, JsonObject which) {
        for (JsonObject a : list) {
            if (which != null && a.get("token").getAsString().equals(str(which, "token"))) {
                return a;
            }
        }
        return null;
    }

    /** {code:200, directive:{header, payload:{allAlarms:[...]}}}, in order of the time of day. */
    private static SpeakerCloud.Resp view(List<JsonObject> list) {
        List<JsonObject> sorted = new ArrayList<>(list);
        sorted.sort((a, b) -> str(a, "time").compareTo(str(b, "time")));
        JsonArray all = new JsonArray();
        sorted.forEach(a -> all.add(a.deepCopy()));
        JsonObject header = new JsonObject();
        header.addProperty("namespace", "ai.e2edueros.device_interface.alerts");
        header.addProperty("name", "AlertsList");
        JsonObject payload = new JsonObject();
        payload.add("allAlarms", all);
        JsonObject directive = new JsonObject();
        directive.add("header", header);
        directive.add("payload", payload);
        JsonObject body = AccountApi.code(200, "ok");
        body.add("directive", directive);
        return SpeakerCloud.Resp.json(body);
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return str(a, key).equals(str(b, key));
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }
}
