package com.baidu.duer.smartmate.duerlink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.baidu.duer.libcore.module.storage.PerfrenceHelper;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.SdkStart;
import com.baidu.duer.smartmate.SdkTests;
import com.baidu.duer.smartmate.duerlink.account.DuerlinkAccountWrapper;
import com.baidu.duer.smartmate.duerlink.account.IDuerlinkAccountListener;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.config.DuerlinkConfigManager;
import com.baidu.duer.smartmate.duerlink.config.DuerlinkConfigState;
import com.baidu.duer.smartmate.duerlink.config.IDuerlinkConfigListener;
import com.baidu.duer.smartmate.duerlink.data.ConfigError;
import com.baidu.duer.smartmate.duerlink.data.IDiscoverCallback;
import com.baidu.duer.smartmate.duerlink.data.PairConfigCallBack;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkApDiscoveryError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkApDiscoveryListener;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkLanDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkCommonUtils;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.cloud.SpeakerCloud;
import standin.device.DlpSpeaker;

@RunWith(RobolectricTestRunner.class)
public class DuerlinkTest {
    /** The speaker's setup access point: the prefix the discovery looks for, and a plain name. */
    private static final String AP = DuerlinkCommonUtils.DEVICE_AP_SSID_PREFIX + "speaker";
    private Application app;
    private SpeakerDevice speaker;
    /**
     * Holds mixed entries (devices, errors, config states and strings) in arrival order. Callbacks
     * may add to it while the test thread polls it.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Must be set before discovery starts so that multicast discovery stays on loopback; this
        // is why the found device's IP is 127.0.0.1.
        System.setProperty(DuerlinkLanDiscoveryManager.GROUP_PROPERTY, "127.0.0.1");
        app = SdkStart.initialize();
        // The nanoTime suffix gives each test's speaker its own id. The uid-1:bduss-1 account is
        // the one the pairing tests succeed with.
        speaker = new SpeakerDevice("speaker-" + System.nanoTime(), "uid-1:bduss-1");
        // LAN discovery checks Wi-Fi is active, so Wi-Fi is reported connected by default;
        // lanDiscoveryWithoutWifiFails clears it again.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    @After
    public void tearDown() throws Exception {
        speaker.close();
        SpeakerCloud.stop();
        System.clearProperty(DuerlinkLanDiscoveryManager.GROUP_PROPERTY);
    }

    @Test
    public void lanDiscoveryFindsTheSpeakerAndItTakesTheAccount() {
        DuerlinkDiscoveryManager discovery = new DuerlinkDiscoveryManager(app);
        discovery.startLanDiscovery(new IDuerlinkLanDiscoveryListener() {
            public void onDiscovery(DuerDevice device) {
                events.add(device);
            }

            public void onDiscoveryComplete(List<DuerDevice> devices) {
            }

            public void onDiscoveryFail(DuerlinkError error) {
                events.add(error);
            }
        });
        SdkStart.await(() -> !events.isEmpty());
        discovery.stopLanDiscovery();
        // Removing the device empties events again, so the next await waits for the pairing result
        // instead of returning at once.
        DuerDevice found = (DuerDevice) events.remove(0);
        assertEquals(speaker.id, found.getDeviceId());
        assertEquals("127.0.0.1", found.getIp());
        // The port the discovery reports is the speaker's account port, which startAccountConfig
        // then connects to.
        assertEquals(speaker.accountPort(), found.getPort());
        assertEquals("0a:1b:2c:3d:4e:5f", found.getMacAddress());

        new DuerlinkAccountWrapper().startAccountConfig(found, "uid-1", "bduss-1", accountListener());
        SdkStart.await(() -> !events.isEmpty());
        assertEquals("paired " + speaker.id, events.get(0));
    }

    @Test
    public void theSpeakerRefusesAnotherAccount() {
        // A device built by hand, not discovered, needs its IP, port and protocol version set
        // before pairing. Version 2 selects the path whose refusal is V2_PASSPORT_PAIR_FAIL.
        DuerDevice device = DuerSDK.getDuerDevice(speaker.id, "");
        device.setIp("127.0.0.1");
        device.setPort(speaker.accountPort());
        device.setAppProtocolVersion((byte) 2);
        // uid-2 is not the account the speaker was created with, so the speaker refuses and
        // onError gets V2_PASSPORT_PAIR_FAIL.
        new DuerlinkAccountWrapper().startAccountConfig(device, "uid-2", "bduss-2", accountListener());
        SdkStart.await(() -> !events.isEmpty());
        assertEquals(DuerlinkError.V2_PASSPORT_PAIR_FAIL, events.get(0));
    }

    @Test
    public void pairingWaitsForTheSpeakersAccountPortToOpen() throws Exception {
        int port;
        // Binding port 0 yields a free port, and closing the socket leaves it unused, so nothing
        // listens there when pairing starts.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        DuerDevice device = DuerSDK.getDuerDevice(speaker.id, "");
        device.setIp("127.0.0.1");
        device.setPort(port);
        device.setAppProtocolVersion((byte) 2);
        new DuerlinkAccountWrapper().startAccountConfig(device, "uid-1", "bduss-1", accountListener());
        // Gives the pairing time to find the port closed before a speaker opens it. The wrapper
        // must keep retrying, or events stays empty and await times out.
        Thread.sleep(500);
        // The late speaker reuses the id and account on the chosen port and is closed once the
        // pairing result has arrived.
        try (SpeakerDevice late = new SpeakerDevice(speaker.id, speaker.account, port)) {
            SdkStart.await(() -> !events.isEmpty());
        }
        assertEquals("paired " + speaker.id, events.get(0));
    }

    @Test
    public void theSpeakersAccessPointIsFoundConfiguredAndTheSpeakerFoundOnTheLan() throws Exception {
        speaker.openAccessPoint();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        // Both networks are at 2412 MHz (channel 1) and -40 dBm, so only the SSID prefix tells the
        // speaker's access point apart from "home".
        shadowOf(wifi).setScanResults(List.of(ShadowScanResult.newInstance("home", "00:00:00:00:00:01", "", -40, 2412),
                ShadowScanResult.newInstance(AP, "0a:1b:2c:3d:4e:5f", "", -40, 2412)));
        DuerlinkDiscoveryManager discovery = new DuerlinkDiscoveryManager(app);
        discovery.startApDiscovery(new IDuerlinkApDiscoveryListener() {
            public void onDiscovery(DuerApDevice device) {
                events.add(device);
            }

            public void onDiscoveryComplete(List<DuerApDevice> devices) {
            }

            public void onDiscoveryFail(DuerlinkApDiscoveryError error) {
                events.add(error);
            }
        });
        SdkStart.await(() -> !events.isEmpty());
        discovery.stopApDiscovery();
        // The removed entry is the access point found; events is empty again for the four config
        // events counted later.
        DuerApDevice ap = (DuerApDevice) events.remove(0);
        assertEquals(AP, ap.getSsid());

        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0300007f;
        dhcp.serverAddress = 0x0200007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        join(wifi, AP);
        // When the speaker has taken the settings, the phone is moved back to "home". This lets
        // the config manager see that it reached the target network.
        speaker.onConfigured = () -> join(wifi, "home");
        DuerlinkConfigManager config = new DuerlinkConfigManager(app);
        config.startConfig(ap, "home", "secret", new IDuerlinkConfigListener() {
            public void onStateChanged(DuerlinkConfigState state) {
                events.add(state);
            }

            public void onSuccess(DuerDevice device) {
                events.add(device.getDeviceId());
            }

            public void onFail(DuerlinkError error) {
                events.add(error);
            }
        });
        // Three states and the found device's id make four events. The list comparison below also
        // fixes their order.
        SdkStart.await(() -> events.size() == 4);
        config.stopConfig();
        assertEquals("secret", speaker.password);
        assertEquals("home", speaker.ssid);
        assertEquals(List.of(DuerlinkConfigState.WIFI_CONFIGURED, DuerlinkConfigState.CONNECTED_TO_TARGET_AP,
                DuerlinkConfigState.FOUND_TARGET_DEVICE, speaker.id), events);
    }

    @Test
    public void lanDiscoveryWithoutWifiFails() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // The 500 ms overload bounds the discovery. With no Wi-Fi info the failure is expected as
        // the first and only event.
        new DuerlinkDiscoveryManager(app).startLanDiscovery(500, new IDuerlinkLanDiscoveryListener() {
            public void onDiscovery(DuerDevice device) {
                events.add(device);
            }

            public void onDiscoveryComplete(List<DuerDevice> devices) {
                events.add(devices);
            }

            public void onDiscoveryFail(DuerlinkError error) {
                events.add(error);
            }
        });
        SdkStart.await(() -> !events.isEmpty());
        assertEquals(DuerlinkError.LAN_DISCOVERY_WIFI_NOT_ACTIVE, events.get(0));
    }

    @Test
    public void aSetupStoppedWhileJoiningTheAccessPointSendsNoPassword() throws Exception {
        speaker.openAccessPoint();
        WifiManager wifi = app.getSystemService(WifiManager.class);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0300007f;
        dhcp.serverAddress = 0x0200007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        // The phone starts on "home", so the config manager is still waiting to be on the
        // speaker's access point when it is stopped.
        join(wifi, "home");
        DuerApDevice ap = new DuerApDevice();
        ap.setSsid(AP);
        DuerlinkConfigManager config = new DuerlinkConfigManager(app);
        // The null listener means nothing is recorded; the result is read only from the speaker's
        // received password.
        config.startConfig(ap, "home", "secret", null);
        Thread.sleep(300);
        config.stopConfig();
        // the phone joins the speaker's access point only after the user stopped the setup
        join(wifi, AP);
        // Leaves time for any work still running after stopConfig to send the settings; a null
        // password shows nothing was sent after the stop.
        Thread.sleep(1000);
        assertEquals(null, speaker.password);
    }

    @Test
    public void deviceVerifyBindsThroughTheCloudOrConnectsTheLastSpeaker() throws Exception {
        // Names the account and starts SpeakerCloud, which setUp does not do in this class, then
        // signs in with that account.
        SdkTests.nameAccount();
        SpeakerCloud.start();
        DuerApp.getInstance().saveCredentials(app, SdkTests.UID, SdkTests.BDUSS);
        DeviceVerifyManager verify = new DeviceVerifyManager();
        // The manager's activity and callbacks are fields set directly here instead of being
        // passed to bindDevice.
        verify.activity = Robolectric.buildActivity(Activity.class).setup().get();
        verify.pairCallback = new PairConfigCallBack() {
            public void onConfigSuccess() {
                events.add("configured");
            }

            public void onConfigError(ConfigError error) {
                events.add(error);
            }
        };
        // the app's own appid: the speaker is bound, the account's token saved, the servers fetched
        DuerSDK.setDuerParam(verify.activity, "{\"thirdId\":\"third-1\",\"speakerId\":\"speaker-1\","
                + "\"oauth\":{\"clientId\":\"client-1\"},\"duer\":{\"appid\":\"YOUR_APP_ID\",\"appkey\":\"key-1\"}}");
        verify.bindDevice(false, "speaker-1", "speaker-1", "sign");
        SdkStart.await(() -> !events.isEmpty());
        assertEquals("configured", events.remove(0));
        // The bind path is confirmed from the requests SpeakerCloud received, not only from the
        // callback.
        assertTrue(SpeakerCloud.get().requests().toString().contains("/saiya/device/saveauth"));
        // any other appid: the last speaker is connected on the LAN
        SdkStart.setDuerParam();
        DlpSpeaker lan = DlpSpeaker.start("speaker-lan", "client-1", SdkTests.UID);
        DuerDevice last = DuerSDK.getDuerDevice("speaker-lan", "client-1");
        last.setIp("127.0.0.1");
        last.setPort(lan.port());
        ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
        // Makes the Wi-Fi network reported as connected in setUp the active network too, since the
        // LAN path reads the active network.
        shadowOf(network).setActiveNetworkInfo(network.getNetworkInfo(ConnectivityManager.TYPE_WIFI));
        verify.discoverCallback = new IDiscoverCallback() {
            public void onDeviceFound(DuerDevice device) {
                events.add(device);
            }

            public void onNoDevice() {
                events.add("no device");
            }
        };
        // none connected before: the caller hears so
        verify.bindDevice(false, "speaker-lan", "speaker-lan", "sign");
        // This is checked without awaiting, so onNoDevice must be called before bindDevice returns
        // when no last device is stored.
        assertEquals(List.of("no device"), events);
        events.clear();
        // The stored value is the client id and the device id joined by _SPLIT_TOKEN_; here it
        // names speaker-lan under client-1.
        PerfrenceHelper.saveString(app, "last_device_info", "client-1_SPLIT_TOKEN_speaker-lan");
        verify.bindDevice(false, "speaker-lan", "speaker-lan", "sign");
        SdkStart.await(() -> !events.isEmpty());
        // Disconnects the device and closes the LAN speaker once the result has arrived, before
        // the assertion.
        last.disconnect();
        lan.close();
        assertEquals("configured", events.get(0));
    }

    /**
     * Success is recorded as "paired <device id>" and errors as the DuerlinkError itself, which
     * the tests compare directly.
     */
    private IDuerlinkAccountListener accountListener() {
        return new IDuerlinkAccountListener() {
            public void onSuccess(DuerDevice device) {
                events.add("paired " + device.getDeviceId());
            }

            public void onError(DuerDevice device, DuerlinkError error) {
                events.add(error);
            }
        };
    }

    /**
     * A new WifiInfo with only the SSID set replaces the connection info, so every later read of
     * the current network sees that SSID.
     */
    private static void join(WifiManager wifi, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
    }
}
