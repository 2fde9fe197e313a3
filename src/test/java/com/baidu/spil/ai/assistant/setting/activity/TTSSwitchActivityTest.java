/*
 * Covers TTSSwitchActivity, which shows the switch3dTts value the cloud keeps under lab.Tts and
 * flips it on each tap. The first test reaches it from SettingSwitchActivity's grid and checks the
 * image and the cloud's value after a tap, after reopening and after a second tap. The second test
 * holds back the cloud's answer until the screen has been destroyed and expects no toast. The
 * state helper reads the resource id the switch image's drawable was created from.
 */
package com.baidu.spil.ai.assistant.setting.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

import standin.cloud.AccountApi;
import standin.cloud.SettingsApi;
import standin.cloud.SpeakerCloud;

/** The switch grid has no route in this version: it is started directly. */
@RunWith(RobolectricTestRunner.class)
public class TTSSwitchActivityTest {

    @After
    public void tearDown() {
        Flow.end();
    }

    private static int state(Activity tts) {
        // The result is compared with switch_tts_state_on and switch_tts_state_off, so it tells
        // which of the two images is showing.
        return shadowOf(((ImageView) tts.findViewById(R.id.switch_tts_state)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theSwitchGridOpensTheTtsSwitchWhichTheCloudKeeps() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
        Flow.launch();
        // getNextStartedActivity takes the guide out of Robolectric's queue of started activities,
        // so it is not the next screen looked for below.
        shadowOf(Flow.app()).getNextStartedActivity(); // the first-use guide
        SettingSwitchActivity grid = Flow.start(new Intent(Flow.app(), SettingSwitchActivity.class));
        GridView items = grid.findViewById(R.id.item_grid);
        // Grid position 0 is the item that opens the TTS switch.
        items.performItemClick(items.getChildAt(0), 0, 0);
        TTSSwitchActivity tts = Flow.next(TTSSwitchActivity.class);
        Flow.click(tts, R.id.switch_tts_state);
        Flow.waitFor("the switch on", () -> state(tts) == R.drawable.switch_tts_state_on);
        assertEquals("on", SettingsApi.of(cloud, Flow.BDUSS).lab.getAsJsonObject("Tts").get("switch3dTts").getAsString());

        // A new instance reads the saved value from the cloud, so it has to open in the on state.
        Activity again = Flow.start(new Intent(Flow.app(), TTSSwitchActivity.class));
        Flow.waitFor("the saved switch", () -> state(again) == R.drawable.switch_tts_state_on);
        // the first tap after reopening turns it off
        Flow.click(again, R.id.switch_tts_state);
        Flow.waitFor("the switch off", () -> state(again) == R.drawable.switch_tts_state_off);
        assertEquals("off", SettingsApi.of(cloud, Flow.BDUSS).lab.getAsJsonObject("Tts").get("switch3dTts").getAsString());
    }

    @Test
    public void theCloudsAnswerAfterTheScreenIsLeftShowsNoError() throws Exception {
        SpeakerCloud cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        // The latch keeps the cloud's handler waiting until the screen has been destroyed, so the
        // answer always arrives after the screen is gone.
        CountDownLatch left = new CountDownLatch(1);
        AtomicLong answeredAt = new AtomicLong();
        cloud.on("GET", "/labSwitch/get", req -> {
            left.await();
            JsonObject body = new JsonObject();
            body.addProperty("code", 0);
            JsonObject on = new JsonObject();
            on.addProperty("switch3dTts", "on");
            JsonObject lab = new JsonObject();
            lab.add("Tts", on);
            body.add("data", lab);
            // The time is recorded just before the reply. The wait below then lets more than 500
            // ms pass so the app can handle the late answer.
            answeredAt.set(System.currentTimeMillis());
            return SpeakerCloud.Resp.json(body);
        });
        // The screen is started without Flow.launch or granted permissions, and it is destroyed
        // right away.
        Activity tts = Flow.start(new Intent(Flow.app(), TTSSwitchActivity.class));
        Flow.destroy(tts);
        left.countDown();
        Flow.waitFor("the answer handled", () -> answeredAt.get() > 0
                && System.currentTimeMillis() - answeredAt.get() > 500);
        // No toast at all means the answer that came after destroy was dropped and not reported.
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
