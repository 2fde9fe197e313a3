package com.baidu.spil.sdk.network.utils;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.baidu.spil.sdk.network.WifiHelper;

import java.util.List;

/**
 * Reads the Wi-Fi network the phone is connected to: name, BSSID, signal, security and whether it
 * is hidden.
 */
public class WiFiTool {

    private static final int SECURITY_NONE = 0;
    private static final int SECURITY_WEP = 1;
    private static final int SECURITY_PSK = 2;
    private static final int SECURITY_EAP = 3;

    private final WifiManager wifiManager;

    public WiFiTool(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    private WifiInfo info() {
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /**
     * The SSID without its quotes; "" when not connected or unknown.
     */
    public String getSsid() {
        WifiInfo info = info();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null || WifiManager.UNKNOWN_SSID.equals(ssid)) {
            return "";
        }
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String getBssid() {
        WifiInfo info = info();
        return info == null ? null : info.getBSSID();
    }

    /**
     * True when the current SSID was seen in the 2.4 GHz band by WifiHelper's scans; the speaker
     * only joins 2.4 GHz networks.
     */
    public boolean is24G(Activity activity) {
        return WifiHelper.getInstance(activity).containsSsid(getSsid());
    }

    /**
     * Signal level from 0 to 4.
     */
    public int getWifiLevel() {
        WifiInfo info = info();
        return info == null ? 0 : WifiManager.calculateSignalLevel(info.getRssi(), 5);
    }

    /**
     * WifiInfo keeps the first octet in the low byte: 0x0101A8C0 gives "192.168.1.1".
     */
    public String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }

    public boolean isHidden() {
        WifiInfo info = info();
        return info != null && info.getHiddenSSID();
    }

    /**
     * 0 open, 1 WEP, 2 WPA/WPA2/WPA3 personal, 3 enterprise, read from the scan result of the
     * current network (matched by BSSID, else by SSID); 0 when it is not among the results.
     */
    public int getCurrentSecurity() {
        String capabilities = currentCapabilities();
        if (capabilities == null) {
            return SECURITY_NONE;
        } else if (capabilities.contains("WEP")) {
            return SECURITY_WEP;
        } else if (capabilities.contains("PSK") || capabilities.contains("SAE")) {
            return SECURITY_PSK;
        } else if (capabilities.contains("EAP")) {
            return SECURITY_EAP;
        }
        return SECURITY_NONE;
    }

    /**
     * Key management name of the current network: NONE, WEP, WPA_PSK or WPA_EAP.
     */
    public String getKeyMgmt() {
        switch (getCurrentSecurity()) {
            case SECURITY_WEP:
                return "WEP";
            case SECURITY_PSK:
                return "WPA_PSK";
            case SECURITY_EAP:
                return "WPA_EAP";
            default:
                return "NONE";
        }
    }

    private String currentCapabilities() {
        List<ScanResult> results = wifiManager == null ? null : wifiManager.getScanResults();
        if (results == null) {
            return null;
        }
        String bssid = getBssid();
        String ssid = getSsid();
        String bySsid = null;
        for (ScanResult result : results) {
            if (bssid != null && bssid.equalsIgnoreCase(result.BSSID)) {
                return result.capabilities;
            }
            if (bySsid == null && ssid.equals(result.SSID)) {
                bySsid = result.capabilities;
            }
        }
        return bySsid;
    }
}
