/*
 * Checks that the event bodies built by PushEventBuilder and CustomizationEventBuilder carry the
 * bound speaker's identity once the app is launched and signed in. The test binds a speaker with
 * an ASR pid on the SpeakerCloud and clears AccountManager's device info, so the launch itself has
 * to supply it. It then turns each event into a Gson tree and compares its joined fields as one
 * string, so a mismatch shows every field at once.
 */
package com.baidu.spil.ai.assistant.protocol;

import static org.junit.Assert.assertEquals;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.sdk.httplibrary.directive.Event;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class PushEventBuilderTest {

    @After
    public void tearDown() {
        Flow.end();
    }

    /** Events to the cloud name the signed-in account's speaker: its id, the token and its ASR pid. */
    @Test
    public void eventsCarryTheBoundSpeaker() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        // The pid goes on the bound device's info, and all three events below are expected to
        // carry it as 1912.
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱").info.addProperty("asr_pid", "1912");
        Flow.grantAll();
        // a signed-in app keeps the speaker's info; an earlier test's speaker must not stand in
        AccountManager.getInstance().setDeviceInfo(null);
        Flow.launch();
        Gson gson = new Gson();
        // Message type 6 and the body "{}" are expected back unchanged as msg_type and
        // app_push_body, and the token as "T-" followed by the BDUSS.
        JsonObject push = gson.toJsonTree(PushEventBuilder.buildPushEvent(6, "{}")).getAsJsonObject();
        // push.get("pid") is joined as a JsonElement, so a string pid would print in quotes; the
        // expected bare 1912 means it is serialized as a number.
        assertEquals("1912 6 dev-1 T-" + Flow.BDUSS + " {}", push.get("pid") + " " + push.get("msg_type").getAsInt()
                + " " + push.get("dcs_deviceid").getAsString() + " " + push.get("dcs_token").getAsString() + " "
                + push.get("app_push_body").getAsString());
        JsonObject audio = gson.toJsonTree(PushEventBuilder.buildAudioEvent("sn-1")).getAsJsonObject();
        assertEquals("1912 9 sn-1", audio.get("pid") + " " + audio.get("msg_type") + " " + audio.get("sn").getAsString());
        JsonObject view = gson.toJsonTree(CustomizationEventBuilder.buildViewEvent(new Event(null, null), 42L))
                .getAsJsonObject();
        // The view event is built with page stamp 42 and is expected to carry a page size of 10
        // and a customization header in its first client-context entry.
        assertEquals("1912 dev-1 42 10 ai.e2edueros.device_interface.customization", view.get("pid") + " "
                + view.get("deviceId").getAsString() + " " + view.get("pageStamp") + " " + view.get("pageSize") + " "
                + view.getAsJsonArray("clientContext").get(0).getAsJsonObject().getAsJsonObject("header")
                .get("namespace").getAsString());
        // The authorization holds the same token as dcs_token, with a Bearer prefix.
        assertEquals("Bearer T-" + Flow.BDUSS, view.get("authorization").getAsString());
    }
}
