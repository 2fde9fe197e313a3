package com.baidu.duer.smartmate.out;

import static com.baidu.duer.smartmate.SdkTests.BDUSS;
import static com.baidu.duer.smartmate.SdkTests.UID;
import static com.baidu.duer.smartmate.SdkTests.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.SdkTests;
import com.baidu.duer.smartmate.proxy.ConnectionStatus;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.IUnbindListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import standin.cloud.SpeakerCloud;
import standin.device.DlpSpeaker;

/** The device object: connecting over the LAN or the cloud, sending and receiving. */
@RunWith(RobolectricTestRunner.class)
public class DuerDeviceTest {
    /**
     * Filled by listener(), the speaker observer and the send callbacks; the awaits poll its size,
     * so each extra callback shifts the counts the tests wait for.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;
    private SpeakerCloud cloud;
    /**
     * Only set by the tests that start a speaker, so tearDown has to check it for null.
     */
    private DlpSpeaker speaker;

    @Before
    public void setUp() throws Exception {
        SdkTests.nameAccount();
        cloud = SpeakerCloud.start();
        app = RuntimeEnvironment.getApplication();
        DuerSDK.initialize(app);
        DuerApp.getInstance().saveCredentials(app, UID, BDUSS);
    }

    @After
    public void tearDown() {
        if (speaker != null) {
            speaker.close();
        }
        SpeakerCloud.stop();
    }

    @Test
    public void refusedConnectionReachesTheListenersError() throws Exception {
        DuerDevice device = deviceAt("speaker-gone", closedPort());
        // connect returns true once the attempt has started; the refusal arrives later on another
        // thread, hence the await.
        assertTrue(device.connect(app, listener()));
        await("the failure", () -> !events.isEmpty());
        assertEquals("[failed]", events.toString());
        assertEquals(ConnectionStatus.CONNECTION_FAILED, device.getLastConnectionStatus());
        assertFalse(device.isConnected());

        // No await follows, so on a failed device the callback has already reported DISCONNECTED
        // by the time sendMessage returns.
        device.sendMessage("{}", (status, msg) -> events.add(status.name()));
        assertEquals("[failed, DISCONNECTED]", events.toString());
    }

    @Test
    public void withoutTheLanMessagesGoThroughTheCloudRelay() throws Exception {
        speaker = DlpSpeaker.start("speaker-remote", "client-1", UID);
        // The LAN port is closed, so the device can only reach speaker-remote through the cloud
        // relay.
        DuerDevice device = deviceAt("speaker-remote", closedPort());
        device.getControllerManager().registerSpeakerObserver((name, msg) -> events.add(name + " " + msg.isMuted()));
        device.connect(app, listener());
        await("the cloud connection", () -> events.contains("connected"));
        // The mute command is sent only after the device is marked verified, the same order the
        // README example uses after VerifyUserReturn.
        device.setVerifySucc();
        device.getControllerManager().setSpeakerMute(true);
        // Two events: "connected" from the listener plus the MuteChanged answer from the speaker
        // observer.
        await("the answer", () -> events.size() == 2);
        assertEquals("[connected, MuteChanged true]", events.toString());
        assertTrue(speaker.muted());
        assertTrue(cloud.requests().toString().contains("/dlp/controller/send_to_server"));
        // unbound, the speaker no longer takes the account's messages through the relay
        DuerApp.getInstance().unbindDevice(device, new IUnbindListener() {
            public void onSuccess() {
                device.sendMessage("{\"to_server\":{\"header\":{\"namespace\":\"dlp.speaker_controller\",\"name\":"
                        + "\"SetMute\"},\"payload\":{\"mute\":false}}}", (status, msg) -> events.add(status.name()));
            }

            public void onFail(int errorCode, String errorString) {
                events.add("unbind error " + errorCode);
            }
        });
        // The third event is the status of the SetMute false sent after unbinding; it comes back
        // UNKNOWN and the speaker stays muted.
        await("the refusal", () -> events.size() == 3);
        assertEquals("UNKNOWN", events.get(2));
        assertTrue(speaker.muted());
        device.disconnect();
    }

    @Test
    public void aRelayAnsweringWithAnErrorReportsTheConnectionFailed() throws Exception {
        speaker = DlpSpeaker.start("speaker-busy", "client-1", UID);
        DuerDevice device = deviceAt("speaker-busy", closedPort());
        // The relay's receive route answers 500, so the first connection must end in
        // onConnectionFailed.
        cloud.on("GET", "/dlp/proxy/recv_to_client", req -> SpeakerCloud.Resp.status(500, "busy"));
        device.connect(app, listener());
        await("the failure", () -> !events.isEmpty());
        // a status reply that is no status (a proxy's error page) counts as offline
        cloud.on("GET", "/dlp/controller/server_status", req -> SpeakerCloud.Resp.status(502, "bad gateway"));
        // A second device id forces a fresh connection, which now meets the 502 from
        // server_status.
        DuerDevice other = deviceAt("speaker-other", closedPort());
        other.connect(app, listener());
        await("the second failure", () -> events.size() == 2);
        assertEquals("[failed, failed]", events.toString());
        assertFalse(device.isConnected());
    }

    /**
     * Looks the device up through the SDK under client-1 and aims its LAN connection at loopback
     * on the given port.
     */
    private DuerDevice deviceAt(String deviceId, int port) {
        DuerDevice device = DuerSDK.getDuerDevice(deviceId, "client-1");
        device.setIp("127.0.0.1");
        device.setPort(port);
        return device;
    }

    /**
     * Binds an ephemeral port and releases it on return, so when the test connects, nothing is
     * normally listening there and the connection is refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Maps each connection callback to one word in events.
     */
    private IConnectionListener listener() {
        return new IConnectionListener() {
            @Override
            public void onConnected() {
                events.add("connected");
            }

            @Override
            public void onLocalConnected() {
                events.add("local");
            }

            @Override
            public void onConnectionFailed() {
                events.add("failed");
            }

            @Override
            public void onDisconnected() {
                events.add("disconnected");
            }
        };
    }
}
