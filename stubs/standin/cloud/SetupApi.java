// Stand-in speaker cloud, speaker setup: POST speaker/register, sent by the app once a speaker it
// set up over Bluetooth has told its device info. The speaker becomes bound to the account of the
// request's token (AccountApi.State; a speaker has one owner, so it leaves any other account), with
// what it reported (name, model, versions, Wi-Fi), and speaker/bindlist and speaker/getinfo then
// return it. Answers {"code":0,"data":{"speaker_id"}}; no account -1, no device_id 1.
package standin.cloud;

import com.google.gson.JsonObject;

import java.util.Map;

public class SetupApi {

    static void install(final SpeakerCloud cloud) {
        final AccountApi.State state = cloud.state(AccountApi.State.class);

        cloud.on("POST", "/speaker/register", req -> {
            AccountApi.Account account = state.of(req);
            if (account == null) {
                return SpeakerCloud.Resp.json(AccountApi.code(-1, "invalid token"));
            }
            JsonObject reported = req.json();
            if (!reported.has("device_id") || reported.get("device_id").getAsString().isEmpty()) {
                return SpeakerCloud.Resp.json(AccountApi.code(1, "device_id missing"));
            }
            String deviceId = reported.get("device_id").getAsString();
            synchronized (state) {
                for (AccountApi.Account a : state.accounts.values()) {
                    a.speakers.removeIf(s -> deviceId.equals(s.get("device_id")));
                }
            }
            String name = reported.has("nick_name") ? reported.get("nick_name").getAsString() : deviceId;
            AccountApi.Speaker speaker = AccountApi.bind(cloud, account.bduss, deviceId, name);
            synchronized (state) {
                for (Map.Entry<String, com.google.gson.JsonElement> e : reported.entrySet()) {
                    speaker.info.add(e.getKey(), e.getValue());
                }
            }
            JsonObject data = new JsonObject();
            data.addProperty("speaker_id", speaker.get("speaker_id"));
            JsonObject body = AccountApi.code(0, "");
            body.add("data", data);
            return SpeakerCloud.Resp.json(body);
        });
    }
}
