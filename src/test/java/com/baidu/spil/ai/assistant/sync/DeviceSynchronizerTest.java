/*
 * Checks that speaker state followed through the cloud's long poll reaches the app. The info flow
 * shows a new answer after playback starts. DeviceSynchronizer listeners get only states matching
 * the pattern they registered, plus connection changes, and a listener joining late gets the last
 * matching state at once. NightModeController follows the night schedule held in the cloud's
 * settings. Tests change the cloud's state while holding the lock of the object they edit, then
 * wait with Flow.waitFor for the app to notice. The helpers heard and play write the speaker's
 * side, listener records what a listener is told, and shown lays out the chat list so its text can
 * be read.
 */
package com.baidu.spil.ai.assistant.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.resource.HomeFlow;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.AccountApi;
import standin.cloud.InfoFlowApi;
import standin.cloud.ResourceApi;
import standin.cloud.SettingsApi;
import standin.cloud.SpeakerCloud;

/**
 * The speaker's state as the app follows it: the long poll of the stand-in cloud, answered from
 * what the speaker does, reaches the screens and controllers that listen.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSynchronizerTest {

    /**
     * Namespace and name joined by a dot, the same form listener() records, so it can be compared
     * with list entries.
     */
    private static final String PLAYBACK = "ai.dueros.device_interface.audio_player.PlaybackState";

    private SpeakerCloud cloud;

    @Before
    public void setUp() throws Exception {
        cloud = HomeFlow.cloud();
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void aStateChangeOfTheSpeakerBringsItsAnswerToTheInfoFlow() {
        long now = System.currentTimeMillis();
        // A chat from one minute before now is seeded before the launch; the test waits for its
        // answer to be shown before adding the new one.
        heard(now - 60000, "你好", "你好呀");
        MainActivity main = (MainActivity) Flow.launch();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_infoflow);
        Flow.waitFor("the info flow", () -> shown(main).contains("你好呀"));
        // the user asks the speaker for a story: it answers and starts playing it
        heard(now, "放小猪佩奇", "好的，小猪佩奇");
        play();
        // the info flow asks for newer chats half a second after a state arrives
        Flow.waitFor("the answer", () -> {
            // Each check idles half a second first, so the delayed request for newer chats has run
            // before the list is read.
            Flow.idle(500);
            return shown(main).contains("好的，小猪佩奇");
        });
    }

    @Test
    public void listenersHearTheirTopicsAndOneJoiningHearsTheLastStateAtOnce() throws Exception {
        Flow.launch();
        List<String> player = new CopyOnWriteArrayList<>();
        List<String> night = new CopyOnWriteArrayList<>();
        // This pattern is a regular expression: the escaped dots and the final ".*" match every
        // audio_player state, so PLAYBACK reaches it; the night-mode name below is never triggered
        // by play(), so night stays empty.
        DeviceSynchronizer.getInstance().registerListener("ai\\.dueros\\.device_interface\\.audio_player\\..*",
                listener(player));
        DeviceSynchronizer.getInstance().registerListener("ai.e2edueros.device_interface.venus_night.SetNightMode",
                listener(night));
        play();
        Flow.waitFor("the playback state", () -> player.contains(PLAYBACK));
        assertTrue(night.isEmpty());

        // the cloud goes away: the listeners hear that the speaker is out of reach
        SpeakerCloud.stop();
        // With the cloud stopped the polls fail, and the listener is told connected false.
        Flow.waitFor("the speaker out of reach", () -> player.contains("connected false"));
        List<String> joined = new CopyOnWriteArrayList<>();
        // Registered after the cloud stopped, this listener still gets PLAYBACK right after
        // Flow.idle(0), and only that, so the synchronizer replays the last matching state to a
        // new listener.
        DeviceSynchronizer.getInstance().registerListener(PLAYBACK, listener(joined));
        Flow.idle(0);
        assertEquals("[" + PLAYBACK + "]", joined.toString());

        // it comes back while the synchronizer waits (20 s) after six failed polls: the network
        // coming back ends the wait
        Thread.sleep(1000);
        // Taken when the cloud restarts; the final check needs reconnection within 10 s, under the
        // 20 s wait described above, so it shows the broadcast cut the wait short.
        long back = System.currentTimeMillis();
        cloud = SpeakerCloud.start();
        // The restarted cloud gets dev-1 bound to Flow.BDUSS again, as the setUp cloud had.
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        // The connectivity broadcast is what ends the synchronizer's wait between failed polls.
        Flow.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Flow.waitFor("the speaker in reach", () -> player.contains("connected true"));
        assertTrue(System.currentTimeMillis() - back < 10000);
    }

    @Test
    public void theSpeakersNightModeReachesTheController() {
        Flow.launch();
        List<Boolean> modes = new CopyOnWriteArrayList<>();
        // Each reported state is appended, so the last element is the current mode.
        NightModeController.getInstance().addStateListener(modes::add);
        long now = System.currentTimeMillis();
        JsonObject schedule = SettingsApi.of(cloud, Flow.BDUSS).night;
        // The three properties change while the settings state's lock is held, so they change
        // together for anything reading under the same lock.
        synchronized (cloud.state(SettingsApi.State.class)) {
            schedule.addProperty("switch", "on");
            // A window from one hour before now to one hour after contains now, so night mode is
            // expected on.
            schedule.addProperty("startDate", now - 3600000);
            schedule.addProperty("endDate", now + 3600000);
        }
        Flow.waitFor("night mode", () -> modes.contains(true));
        synchronized (cloud.state(SettingsApi.State.class)) {
            // Moving the end to half an hour before now puts now outside the window; the wait
            // checks that the last reported state is false.
            schedule.addProperty("endDate", now - 1800000);
        }
        Flow.waitFor("night mode over", () -> !modes.get(modes.size() - 1));
    }

    private void heard(long time, String query, String answer) {
        // Builds the heard record as single-quoted JSON; query and answer are inserted unescaped,
        // so they must not contain a single quote.
        InfoFlowApi.heard(cloud, Flow.BDUSS, "dev-1", time, "{recog_result:'" + query
                + "',namespace:'ai.dueros.device_interface.voice_output',tts_text:'" + answer + "'}");
    }

    /** The speaker starts playing a story. */
    private void play() {
        ResourceApi.Player speaker = HomeFlow.speaker(cloud);
        // Token and activity are set under the player's lock so they change together for any
        // reader holding the same lock.
        synchronized (speaker) {
            speaker.token = HomeFlow.track(cloud, "story-101-1").token();
            speaker.activity = "PLAYING";
        }
    }

    /**
     * Records states as "namespace.name" and connection changes as "connected true" or "connected
     * false" in one list, keeping the order they came in.
     */
    private static IDeviceSynchronizer.DeviceStateListener listener(List<String> heard) {
        return new IDeviceSynchronizer.DeviceStateListener() {
            @Override
            public void onState(String namespace, String name, JSONObject data) {
                heard.add(namespace + "." + name);
            }

            @Override
            public void onBoxConnectedState(boolean connected) {
                heard.add("connected " + connected);
            }
        };
    }

    private static String shown(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.chat_list);
        // Measuring the list at 1080 by 100000 pixels and laying it out lets every chat be bound
        // to a row before Flow.screen reads the screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        return Flow.screen(main);
    }
}
