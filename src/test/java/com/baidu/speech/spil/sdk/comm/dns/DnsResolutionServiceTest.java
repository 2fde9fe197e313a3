/*
 * Tests the VOIP server address that PhoneConfig reports after DnsResolutionService has run. An
 * address cached in preferences for the current Wi-Fi SSID is used while on that SSID. Once the
 * SSID changes, or when no lookup result exists, the fixed address is used instead. Each test puts
 * a bound speaker, granted permissions and a shadow Wi-Fi connection in place through
 * onTheHomeWifi, then launches the app and runs the service through Flow.
 */
package com.baidu.speech.spil.sdk.comm.dns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.baidu.speech.spil.sdk.comm.contact.net.PhoneConfig;
import com.baidu.spil.ai.assistant.Flow;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

import standin.cloud.AccountApi;

@RunWith(RobolectricTestRunner.class)
public class DnsResolutionServiceTest {

    @After
    public void tearDown() {
        // Destroys the services and screens Flow built and stops the cloud, so the next test's
        // launch starts from nothing.
        Flow.end();
    }

    @Test
    public void theVoipServerIsTheAddressResolvedOnTheWifiInUseElseTheFixedOne() throws Exception {
        WifiInfo wifi = onTheHomeWifi();
        // The cache is stored as JSON under "dns_cache" before launch, so the service finds it
        // already in place when it starts.
        DnsResolutionCache cache = new DnsResolutionCache(); // resolved on this Wi-Fi before
        cache.setSsid(wifi.getSSID());
        cache.setIp("127.0.0.2");
        PreferenceUtil.putValue(Flow.app(), "dns_cache", new Gson().toJson(cache));

        Flow.launch(); // the app asks for the resolution service as it starts
        // Creates the service and delivers every start the app made of it during launch.
        Flow.service(DnsResolutionService.class);
        Flow.waitFor("the cached address", () -> "bdqu://127.0.0.2:8000/comm".equals(PhoneConfig.VOIP.getServerUrl()));

        // The WifiManager still returns this same object, so renaming its SSID means the cached
        // SSID no longer matches and initPhoneDNS falls back to the fixed address.
        shadowOf(wifi).setSSID("公司");
        PhoneConfig.initPhoneDNS();
        assertEquals("203.0.113.20:8000", PhoneConfig.VOIP.getServerIp());
    }

    @Test
    public void aHostThatDoesNotResolveOnTheWifiLeavesTheFixedVoipServer() throws Exception {
        onTheHomeWifi();

        Flow.launch(); // no cache yet, and voice.example has no address
        Flow.service(DnsResolutionService.class);
        // Done when some thread running code of a DnsResolutionService inner class is in a timed
        // wait, which the test takes as the loop sleeping after its lookup.
        Flow.waitFor("the loop to wait after its lookup", () -> Thread.getAllStackTraces().entrySet().stream()
                .anyMatch(t -> t.getKey().getState() == Thread.State.TIMED_WAITING
                        && Arrays.toString(t.getValue()).contains(DnsResolutionService.class.getName() + "$")));

        PhoneConfig.initPhoneDNS();
        assertEquals("203.0.113.20:8000", PhoneConfig.VOIP.getServerIp());
    }

    /** A bound speaker, permissions granted, and the phone on the Wi-Fi 家里. */
    private static WifiInfo onTheHomeWifi() throws Exception {
        // Binds the device, grants every launcher permission, and installs a WifiInfo with SSID 家里
        // as the manager's connection info; the object is returned so a test can change its SSID
        // later.
        AccountApi.bind(Flow.cloud(), Flow.BDUSS, "dev-1", "客厅音箱");
        Flow.grantAll();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("家里");
        shadowOf(wifi).setNetworkId(3);
        shadowOf((WifiManager) Flow.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        return wifi;
    }
}
