package com.baidu.spil.ai.assistant.alarm;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.view.BottomNavigationView;
import com.google.gson.JsonObject;

import java.util.List;

import standin.cloud.AlarmApi;
import standin.cloud.SpeakerCloud;

/** What the alarm and reminder tests do as the user and as the speaker. */
final class Alerts {

    private Alerts() {
    }

    /** Launches the app, turns to the me tab and taps button; returns the screen it opens. */
    static Activity fromMeTab(int button) {
        Activity main = Flow.launch();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_setting);
        Flow.idle(0);
        Flow.click(main, button);
        return Flow.next();
    }

    /** Taps 完成 (which must be enabled) and waits for the cloud's answer and the second after. */
    static void save(Activity edit) {
        TextView done = edit.findViewById(R.id.title_text_right);
        assertTrue("完成 enabled", done.isEnabled());
        done.performClick();
        Flow.waitFor("the answer", done::isEnabled);
        Flow.idle(1000);
    }

    /** The description a DropItemView shows. */
    static String desc(Activity a, int dropItem) {
        return ((TextView) a.findViewById(dropItem).findViewById(R.id.tv_desc)).getText().toString();
    }

    /** Swipes the wheel at index child of a picker row on by steps items (a third of its height each). */
    static void turn(ViewGroup row, int child, int steps) {
        NumberPicker wheel = (NumberPicker) row.getChildAt(child);
        for (int i = 0; i < steps; i++) {
            wheel.scrollBy(0, -wheel.getHeight() / 3);
        }
        Flow.idle(0);
    }

    /** What the stand-in cloud holds for the bound speaker: kind "alarm" or "reminder". */
    static List<JsonObject> held(String kind) {
        return SpeakerCloud.get().state(AlarmApi.State.class).of(kind, "dev-1");
    }

    /** Puts an alert in the cloud, as the speaker does when told by voice. */
    static void hold(String kind, String token, String time, String repeat, String event) {
        JsonObject a = new JsonObject();
        a.addProperty("token", token);
        a.addProperty("time", time);
        a.addProperty("repeat", repeat);
        if (event != null) {
            a.addProperty("event", event);
        }
        AlarmApi.State state = SpeakerCloud.get().state(AlarmApi.State.class);
        synchronized (state) {
            state.of(kind, "dev-1").add(a);
        }
    }
}
