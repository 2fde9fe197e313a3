/*
 * Drives VoIP calls through the app's screens and PhoneService, with VoipPeer acting as the far
 * end: it answers, rings, rejects and hangs up. The tests check what PhoneDialogActivity shows,
 * the state in PhoneState, which looping tone plays, and the call records uploaded to the cloud's
 * contact state. setUp gives every test a fresh cloud with a bound device and contacts, launches
 * the app and waits until the engine is registered. tearDown then destroys what Flow built.
 */
package com.baidu.speech.spil.sdk.comm.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.baidu.speech.spil.sdk.comm.Calls;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.activity.ActiveEntryActivity;
import com.baidu.speech.spil.sdk.comm.contact.activity.CallRecordMainActivity;
import com.baidu.speech.spil.sdk.comm.contact.activity.ContactDetailActivity;
import com.baidu.speech.spil.sdk.comm.contact.activity.ContactListActivity;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.CallRecordUtil;
import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.assistant.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import standin.cloud.AccountApi;
import standin.cloud.ContactApi;
import standin.cloud.SpeakerCloud;
import standin.device.VoipPeer;

@RunWith(RobolectricTestRunner.class)
public class PhoneDialogActivityTest {

    /**
     * Kept so that records() can lock and read this run's contact state.
     */
    private SpeakerCloud cloud;
    private Activity main;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        AccountApi.bind(cloud, Flow.BDUSS, "dev-1", "客厅音箱");
        // Among the opened contacts are 王芳 at 13900001111 and 李雷 at 13900002222, the names and
        // numbers the tests later assert.
        ContactApi.open(cloud, Flow.BDUSS, "13800138000", "小明", "王芳", "13900001111", "李雷", "13900002222");
        Flow.grantAll();
        Calls.fresh();
        // Each player source reports a 1000 ms length, so the shadow players can prepare and play
        // the tones.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        main = Flow.launch();
        // the app sees the opened account and starts its call service, which registers the engine
        Flow.waitFor("the call service", () -> Flow.service(PhoneService.class) != null);
        // Calls must not be placed before the engine reports a successful registration.
        Flow.waitFor("registration", () -> PhoneAccount.getInstance().isRegisterSuccess());
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    @Test
    public void aCallFollowsTheEngineToHangUpAndLeavesACallRecord() {
        ActiveEntryActivity home = (ActiveEntryActivity) Calls.callButton(main);
        Flow.click(home, R.id.communicate_action);
        ContactListActivity list = Flow.next(ContactListActivity.class);
        ListView rows = Calls.rows(list, 2);
        // Position 5 of the list is the row for 李雷.
        rows.performItemClick(null, 5, 0); // 李雷, first by pinyin
        ContactDetailActivity detail = Flow.next(ContactDetailActivity.class);
        Flow.click(detail, R.id.btn_call);

        PhoneDialogActivity call = Flow.next(PhoneDialogActivity.class);
        // Flow.screen joins the visible non-empty texts top to bottom, so this is the name, the
        // waiting text and the hang-up button.
        assertEquals("李雷\n正在等待对方接听…\n挂断", Flow.screen(call));
        assertEquals(View.GONE, call.findViewById(R.id.dialog_ok_part).getVisibility());
        assertTrue(playing("mediaPlayer")); // the dial tone
        assertTrue(VoipPeer.answer());
        // Runs the main looper so that the state change posted by the answer has landed before the
        // state is read.
        Flow.idle(0);
        assertEquals(2, PhoneState.getInstance().getCurrentState());
        // Real time passes between polls, so the talk timer reaches 00:01, and the mute and
        // speaker buttons appear once the call is connected.
        Flow.waitFor("a second of talk", () -> Flow.screen(call).equals("李雷\n00:01\n静音\n免提\n挂断"));

        Flow.click(call, R.id.dialog_cancel);
        assertTrue(call.isFinishing());
        // The record is uploaded in the background, hence the polling.
        Flow.waitFor("the call record", () -> records().size() == 1);
        JsonObject record = records().get(0);
        assertEquals("李雷", record.get("name").getAsString());
        assertEquals("13900002222", record.get("phone").getAsString());
        assertEquals(1, record.get("type").getAsInt()); // outgoing
        assertEquals(0, record.get("callStatus").getAsInt()); // connected
        // The screen had already shown 00:01, so the recorded duration is at least 1000.
        assertTrue(record.get("duration").getAsLong() >= 1000);
        assertEquals(0, PhoneState.getInstance().getCurrentState());

        // Screens are closed before the call log opens; the log loads the record back from the
        // cloud and lists it as 呼出01秒.
        Flow.closeScreens();
        CallRecordMainActivity log = Flow.start(new android.content.Intent(Flow.app(), CallRecordMainActivity.class));
        Flow.waitFor("the record listed", () -> Flow.screen(log).contains("李雷\n呼出01秒"));
    }

    @Test
    public void aCallCancelledWhileRingingIsRecordedAsCancelled() {
        // Places the call directly, skipping the contact screens.
        PhoneUtils.call(main, "王芳", "13900001111");
        PhoneDialogActivity call = Flow.next(PhoneDialogActivity.class);
        Flow.idle(0);
        // Ringing and not yet answered, the state is 1; after an answer it is 2 and after hang-up
        // 0.
        assertEquals(1, PhoneState.getInstance().getCurrentState());
        Flow.click(call, R.id.dialog_cancel);
        Flow.waitFor("the call record", () -> records().size() == 1);
        // A cancelled outgoing call gets callStatus 1 and duration 0.
        assertEquals(1, records().get(0).get("callStatus").getAsInt());
        assertEquals(0, records().get(0).get("duration").getAsLong());
        assertFalse(VoipPeer.answer()); // the engine has no call left
    }

    @Test
    public void anIncomingCallRingsAcceptsAndEndsWhenTheFarEndHangsUp() {
        // ring returns a value above 0 when the incoming call was placed.
        assertTrue(VoipPeer.ring("爸爸") > 0);
        Flow.idle(0);
        PhoneDialogActivity call = Flow.next(PhoneDialogActivity.class);
        assertEquals("爸爸", ((android.widget.TextView) call.findViewById(R.id.display_name)).getText().toString());
        assertEquals(View.VISIBLE, call.findViewById(R.id.dialog_ok).getVisibility());
        // The ringtone player loops, while the dial-tone player stays silent for an incoming call.
        assertTrue(playing("mediaPlayerRing"));
        assertFalse(playing("mediaPlayer")); // no dial tone
        Flow.click(call, R.id.dialog_ok);
        assertEquals(2, PhoneState.getInstance().getCurrentState());
        assertEquals(View.GONE, call.findViewById(R.id.dialog_cancel_part).getVisibility());

        assertTrue(VoipPeer.hangUp());
        Flow.idle(0);
        assertTrue(call.isFinishing());
        assertEquals(0, PhoneState.getInstance().getCurrentState());
        // PhoneState still reports isCall true after it has returned to state 0.
        assertTrue(PhoneState.getInstance().isCall());
        Flow.waitFor("the call record", () -> records().size() == 1);
        JsonObject record = records().get(0);
        assertEquals("爸爸", record.get("name").getAsString());
        assertEquals(0, record.get("type").getAsInt()); // incoming
        assertEquals(0, record.get("callStatus").getAsInt());
        assertTrue(record.get("startDate").getAsLong() > 0);
    }

    @Test
    public void anIncomingCallRejectedHereAndACallTheFarEndRejectsAreRecordedAsRejected() {
        assertTrue(VoipPeer.ring("爸爸") > 0);
        Flow.idle(0);
        Flow.click(Flow.next(PhoneDialogActivity.class), R.id.dialog_cancel);
        Flow.waitFor("the call record", () -> records().size() == 1);
        // An incoming call rejected on this side gets callStatus 2.
        assertEquals(2, records().get(0).get("callStatus").getAsInt());
        // the app drops its shared record when the answer comes; the next call fills a new one
        Flow.waitFor("the record's answer", () -> ReflectionHelpers.getStaticField(CallRecordUtil.class, "record") == null);

        PhoneUtils.call(main, "王芳", "13900001111");
        Flow.next(PhoneDialogActivity.class);
        Flow.idle(0);
        // The far end hangs up before answering, which is recorded like a rejection.
        assertTrue(VoipPeer.hangUp());
        Flow.idle(0);
        Flow.waitFor("the call record", () -> records().size() == 2);
        // With two records, the outgoing call is at index 0, so the newest record comes first in
        // the list.
        assertEquals(1, records().get(0).get("type").getAsInt());
        assertEquals(2, records().get(0).get("callStatus").getAsInt());
    }

    /** Whether the call service's player in field plays its tone, over and over. */
    private static boolean playing(String field) {
        // Reads the named field of the running PhoneService, then that object's "player" field; a
        // missing player counts as not playing.
        MediaPlayer player = ReflectionHelpers.getField(ReflectionHelpers.getField(Flow.service(PhoneService.class), field), "player");
        return player != null && player.isPlaying() && player.isLooping();
    }

    /**
     * Copies the records while holding the lock on the cloud's ContactApi.State, so callers
     * iterate a snapshot rather than the live list.
     */
    private List<JsonObject> records() {
        synchronized (cloud.state(ContactApi.State.class)) {
            return new java.util.ArrayList<>(ContactApi.of(cloud, Flow.BDUSS).records);
        }
    }
}
