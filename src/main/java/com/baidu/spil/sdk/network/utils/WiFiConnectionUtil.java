package com.baidu.spil.sdk.network.utils;

import android.app.Service;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;

/**
 * Facts about the phone's current Wi-Fi connection, and the message broadcast to the speaker by
 * smart config.
 */
public class WiFiConnectionUtil {

    private static WifiInfo connectionInfo(Service service) {
        WifiManager wifiManager = (WifiManager) service.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        return wifiManager == null ? null : wifiManager.getConnectionInfo();
    }

    /**
     * The phone's IPv4 address as WifiInfo gives it (first octet in the low byte), 0 when not on
     * Wi-Fi.
     */
    public static int getWifiIpAddress(Service service) {
        WifiInfo info = connectionInfo(service);
        return info == null ? 0 : info.getIpAddress();
    }

    /**
     * Channel number of the current connection: 2412 MHz gives 1, 2484 MHz gives 14, 5180 MHz
     * gives 36; 0 when the frequency is unknown.
     */
    public static int getWifiChannel(Service service) {
        WifiInfo info = connectionInfo(service);
        int freq = info == null ? 0 : info.getFrequency();
        if (freq == 2484) {
            return 14;
        } else if (freq >= 2412 && freq < 2484) {
            return (freq - 2407) / 5;
        } else if (freq >= 5000 && freq < 6000) {
            return (freq - 5000) / 5;
        }
        return 0;
    }

    /**
     * JSON text sent next to the SSID: what the speaker needs to join the network and the TCP port
     * on which the phone waits for it.
     */
    public static String buildConfigMessage(String pswd, int security, int tcpPort, int isHidden) {
        JsonObject message = new JsonObject();
        message.addProperty("pswd", pswd);
        message.addProperty("security", security);
        message.addProperty("port", tcpPort);
        message.addProperty("isHidden", isHidden);
        return message.toString();
    }
}
