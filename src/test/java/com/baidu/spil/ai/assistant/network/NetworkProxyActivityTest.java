/*
 * Walks the speaker network setup under Robolectric. NetworkProxyActivity starts BLEScanActivity,
 * which finds the BleSpeaker instances placed nearby, and then BLEChooseWiFiActivity sends the
 * Wi-Fi name and password. Each test checks what the speaker received and how the cloud's account
 * state changed. setUp grants permissions and puts the phone on a known Wi-Fi before each test,
 * and tearDown ends the flow. The reachWifiChoice helpers share the path to the Wi-Fi step, while
 * other tests cover the older ConnectActivity, permission prompts, timeouts, Bluetooth turned off,
 * choosing between two speakers and a version 1 speaker.
 */
package com.baidu.spil.ai.assistant.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.Flow;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.network.ble.BLEChooseWiFiActivity;
import com.baidu.spil.ai.assistant.network.ble.BLEScanActivity;
import com.baidu.spil.sdk.network.NetworkingService;
import com.baidu.spil.sdk.network.utils.NetworkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import standin.cloud.AccountApi;
import standin.cloud.SpeakerCloud;
import standin.device.BleSpeaker;

@RunWith(RobolectricTestRunner.class)
public class NetworkProxyActivityTest {

    /**
     * Request line the cloud logs for the speaker info call; counting its occurrences tells
     * whether a new call was made.
     */
    private static final String GETINFO = "POST /mel.speaker.example/spil/appController/v01/speaker/getinfo";

    private SpeakerCloud cloud;
    /**
     * Set by tests that place a speaker nearby, then read for what it joined, heard, acknowledged
     * and whether it was registered.
     */
    private BleSpeaker speaker;

    @Before
    public void setUp() throws Exception {
        cloud = Flow.cloud();
        Flow.grantAll();
        // Puts the phone on the Wi-Fi named here, the same name given to the speakers below, so
        // the Wi-Fi step can offer it.
        BleSpeaker.phoneAtHome("家里的WiFi");
    }

    @After
    public void tearDown() {
        Flow.end();
    }

    /** Up to the Wi-Fi choice: the launcher opens the setup, the scan finds the speaker, it connects. */
    private BLEChooseWiFiActivity reachWifiChoice() {
        speaker = BleSpeaker.nearby("dev-ble-7", "家里的WiFi", "secret88");
        Activity proxy = Flow.launch();
        // With no speaker bound to the account, launching must land on the setup screen.
        assertEquals(NetworkProxyActivity.class, proxy.getClass());
        return reachWifiChoice(proxy);
    }

    private BLEChooseWiFiActivity reachWifiChoice(Activity proxy) {
        Flow.click(proxy, R.id.start_connect);
        Activity scan = Flow.next(BLEScanActivity.class);
        // The scan screen finishes by itself once it has chosen the speaker; its result is then
        // handed to the proxy, which opens the Wi-Fi step.
        Flow.waitFor("the speaker chosen", scan::isFinishing);
        Flow.result(scan, proxy);
        return Flow.next(BLEChooseWiFiActivity.class);
    }

    @Test
    public void settingUpASpeakerOverBluetoothOpensTheMainScreen() {
        BLEChooseWiFiActivity wifi = reachWifiChoice();
        assertTrue(Flow.screen(wifi).contains("家里的WiFi"));
        ((EditText) wifi.findViewById(R.id.wifi_edit_text)).setText("secret88");
        Flow.click(wifi, R.id.rb_hidden_wifi);
        Flow.click(wifi, R.id.start_connect_wifi);
        // Flow.next without a class returns whatever activity started next, here the main screen.
        assertEquals(MainActivity.class, Flow.next().getClass());
        // the checked radio keeps the password for the next setup on this Wi-Fi
        assertEquals("secret88", NetworkManager.getInstance(wifi).getWifiEntity("家里的WiFi").getPassword());
        assertEquals("家里的WiFi", speaker.joined);
        // heard.get(1) is the second message the speaker received; its access_token must be "T-"
        // followed by Flow.BDUSS.
        assertEquals("T-" + Flow.BDUSS, speaker.heard.get(1).get("access_token").getAsString());
        // endAck TRUE plus registered true show the speaker finished the exchange and was told of
        // its registration; the account and AccountManager must then both hold its device id.
        assertEquals(Boolean.TRUE, speaker.endAck);
        assertTrue(speaker.registered);
        AccountApi.Account account = cloud.state(AccountApi.State.class).accounts.get(Flow.BDUSS);
        assertEquals("dev-ble-7", account.speakers.get(0).get("device_id"));
        assertEquals("dev-ble-7", AccountManager.getInstance().getDeviceId());
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void theLegacyConnectScreenSetsUpTheSpeakerBySmartConfig() throws Exception {
        speaker = BleSpeaker.nearby("dev-ble-7", "家里的WiFi", "secret88");
        Flow.launch();
        ConnectActivity connect = Flow.start(new Intent(Flow.app(), ConnectActivity.class));
        ((EditText) connect.findViewById(R.id.wifi_edit_text)).setText("secret88");
        Flow.click(connect, R.id.start_connect_wifi);
        // idle(0) runs pending main-thread work so the connecting text is drawn; if not, the
        // screen's text is the failure message.
        Flow.idle(0);
        assertTrue(Flow.screen(connect), Flow.screen(connect).contains("音箱正在联网"));
        List<Intent> started = shadowOf(Flow.app()).getAllStartedServices();
        // The last service started must be NetworkingService; Flow.services is then called before
        // waiting for the screen to finish.
        assertEquals(NetworkingService.class.getName(), started.get(started.size() - 1).getComponent().getClassName());
        Flow.services();
        // the speaker hears the broadcast, joins, pairs back and is registered: the screen ends with it
        Flow.waitFor("the setup's result", connect::isFinishing);
        // The expected connect_result is 0; -1 is only the default returned if the extra is
        // missing.
        assertEquals(0, shadowOf(connect).getResultIntent().getIntExtra("connect_result", -1));
        assertEquals("家里的WiFi", speaker.joined);
        assertEquals("dev-ble-7", cloud.state(AccountApi.State.class).accounts.get(Flow.BDUSS).speakers.get(0).get("device_id"));
    }

    @Test
    public void aWrongPasswordReportedByTheSpeakerShowsTheErrorScreen() {
        BLEChooseWiFiActivity wifi = reachWifiChoice();
        ((EditText) wifi.findViewById(R.id.wifi_edit_text)).setText("secret99");
        // A wrong password makes the speaker refuse: endAck FALSE, no Wi-Fi joined and no speaker
        // added to the account.
        Flow.click(wifi, R.id.start_connect_wifi);
        Activity error = Flow.next(WifiErrorActivity.class);
        assertEquals(Boolean.FALSE, speaker.endAck);
        assertEquals(null, speaker.joined);
        assertTrue(cloud.state(AccountApi.State.class).accounts.get(Flow.BDUSS).speakers.isEmpty());
        // trying again starts the setup over
        Flow.click(error, R.id.bt_start_connect);
        assertEquals(NetworkProxyActivity.class, Flow.next().getClass());
    }

    @Test
    public void theMeTabSetsUpTheBoundSpeakerOnAnotherWifi() {
        // Binding first makes launch open MainActivity; bottom navigation item 4 is the tab
        // holding wifi_change_tv.
        AccountApi.bind(cloud, Flow.BDUSS, "dev-ble-7", "客厅音箱");
        speaker = BleSpeaker.nearby("dev-ble-7", "家里的WiFi", "secret88");
        Activity main = Flow.launch();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(nav.getMenu().getItem(4).getItemId());
        Flow.idle(0);
        // getinfo requests are counted before the click, so the wait below needs a new call rather
        // than ones the tab already made.
        int asked = Collections.frequency(cloud.requests(), GETINFO);
        Flow.click(main, R.id.wifi_change_tv);
        Activity proxy = Flow.next(NetworkProxyActivity.class);
        // the setup asks the cloud about the bound speaker first
        Flow.waitFor("speaker info", () -> Collections.frequency(cloud.requests(), GETINFO) > asked);
        BLEChooseWiFiActivity wifi = reachWifiChoice(proxy);
        ((EditText) wifi.findViewById(R.id.wifi_edit_text)).setText("secret88");
        Flow.click(wifi, R.id.start_connect_wifi);
        assertEquals(MainActivity.class, Flow.next().getClass());
        // registered again: still one speaker, now on the new Wi-Fi
        List<AccountApi.Speaker> speakers = cloud.state(AccountApi.State.class).accounts.get(Flow.BDUSS).speakers;
        // Registering again must update the existing speaker entry, so the account still lists
        // exactly one, now with the new ssid.
        assertEquals(1, speakers.size());
        assertEquals("家里的WiFi", speakers.get(0).get("ssid"));
    }

    @Test
    public void theSetupAsksForLocationThenBluetoothBeforeScanning() {
        Application app = Flow.app();
        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location and Bluetooth both start off; the proxy must ask for location settings first,
        // then for Bluetooth, and scan only after both.
        shadowOf(location).setLocationEnabled(false);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(false);
        Activity proxy = Flow.launch();
        Flow.click(proxy, R.id.start_connect);
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ask.getAction());
        // back from the settings with location still off: nothing more
        shadowOf(proxy).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(location).setLocationEnabled(true);
        shadowOf(proxy).receiveResult(ask, Activity.RESULT_CANCELED, null);
        ask = shadowOf(app).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        shadowOf(adapter).setEnabled(true);
        // Bluetooth enable returns RESULT_OK with the adapter on, so the scan screen opens next.
        shadowOf(proxy).receiveResult(ask, Activity.RESULT_OK, null);
        assertEquals(BLEScanActivity.class, Flow.next().getClass());
    }

    @Test
    public void noSpeakerFoundOffersToScanAgain() {
        Activity proxy = Flow.launch();
        Flow.click(proxy, R.id.start_connect);
        Activity scan = Flow.next(BLEScanActivity.class);
        // seven windows of six seconds find nothing
        Flow.idle(50_000);
        assertTrue(scan.isFinishing());
        Flow.result(scan, proxy);
        Activity error = Flow.next(WifiErrorActivity.class);
        assertTrue(Flow.screen(error).contains("未发现设备，请重新扫描"));
        // Scanning again from the error screen and handing back its result must reopen
        // BLEScanActivity.
        Flow.click(error, R.id.bt_start_connect);
        Flow.result(error, proxy);
        assertEquals(BLEScanActivity.class, Flow.next().getClass());
    }

    @Test
    public void withTwoSpeakersTheUserPicksOne() {
        BleSpeaker.nearby("dev-ble-7", "家里的WiFi", "secret88");
        BleSpeaker other = BleSpeaker.nearby("dev-ble-8", "家里的WiFi", "secret88");
        Activity proxy = Flow.launch();
        Flow.click(proxy, R.id.start_connect);
        Activity scan = Flow.next(BLEScanActivity.class);
        // The found speakers are listed in a dialog's RecyclerView; measuring and laying it out at
        // 1080x1920 creates the view holders so rows can be clicked.
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.ble_devices_recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Rows are matched by the end of the shown name, and only the other speaker's row is
            // clicked; its name and address must reach the Wi-Fi step as DEVICE_NAME and
            // DEVICE_ADDRESS.
            if (((TextView) row.findViewById(R.id.device_name)).getText().toString().endsWith(other.name)) {
                row.performClick();
            }
        }
        Flow.result(scan, proxy);
        BLEChooseWiFiActivity wifi = Flow.next(BLEChooseWiFiActivity.class);
        assertEquals(other.name, wifi.getIntent().getStringExtra("DEVICE_NAME"));
        assertEquals(other.address, wifi.getIntent().getStringExtra("DEVICE_ADDRESS"));
    }

    @Test
    public void aSpeakerThatNeverAnswersEndsOnTheErrorScreen() {
        BLEChooseWiFiActivity wifi = reachWifiChoice();
        // The powered-off speaker never answers. After 150 s nothing has started yet, and 60 s
        // more (210 s, past the 200 s fill) must bring the error screen.
        speaker.powered = false;
        ((EditText) wifi.findViewById(R.id.wifi_edit_text)).setText("secret88");
        Flow.click(wifi, R.id.start_connect_wifi);
        Flow.idle(150_000);
        assertNull(shadowOf(Flow.app()).peekNextStartedActivity());
        // the progress bar fills in 200 s
        Flow.idle(60_000);
        assertEquals(WifiErrorActivity.class, Flow.next().getClass());
    }

    @Test
    public void bluetoothTurnedOffDuringTheWifiStepEndsOnTheErrorScreen() {
        BLEChooseWiFiActivity wifi = reachWifiChoice();
        // Turning the adapter off and broadcasting STATE_OFF during the Wi-Fi step must finish
        // that screen and open the error screen.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Flow.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        assertEquals(WifiErrorActivity.class, Flow.next().getClass());
        assertTrue(wifi.isFinishing());
    }

    @Test
    public void theWifiStepOpenedBeforeASpeakerIsFoundOutlivesBluetoothOffAndScansForOne() {
        // Started directly with no device extras, so no speaker has been chosen yet. A
        // Bluetooth-off broadcast must not finish it, and reScan must then find the speaker placed
        // nearby, seen as getBleDeviceControler turning non-null.
        BLEChooseWiFiActivity wifi = Flow.start(new Intent(Flow.app(), BLEChooseWiFiActivity.class));
        Flow.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        Flow.idle(100);
        assertFalse(wifi.isFinishing());
        speaker = BleSpeaker.nearby("dev-ble-7", "家里的WiFi", "secret88");
        wifi.reScan();
        Flow.waitFor("the speaker found", () -> wifi.getBleDeviceControler() != null);
    }

    @Test
    public void aVersionOneSpeakerReportsBeforeItIsRegisteredAndGetsNoNotice() {
        BLEChooseWiFiActivity wifi = reachWifiChoice();
        // With version 1 the speaker still acks the end and the main screen opens, but it is never
        // told of a registration.
        speaker.version = 1;
        ((EditText) wifi.findViewById(R.id.wifi_edit_text)).setText("secret88");
        Flow.click(wifi, R.id.start_connect_wifi);
        assertEquals(MainActivity.class, Flow.next().getClass());
        assertFalse(speaker.registered);
        assertEquals(Boolean.TRUE, speaker.endAck);
    }
}
