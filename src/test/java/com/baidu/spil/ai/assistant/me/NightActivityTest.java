/*
 * Checks that night mode sends its switch and its start and end times to SpeakerCloud, and reads
 * them back from there. turn() works a time picker's wheels the way a user's scroll would.
 * Clearing local preferences before reopening means the shown times can only come from the cloud.
 */
package com.baidu.spil.ai.assistant.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import standin.cloud.AccountApi;
import standin.cloud.SettingsApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class NightActivityTest {

    private SpeakerCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    /** The user turns a wheel of a time picker to value. */
    private static void turn(NightActivity night, int picker, int wheel, int value) {
        // Wheel 0 of a picker is the hour and wheel 1 the minute.
        NumberPicker p = (NumberPicker) ((ViewGroup) night.findViewById(picker)).getChildAt(wheel);
        int old = p.getValue();
        p.setValue(value);
        // setValue does not notify the listener, so the listener is called through the shadow with
        // the old and new values.
        shadowOf(p).getOnValueChangeListener().onValueChange(p, old, value);
    }

    private static int hour(JsonObject night, String key) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(night.get(key).getAsLong());
        // Packs the saved time as HHMM in the default time zone. For example, 23:30 gives 2330 and
        // 06:00 gives 600.
        return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
    }

    @Test
    public void nightModeSavesItsTimes() {
        JsonObject saved = SettingsApi.of(cloud, Flow.BDUSS).night;
        Flow.click(MeTabTest.meTab(), R.id.btn_night);
        NightActivity night = Flow.next(NightActivity.class);
        assertTrue(Flow.screen(night).contains("开始时间\n22:00\n结束时间\n07:00"));
        Flow.click(night, R.id.toggleButton);
        Flow.waitFor("the switch saved", () -> saved.has("switch"));
        Flow.click(night, R.id.llBeginGroup);
        turn(night, R.id.time_picker_begin, 0, 23);
        turn(night, R.id.time_picker_begin, 1, 30);
        Flow.click(night, R.id.llEndGroup);
        turn(night, R.id.time_picker_end, 0, 6);
        // Lets the app's delayed save run before the wait starts.
        Flow.idle(1000);
        Flow.waitFor("the times saved", () -> hour(saved, "startDate") == 2330 && hour(saved, "endDate") == 600);
        assertEquals("on", saved.get("switch").getAsString());

        // Without these preferences, the reopened screen has to load the times and switch from the
        // cloud.
        PreferenceManager.getDefaultSharedPreferences(Flow.app()).edit().clear().commit();
        NightActivity again = Flow.start(new Intent(Flow.app(), NightActivity.class));
        Flow.waitFor("the saved times", () -> Flow.screen(again).contains("开始时间\n23:30\n结束时间\n06:00"));
        assertTrue(((android.widget.CompoundButton) again.findViewById(R.id.toggleButton)).isChecked());
    }
}
