/*
 * Each test sends JSON pushes for the signed-in account to the SpeakerCloud through PushApi and
 * reads what the SDK's observers received. setUp starts the cloud, serves the WebSocket service
 * and initializes the SDK. It then registers one Recorder as both general and play-mode observer,
 * saves the credentials, and waits for the first connection state before clearing the record. The
 * Recorder appends every state, card list, audio token and bot type to the shared seen list, which
 * each test polls with SdkStart.await. tearDown unregisters the Recorder and stops the cloud, so
 * no observer outlives its test.
 */
package com.baidu.duer.smartmate.protocol.dpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import static com.baidu.duer.smartmate.SdkTests.BDUSS;
import static com.baidu.duer.smartmate.SdkTests.UID;

import android.app.Application;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.SdkStart;
import com.baidu.duer.smartmate.SdkTests;
import com.baidu.duer.smartmate.protocol.dpp.bean.WsMessage;
import com.baidu.duer.smartmate.protocol.dpp.dispatcher.SongEnqueue;
import com.baidu.duer.smartmate.proxy.bean.AudioMessage;
import com.baidu.duer.smartmate.proxy.bean.BotInfo;
import com.baidu.duer.smartmate.proxy.bean.BotType;
import com.baidu.duer.smartmate.proxy.bean.DeviceMessage;
import com.baidu.duer.smartmate.proxy.observer.DuerCardMsgObserver;
import com.baidu.duer.smartmate.proxy.observer.DuerMsgObserver;
import com.baidu.duer.smartmate.proxy.observer.DuerObserver;
import com.baidu.duer.smartmate.proxy.observer.DuerObserverManager;
import com.baidu.duer.smartmate.proxy.observer.NotifyState;
import com.baidu.duer.smartmate.proxy.observer.PlayModeExchangeObserver;
import com.lorvara.HostBinding;
import com.lorvara.ford.WebSocketService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.PushApi;
import standin.cloud.SpeakerCloud;

/** Server pushes to the signed-in account, through the SDK's push channel, reaching the observers. */
@RunWith(RobolectricTestRunner.class)
public class DppPushTest {
    /**
     * Observer callbacks append here while SdkStart.await polls and the asserts read it; a
     * copy-on-write list lets those reads iterate while appends happen without a
     * ConcurrentModificationException.
     */
    private final List<Object> seen = new CopyOnWriteArrayList<>();
    private final Recorder recorder = new Recorder();
    /**
     * Set to the SDK's database name, and used as from_device_id so pushes count as coming from
     * this account's own device; a card from "other-device" is dropped.
     */
    private String deviceId;
    /**
     * Base for every msgid in a test, taken from the clock so this run's ids are higher than any
     * an earlier run pushed. Tests add small offsets, e.g. base+5 then base+3, to order them.
     */
    private long msgId;

    @Before
    public void setUp() throws Exception {
        SdkTests.nameAccount();
        SpeakerCloud.start();
        HostBinding.serve(WebSocketService.class);
        Application app = SdkStart.initialize();
        SdkStart.setDuerParam();
        deviceId = DuerApp.getInstance().getDbName();
        msgId = System.currentTimeMillis();
        // Registered before the credentials are saved, so the state the login produces is not
        // missed.
        DuerObserverManager.getInstance().registerObserver(recorder);
        DuerObserverManager.getInstance().registerPlayModeObserver(recorder);
        DuerApp.getInstance().saveCredentials(app, UID, BDUSS);
        // logged in on the channel: the SDK asked for its speaker's state, which the account has not bound
        SdkStart.await(() -> seen.contains(NotifyState.connectError));
        // Each test then starts from an empty record, so index 0 is the first thing its own pushes
        // caused.
        seen.clear();
    }

    @After
    public void tearDown() {
        DuerObserverManager.getInstance().unregisterObserver(recorder);
        DuerObserverManager.getInstance().unregisterPlayModeObserver(recorder);
        SpeakerCloud.stop();
    }

    @Test
    public void aPushedCardIsParsedAndReachesItsObserver() {
        push(card(msgId + 1, deviceId));
        SdkStart.await(() -> !seen.isEmpty());
        // onCardMessages adds the whole List<WsMessage>, so the first entry is cast back to a list
        // and its first message is the card.
        WsMessage card = ((List<WsMessage>) seen.get(0)).get(0);
        assertEquals(WsMessage.MsgType.SERVER, card.getMsgType());
        assertEquals("m-" + (msgId + 1), card.getData().getId());
        assertEquals(1, card.getData().getResult().getViews().size());
    }

    @Test
    public void staleAndForeignMessagesAreDropped() {
        push(card(msgId + 5, deviceId));
        // msgid base+3 is lower than the accepted base+5, so it is dropped as stale. base+6 comes
        // from another device and is dropped too. Only base+5 and base+7 reach the observer, hence
        // two entries.
        push(card(msgId + 3, deviceId), card(msgId + 6, "other-device"));
        push(card(msgId + 7, deviceId));
        SdkStart.await(() -> seen.size() == 2);
        assertEquals("m-" + (msgId + 5), ((List<WsMessage>) seen.get(0)).get(0).getData().getId());
        assertEquals("m-" + (msgId + 7), ((List<WsMessage>) seen.get(1)).get(0).getData().getId());
    }

    @Test
    public void audioDirectivesReachThePlayerAndTheSongQueue() {
        // The trailing resource, of type music, is what makes a BotInfo with BotType.music arrive;
        // the other audio pushes pass an empty resource.
        push(audio(msgId + 1, "REPLACE_ALL", "song-1", ",\"resource\":{\"type\":\"music\",\"data\":{\"api\":{\"method\":\"GET\",\"url\":\"u\"}}}"));
        push(audio(msgId + 2, "REPLACE_ENQUEUED", "song-2", ""));
        push(audio(msgId + 3, "ENQUEUE", "song-3", ""));
        // The card is pushed last; waiting for three entries means the audio pushes before it were
        // handled.
        push(card(msgId + 4, deviceId));
        SdkStart.await(() -> seen.size() == 3);
        assertEquals(BotType.music, seen.get(0));
        assertEquals("song-2", seen.get(1));
        // REPLACE_ENQUEUED and ENQUEUE both put their item on the song queue. Each prefetch takes
        // the head, so song-2 comes out, then song-3, then null once the queue is empty.
        assertEquals("song-2", SongEnqueue.getInstance().prefetch().getPayload().getAudioItem().getAudioItemId());
        assertEquals("song-3", SongEnqueue.getInstance().prefetch().getPayload().getAudioItem().getAudioItemId());
        assertNull(SongEnqueue.getInstance().prefetch());
    }

    @Test
    public void deviceStatusPushesSetTheConnectionState() {
        push(status(msgId + 1, false));
        SdkStart.await(() -> seen.contains(NotifyState.offLine));
        push(status(msgId + 2, true));
        // Waits on the newest entry, not on contains, so the online push must have moved the state
        // on from offLine to connected.
        SdkStart.await(() -> seen.get(seen.size() - 1) == NotifyState.connected);
    }

    private static void push(String... messages) {
        PushApi.push(SpeakerCloud.get(), BDUSS, messages);
    }

    private static String message(long id, String from, String name, String data) {
        // msgid and time both get the same id, so a later id is also a later time.
        return "{\"msgid\":" + id + ",\"from_device_id\":\"" + from + "\",\"name\":\"" + name + "\",\"time\":" + id
                + ",\"data\":" + data + "}";
    }

    private static String card(long id, String from) {
        // A card of type "other" with one txt view and id "m-" plus the msgid, which the tests
        // check.
        return message(id, from, "other", "{\"id\":\"m-" + id + "\",\"time\":" + id
                + ",\"result\":{\"views\":[{\"type\":\"txt\",\"content\":\"今天晴\"}]}}");
    }

    private String audio(long id, String behavior, String song, String resource) {
        // One AudioPlayer.Play directive carrying the play behavior and item id. resource is
        // spliced in after the directives array inside result, so it must start with a comma or be
        // empty.
        return message(id, deviceId, "other", "{\"id\":\"m-" + id + "\",\"time\":" + id + ",\"result\":{\"directives\":[{"
                + "\"header\":{\"namespace\":\"AudioPlayer\",\"name\":\"Play\"},\"payload\":{\"play_behavior\":\""
                + behavior + "\",\"audio_item\":{\"audio_item_id\":\"" + song + "\"}}}]" + resource + "}}");
    }

    private String status(long id, boolean online) {
        // status.device_status is itself a JSON string, so its quotes are escaped twice in the
        // Java literal; online_status sets the state the test expects.
        return message(id, deviceId, "device_status", "{\"device_id\":\"" + deviceId + "\",\"name\":\"客厅\",\"status\":"
                + "{\"online_status\":" + online + ",\"device_status\":\"{\\\"Speaker\\\":{\\\"volume\\\":30}}\"}}");
    }

    /**
     * One instance serves all four observer kinds so their events land in a single ordered list.
     */
    private class Recorder implements DuerObserver, DuerCardMsgObserver, DuerMsgObserver, PlayModeExchangeObserver {
        public void onStateChanged(NotifyState state) {
            seen.add(state);
        }

        public void onCardMessages(List<WsMessage> messages) {
            seen.add(messages);
        }

        public void onAudioMessage(AudioMessage message) {
            seen.add(message.getToken());
        }

        /**
         * Records nothing, so status pushes show up only through onStateChanged.
         */
        public void onDeviceMessage(DeviceMessage message) {
        }

        public void onBotInfo(BotInfo botInfo) {
            seen.add(botInfo.getBotType());
        }
    }
}
