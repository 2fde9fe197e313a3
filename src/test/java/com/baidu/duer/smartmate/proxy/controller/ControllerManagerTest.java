/*
 * Each test takes the ControllerManager of a device with a fresh id and feeds it raw to_client
 * JSON envelopes, built by message(), through dispatch. A speaker observer registered in setUp
 * records "name volume" for every speaker message that gets through. Other observers add their own
 * lines to the same events list, so one toString shows the order in which messages were let
 * through. The tests cover the verify gate, dropping of repeated or malformed messages, holding
 * the player card until its track starts, and the volume range check before anything is sent.
 */
package com.baidu.duer.smartmate.proxy.controller;

import static com.baidu.duer.smartmate.SdkTests.await;
import static org.junit.Assert.assertEquals;

import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Rules of the device-control protocol: what reaches observers, and what is sent. */
@RunWith(RobolectricTestRunner.class)
public class ControllerManagerTest {
    private final List<String> events = new ArrayList<>();
    private ControllerManager controls;

    @Before
    public void setUp() {
        DuerSDK.initialize(RuntimeEnvironment.getApplication());
        // A new device id per test (from nanoTime), so this test does not get a device another
        // test already used.
        controls = DuerSDK.getDuerDevice("speaker-" + System.nanoTime(), "client-1").getControllerManager();
        controls.registerSpeakerObserver((name, msg) -> events.add(name + " " + msg.getVolume()));
    }

    @Test
    public void beforeVerifyOnlyAuthenticationPassesAndRepeatsOrBadJsonAreDropped() {
        controls.registerAuthenticationObserver(new AuthenticationObserver() {
            @Override
            public void onDataChanaged(String name, AuthenticationMessage msg) {
                events.add(name + " " + msg.isVerifySucc());
            }

            @Override
            public void onDeviceCodePairReturn(DeviceCodePairReturnPayload payload) {
            }
        });
        // Dropped: before setVerifySucc(true) only the authentication namespace passes.
        controls.dispatch(message("dlp.speaker_controller", "Status", "m1", "{\"volume\":20}"));
        controls.dispatch(message("dlp.authentication", "VerifyUserReturn", "m2", "{\"success\":true}"));
        // Waits for the verify answer before flipping the flag, so the dropped Status m1 cannot
        // slip in afterwards.
        await("the verify answer", () -> events.size() == 1);
        controls.setVerifySucc(true);
        // Dropped although m1 never reached an observer: its messageId was already seen, so the
        // volume 21 never shows.
        controls.dispatch(message("dlp.speaker_controller", "Status", "m1", "{\"volume\":21}"));
        controls.dispatch(message("dlp.speaker_controller", "Status", "m3", "{\"volume\":30}"));
        // Second m3 is a repeat id and is dropped, so only volume 30 from m3 is recorded.
        controls.dispatch(message("dlp.speaker_controller", "Status", "m3", "{\"volume\":31}"));
        // Malformed JSON is dropped without stopping later dispatches; m4 still arrives, giving
        // three events in all.
        controls.dispatch("{\"to_client\": [not json");
        controls.dispatch(message("dlp.speaker_controller", "VolumeChanged", "m4", "{\"volume\":40}"));
        await("the last message", () -> events.size() == 3);
        assertEquals("[VerifyUserReturn true, Status 30, VolumeChanged 40]", events.toString());
    }

    @Test
    public void playerCardIsHeldUntilItsTrackStarts() {
        controls.setVerifySucc(true);
        controls.registerAudioPlayerObserver(new DCSRenderPlayerObserver() {
            @Override
            public void onDataChanaged(String name, AudioplayerStatusPayload data) {
            }

            @Override
            public void onRenderPlayInfoDataChanged(String name, RenderPlayerMessage message) {
                events.add("card " + message.getToken());
            }

            @Override
            public void onPlaybackInfoDataChanged(String name, PlaybackInfoPayload payload) {
                events.add(name + " " + payload.getToken());
            }
        });
        // The card for t2 is held: no track t2 has started yet.
        controls.dispatch(message("dlp.screen", "RenderPlayerInfo", "p1", "{\"token\":\"t2\"}"));
        // Track t1 starting does not release the t2 card; only the playback event is recorded.
        controls.dispatch(message("dlp.audio_player", "PlaybackStarted", "p2", "{\"token\":\"t1\"}"));
        // Track t2 starting releases the held card, which arrives after its playback event.
        controls.dispatch(message("dlp.audio_player", "PlaybackStarted", "p3", "{\"token\":\"t2\"}"));
        await("the card", () -> events.size() == 3);
        assertEquals("[PlaybackStarted t1, PlaybackStarted t2, card t2]", events.toString());
    }

    @Test
    public void volumeOutsideZeroToHundredIsNotSent() {
        // 101 is above 100, so nothing is sent and the callback never runs.
        controls.setVolume(101, (status, msg) -> events.add("101 " + status));
        // -1 is outside 0 to 100, so the adjustment is refused the same way.
        controls.setAdjustVolume(-1, (status, msg) -> events.add("-1 " + status));
        // 100 is in range and is attempted. With no connection the callback reports DISCONNECTED;
        // it ran before the assert, with no wait between them.
        controls.setVolume(100, (status, msg) -> events.add("100 " + status));
        assertEquals("[100 DISCONNECTED]", events.toString());
    }

    private static String message(String namespace, String name, String id, String payload) {
        // The payload is spliced in raw, so callers pass JSON text for it.
        return "{\"to_client\":{\"header\":{\"namespace\":\"" + namespace + "\",\"name\":\"" + name
                + "\",\"messageId\":\"" + id + "\"},\"payload\":" + payload + "}}";
    }
}
