/*
 * Drives the leave-message screen end to end against SpeakerCloud. A simulated microphone feeds a
 * 440 Hz tone into recordings, and Robolectric's audio track shadow collects every buffer the app
 * plays. The cloud's MessageApi state records what was sent and heard. Before each test, setUp
 * clears the app's process-wide singletons and binds the same account to speaker dev-1, so rows
 * and audio from one test do not carry into the next. The record, dots and pull helpers act out
 * the user's hold, glance and pull, and the waits poll until the app's background work catches up.
 */
package com.baidu.spil.ai.assistant.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.dao.LeaveMsgDao;
import com.baidu.spil.ai.assistant.util.AudioCacheTask;
import com.baidu.spil.ai.assistant.util.AudioDiskUtil;
import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.AccountApi;
import standin.cloud.InfoFlowApi;
import standin.cloud.MessageApi;
import standin.cloud.SpeakerCloud;

@RunWith(RobolectricTestRunner.class)
public class LeaveMsgActivityTest {

    /** What the microphone hears: 1.5 s of a 440 Hz tone at 16 kHz. */
    private static final int MIC_SAMPLES = 24000;

    private SpeakerCloud cloud;
    /**
     * The audio listener may add to this while bytes() and loudness() iterate it, which a
     * copy-on-write list allows without a ConcurrentModificationException.
     */
    private final List<byte[]> played = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // the app's singletons over the database and the audio cache live as long as the process
        for (Class<?> type : new Class<?>[] {LeaveMsgDao.class, AudioDiskUtil.class, AudioCacheTask.class}) {
            // setAccessible lets the test write the static field even if it is private, and
            // setting it to null drops the object an earlier test built.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        // Each buffer any AudioTrack writes is kept whole, so the assertions can count its bytes
        // and measure its level.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data));
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void aRecordedMessageIsSentListedAndPlayed() {
        Activity main = MeTabTest.meTab();
        Flow.click(main, R.id.btn_message);
        LeaveMsgActivity screen = Flow.next(LeaveMsgActivity.class);
        RecyclerView list = screen.findViewById(R.id.rv_leave_message);
        // The button is held through 500 ms of looper time plus 1200 ms of real sleep after the
        // microphone starts, then released on the button.
        record(screen, 1200, false);
        List<JsonObject> kept = messages();
        // A row's length label ends in a double quote, so a row containing one means the list has
        // shown the sent message.
        Flow.waitFor("the message sent", () -> kept.size() == 1 && Flow.rows(list).contains("\""));
        int seconds = kept.get(0).get("seconds").getAsInt();
        assertTrue(seconds + " s", seconds >= 2);
        // the user taps it: the recording comes back from the audio cache, as the microphone heard it
        Flow.row(list, seconds + "\"").findViewById(R.id.ll_me_msg_background).performClick();
        // 24000 samples at 2 bytes each give 48000 bytes, so the whole tone must come back with
        // nothing dropped or added.
        Flow.waitFor("the message played", () -> bytes() == MIC_SAMPLES * 2);
        // A sine of amplitude 8000 has an RMS of about 8000 / √2 ≈ 5657, well above 4000. Silence
        // or mostly zero audio stays below it.
        assertTrue("not silence", loudness() > 4000);
        assertEquals(0, kept.get(0).get("source").getAsInt());
    }

    @Test
    public void tappingAnUnreadMessagePlaysItAndTheNextUnreadOne() {
        MessageApi.speakerLeaves(cloud, Flow.BDUSS, "dev-1", "早上好");
        MessageApi.speakerLeaves(cloud, Flow.BDUSS, "dev-1", "记得吃早饭哦");
        RecyclerView list = screen().findViewById(R.id.rv_leave_message);
        // Each message the speaker leaves arrives unread, so two red dots mean both rows are on
        // screen.
        Flow.waitFor("the messages", () -> dots(list) == 2);
        list.getChildAt(0).findViewById(R.id.ll_duer_msg_background).performClick();
        // both are heard, one after the other, and the cloud learns it
        Flow.waitFor("both played", () -> bytes() == 9 * InfoFlowApi.CHAR_SAMPLES * 2);
        // Status 1 on the cloud for every message is how this test tells that the app reported
        // them heard.
        Flow.waitFor("both heard", () -> messages().stream().allMatch(m -> m.get("status").getAsInt() == 1));
        assertEquals(0, dots(list));
    }

    @Test
    public void oldMessagesPageInNewOnesArriveAndTheListIsKept() {
        for (int i = 1; i <= 12; i++) {
            // the 12th is 2.2 s long: 3 s as the list shows it
            MessageApi.speakerLeaves(cloud, Flow.BDUSS, "dev-1", i == 12 ? "第十二条留言说得比较长一些要三秒钟才能说完的" : "留言" + i);
        }
        LeaveMsgActivity screen = screen();
        RecyclerView list = screen.findViewById(R.id.rv_leave_message);
        // Only 10 of the 12 appear on first load, all unread.
        Flow.waitFor("the newest page", () -> dots(list) == 10);
        // The newest two end the list: message 11 at 1" and the longer message 12 at 3".
        assertTrue(Flow.rows(list), Flow.rows(list).endsWith("|1\"|3\""));
        // the user pulls down for older messages: none in the database, so the server's page
        pull(list, SwipyRefreshLayoutDirection.TOP);
        Flow.waitFor("the older page", () -> dots(list) == 12);
        // the speaker leaves one more: the push tells the screen
        MessageApi.speakerLeaves(cloud, Flow.BDUSS, "dev-1", "新留言");
        // The event tag is what the screen listens for. The empty payload is enough to make it
        // reload.
        RxBus.get().post("update_leave_msg", "");
        Flow.waitFor("the new message", () -> dots(list) == 13);
        // it is heard; the next visit shows the kept list, even while the server fails
        list.getChildAt(12).findViewById(R.id.ll_duer_msg_background).performClick();
        // With the largest bound and room for 20, a count of 13 means every message has reached
        // the local database.
        Flow.waitFor("heard and kept", () -> messages().get(12).get("status").getAsInt() == 1
                && LeaveMsgDao.getInstance().loadLeaveMsgs(Long.MAX_VALUE, 20).size() == 13);
        Flow.closeScreens();
        // From here every list request fails with 500, so the reopened screen can only show what
        // the database kept.
        cloud.on("GET", "/leaveMsg/list", req -> SpeakerCloud.Resp.status(500, "busy"));
        RecyclerView again = Flow.<LeaveMsgActivity>start(new Intent(Flow.app(), LeaveMsgActivity.class))
                .findViewById(R.id.rv_leave_message);
        Flow.idle(500);
        // The kept page is the newest 10, messages 4 to 13. Message 13 was heard, so 9 of them
        // still show a dot.
        assertEquals(9, dots(again));
        assertTrue(Flow.rows(again), Flow.rows(again).endsWith("|1\"|3\"|1\""));
        assertEquals(10, again.getAdapter().getItemCount());
    }

    @Test
    public void thePushActionOpensTheMessagesAndBackGoesHome() {
        Flow.grantAll();
        Flow.launch();
        Intent push = new Intent(LeaveMsgActivity.PUSH_ACTION);
        // Resolving the bare action through the package manager checks that the manifest routes
        // the push to this screen.
        ResolveInfo found = Flow.app().getPackageManager().resolveActivity(push, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(LeaveMsgActivity.class.getName(), found.activityInfo.name);
        LeaveMsgActivity screen = Flow.start(push.setClassName(Flow.app(), found.activityInfo.name));
        // Clears earlier starts so the next started activity read is the one the back press makes.
        shadowOf(Flow.app()).clearNextStartedActivities();
        screen.onBackPressed();
        Intent home = shadowOf(Flow.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Index 0 of frg_current is the tab MainActivity is asked to show.
        assertEquals(0, home.getIntExtra("frg_current", -1));
    }

    @Test
    public void shortCancelledOrRefusedRecordingsAreNotListed() {
        LeaveMsgActivity screen = screen();
        TextView tips = screen.findViewById(R.id.tv_tips);
        // released before the microphone started
        record(screen, 0, false);
        assertEquals(screen.getString(R.string.record_too_short), tips.getText().toString());
        // slid up off the button, then released
        record(screen, 600, true);
        assertEquals(screen.getString(R.string.record_tips), tips.getText().toString());
        // the screen takes the gesture over, so the button gets a cancel instead of the release
        screen.findViewById(R.id.bt_record).performLongClick();
        Flow.idle(1100);
        screen.findViewById(R.id.bt_record).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 10, 10, 0));
        assertEquals(screen.getString(R.string.record_tips), tips.getText().toString());
        // the server refuses it
        cloud.on("POST", "/leaveMsg/add", req -> SpeakerCloud.Resp.json("{\"code\":-2,\"msg\":\"bad message\"}"));
        record(screen, 1200, false);
        Flow.waitFor("the refusal", () -> screen.getString(R.string.leave_msg_send_error)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, screen.<RecyclerView>findViewById(R.id.rv_leave_message).getAdapter().getItemCount());
        // without the microphone permission the screen asks for it
        shadowOf(Flow.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        screen.findViewById(R.id.bt_record).performLongClick();
        assertEquals(Manifest.permission.RECORD_AUDIO,
                shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        // None of the five attempts left a message on the cloud.
        assertTrue(messages().isEmpty());
    }

    /** Signs in and opens the messages screen. */
    private static LeaveMsgActivity screen() {
        Flow.grantAll();
        Flow.launch();
        return Flow.start(new Intent(Flow.app(), LeaveMsgActivity.class));
    }

    private List<JsonObject> messages() {
        // The cloud's message list for this account and speaker, read fresh on each call.
        return cloud.state(MessageApi.State.class).of(Flow.BDUSS, "dev-1");
    }

    /**
     * The user holds the record button for ms after the microphone started (0: lets go before),
     * sliding off it first when cancel.
     */
    private static void record(LeaveMsgActivity screen, long ms, boolean cancel) {
        // A fresh source restarts the tone at sample 0 for every recording.
        microphone();
        View button = screen.findViewById(R.id.bt_record);
        button.performLongClick();
        if (ms > 0) {
            Flow.idle(500);
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        if (cancel) {
            // A move to y = −50, above the button, slides the finger off it before release.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, -50, 0));
        }
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, cancel ? -50 : 10, 0));
        // Lets the app handle the release, its tips and any upload it starts before the caller
        // checks.
        Flow.idle(500);
    }

    /** The microphone hears a tone, then the recorder's reads end. */
    private static void microphone() {
        // A one-slot array lets the anonymous source advance a counter shared across reads.
        final int[] at = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                int n = 0;
                // The loop writes whole samples only: n + 1 < size keeps room for two bytes. It
                // stops after MIC_SAMPLES, so later reads return 0 and the recorder sees the
                // stream end.
                for (; n + 1 < size && at[0] < MIC_SAMPLES; n += 2, at[0]++) {
                    // With 16000 samples a second, one 440 Hz cycle spans about 36.4 samples, and
                    // the peak is 8000.
                    short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * at[0] / 16000));
                    // Little-endian 16-bit PCM: the low byte first, then the high byte.
                    buffer[offset + n] = (byte) v;
                    buffer[offset + n + 1] = (byte) (v >> 8);
                }
                return n;
            }
        });
    }

    private int bytes() {
        return played.stream().mapToInt(b -> b.length).sum();
    }

    /** Root mean square of the samples played. */
    private double loudness() {
        long sum = 0;
        int n = 0;
        for (byte[] b : played) {
            for (int i = 0; i + 1 < b.length; i += 2, n++) {
                // Masking the low byte keeps it unsigned. The shifted high byte carries the sign,
                // which rebuilds the signed sample.
                short v = (short) ((b[i] & 0xff) | (b[i + 1] << 8));
                sum += v * v;
            }
        }
        // With nothing played, n is 0 and the result is NaN, which fails the > 4000 check.
        return Math.sqrt(sum / (double) n);
    }

    /** Unread messages shown (red dots). */
    private static int dots(RecyclerView list) {
        Flow.rows(list);
        int n = 0;
        // Counts only the rows the RecyclerView has laid out as children.
        for (int i = 0; i < list.getChildCount(); i++) {
            View dot = list.getChildAt(i).findViewById(R.id.iv_red_circle);
            n += dot != null && dot.getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    /** The user pulls the list: the pull layout hands the app its refresh with the direction. */
    private static void pull(RecyclerView list, SwipyRefreshLayoutDirection direction) {
        try {
            // The listener is read from the pull layout's private field. The list must sit
            // directly inside that layout, since its parent is cast to it.
            Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipyRefreshLayout.OnRefreshListener) listener.get(list.getParent())).onRefresh(direction);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
