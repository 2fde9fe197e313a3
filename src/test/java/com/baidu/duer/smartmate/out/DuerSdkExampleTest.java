package com.baidu.duer.smartmate.out;

import static com.baidu.duer.smartmate.SdkTests.BDUSS;
import static com.baidu.duer.smartmate.SdkTests.UID;
import static com.baidu.duer.smartmate.SdkTests.await;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.SdkTests;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.controller.AuthenticationObserver;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.cloud.SpeakerCloud;
import standin.device.DlpSpeaker;

/** The README's SDK example: connect to a speaker on the LAN, set its volume, read it back. */
@RunWith(RobolectricTestRunner.class)
public class DuerSdkExampleTest {
    /**
     * Started inside the test and closed in tearDown together with the cloud.
     */
    private DlpSpeaker stand_in;

    @After
    public void tearDown() {
        stand_in.close();
        SpeakerCloud.stop();
    }

    @Test
    public void setsTheVolumeAndReadsItBack() throws Exception {
        SdkTests.nameAccount();
        SpeakerCloud.start();
        stand_in = DlpSpeaker.start("speaker-example", "client-1", UID);
        Application app = RuntimeEnvironment.getApplication();
        List<String> heard = new ArrayList<>();

        // --- README example ---
        DuerSDK.initialize(app);
        DuerApp.getInstance().saveCredentials(app, UID, BDUSS);   // the account the host app signed in
        DuerDevice speaker = DuerSDK.getDuerDevice("speaker-example", "client-1");
        speaker.setIp("127.0.0.1");                                // where the speaker announced itself
        // The LAN port the speaker listens on.
        speaker.setPort(stand_in.port());
        ControllerManager controls = speaker.getControllerManager();
        controls.registerSpeakerObserver((name, msg) -> heard.add(name + " " + msg.getVolume()));
        controls.registerAuthenticationObserver(new AuthenticationObserver() {
            @Override
            public void onDataChanaged(String name, AuthenticationMessage msg) {
                // Only a successful verification unlocks the commands; setVerifySucc has to come
                // before them.
                if ("VerifyUserReturn".equals(name) && msg.isVerifySucc()) {
                    speaker.setVerifySucc();
                    controls.setVolume(35);
                    controls.getSpeakerStatus();
                }
            }

            @Override
            public void onDeviceCodePairReturn(DeviceCodePairReturnPayload payload) {
            }
        });
        speaker.connect(app, new IConnectionListener() {
            @Override
            public void onConnected() {
                // Verifies with the uid of the account saved above.
                controls.verifyUser(DuerApp.getInstance().getPassCodeId());
            }

            @Override
            public void onLocalConnected() {
            }

            @Override
            public void onConnectionFailed() {
            }

            @Override
            public void onDisconnected() {
            }
        });
        // --- end ---

        await("the status", () -> heard.size() == 2);
        // The volume change arrives before the status reply, each reporting 35.
        assertEquals("[VolumeChanged 35, Status 35]", heard.toString());
        // The speaker itself now holds volume 35.
        assertEquals(35, stand_in.volume());
        speaker.disconnect();
    }
}
