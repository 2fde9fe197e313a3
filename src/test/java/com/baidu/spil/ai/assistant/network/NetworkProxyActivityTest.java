package com.baidu.spil.ai.assistant.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.network.ble.BLEChooseWiFiActivity;
import com.baidu.spil.ai.assistant.network.ble.BLEScanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;
import standin.device.BleSpeaker;

@RunWith(RobolectricTestRunner.class)
public class NetworkProxyActivityTest {

    private SpeakerCloud cloud;
    private BleSpeaker speaker;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        Flow.grantAll();
        speaker = BleSpeaker.nearby("dev-ble-7", "家里的WiFi", "secret88");
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    /** Up to the Wi-Fi choice: the launcher opens the setup, the scan finds the speaker, it connects. */
    private BLEChooseWiFiActivity reachWifiChoice() {
        Activity proxy = Flow.launch();
        assertEquals(NetworkProxyActivity.class, proxy.getClass());
        Flow.click(proxy, R.id.start_connect);
        Activity scan = Flow.next(BLEScanActivity.class);
        Flow.waitFor("the speaker chosen", scan::isFinishing);
        Flow.result(scan, proxy);
        return Flow.next(BLEChooseWiFiActivity.class);
    }

    @Test
    public void settingUpASpeakerOverBluetoothOpensTheMainScreen() {
        BLEChooseWiFiActivity wifi = reachWifiChoice();
        assertTrue(Flow.screen(wifi).contains("家里的WiFi"));
        ((EditText) wifi.findViewById(R.id.wifi_edit_text)).setText("secret88");
        Flow.click(wifi, R.id.start_connect_wifi);
        assertEquals(MainActivity.class, Flow.next().getClass());
        assertEquals("家里的WiFi", speaker.joined);
        assertEquals("T-" + Flow.BDUSS, speaker.heard.get(1).get("access_token").getAsString());
        assertEquals(Boolean.TRUE, speaker.endAck);
        AccountApi.Account account = cloud.state(AccountApi.State.class).accounts.get(Flow.BDUSS);
        assertEquals("dev-ble-7", account.speakers.get(0).get("device_id"));
        assertEquals("dev-ble-7", AccountManager.getInstance().getDeviceId());
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void aWrongPasswordReportedByTheSpeakerShowsTheErrorScreen() {
        BLEChooseWiFiActivity wifi = reachWifiChoice();
        ((EditText) wifi.findViewById(R.id.wifi_edit_text)).setText("secret99");
        Flow.click(wifi, R.id.start_connect_wifi);
        Activity error = Flow.next(WifiErrorActivity.class);
        assertEquals(Boolean.FALSE, speaker.endAck);
        assertEquals(null, speaker.joined);
        assertTrue(cloud.state(AccountApi.State.class).accounts.get(Flow.BDUSS).speakers.isEmpty());
        // trying again starts the setup over
        Flow.click(error, R.id.bt_start_connect);
        assertEquals(NetworkProxyActivity.class, Flow.next().getClass());
    }
}
