/*
 * Checks that while the SDK's service connection is down, an activity coming to the foreground
 * reconnects the last saved device. A speaker listens on loopback, the SDK is initialised and
 * credentials are saved, and that speaker is recorded in preferences as the last device. After the
 * reconnection, the push WebSocketService is made bindable. Saving credentials again must then
 * bring the SDK's service connection up.
 */
package com.lorvara;

import static com.baidu.duer.smartmate.SdkTests.BDUSS;
import static com.baidu.duer.smartmate.SdkTests.UID;
import static com.baidu.duer.smartmate.SdkTests.await;

import android.app.Activity;
import android.app.Application;

import com.baidu.duer.libcore.module.storage.PerfrenceHelper;
import com.baidu.duer.net.NetTool;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.SdkTests;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.lorvara.ford.WebSocketService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.cloud.SpeakerCloud;
import standin.device.DlpSpeaker;

/** The service connection the SDK holds: while it is down, coming to the foreground reconnects. */
@RunWith(RobolectricTestRunner.class)
public class DuerServiceManagerTest {
    /**
     * Closed in tearDown together with the cloud server.
     */
    private DlpSpeaker speaker;

    @After
    public void tearDown() {
        speaker.close();
        SpeakerCloud.stop();
    }

    @Test
    public void foregroundReconnectsTheLastDeviceWhileTheServiceIsDown() throws Exception {
        SdkTests.nameAccount();
        SpeakerCloud.start();
        speaker = DlpSpeaker.start("speaker-last", "client-1", UID);
        Application app = RuntimeEnvironment.getApplication();
        DuerSDK.initialize(app);
        // Initialisation finishes in the background; the test waits until NetTool holds the
        // application context.
        await("the SDK's background start", () -> NetTool.getInstance().getContext() == app);
        DuerApp.getInstance().saveCredentials(app, UID, BDUSS);
        DuerDevice device = DuerSDK.getDuerDevice("speaker-last", "client-1");
        // The device is pointed at the local speaker's loopback address and port.
        device.setIp("127.0.0.1");
        device.setPort(speaker.port());
        // Value format as used here: client id, "_SPLIT_TOKEN_", then device id, matching the
        // device created above.
        PerfrenceHelper.saveString(app, "last_device_info", "client-1_SPLIT_TOKEN_speaker-last");

        // setup creates and resumes an activity, putting the app in the foreground.
        Robolectric.buildActivity(Activity.class).setup();
        await("the reconnection", device::isConnected);
        device.disconnect();

        // with the push service there, signing in brings the connection up
        HostBinding.serve(WebSocketService.class);
        DuerApp.getInstance().saveCredentials(app, UID, BDUSS);
        // Reads the SDK's private serviceConn field by reflection to poll its connection state.
        DuerServiceConn conn = ReflectionHelpers.getField(DuerApp.getInstance(), "serviceConn");
        await("the push channel", conn::isConnected);
    }
}
