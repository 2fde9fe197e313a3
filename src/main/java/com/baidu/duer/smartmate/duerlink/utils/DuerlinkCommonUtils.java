/*
 * Stateless static helpers for the pairing code: they check the Wi-Fi link, recognize device
 * access points by SSID, turn raw byte arrays into text and quote configuration strings.
 */
package com.baidu.duer.smartmate.duerlink.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Helpers of the DuerLink pairing.
 */
public class DuerlinkCommonUtils {
    /**
     * Devices waiting for Wi-Fi configuration open an access point whose SSID starts with this.
     */
    public static final String DEVICE_AP_SSID_PREFIX = "DuerOS_";

    public static boolean isWifiActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager or Wi-Fi NetworkInfo counts as not active, and only a
        // connected Wi-Fi link gives true, not one that is merely available.
        NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isConnected();
    }

    public static boolean isDeviceApSsid(String ssid) {
        // The prefix test is case-sensitive, so "dueros_x" does not match, and null gives false.
        return ssid != null && ssid.startsWith(DEVICE_AP_SSID_PREFIX);
    }

    /**
     * {0x0A, 0x1B, ...} gives "0a:1b:...".
     */
    public static String toMacString(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (byte b : mac) {
            if (sb.length() > 0) {
                sb.append(':');
            }
            // The & 0xff first maps the signed byte to 0..255, so (byte)0xAB prints "ab" and not a
            // negative number; this output is lowercase, while toHexString writes uppercase.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Four address bytes in network order, as the devices send them: {192, 168, 1, 2} gives
     * "192.168.1.2".
     */
    public static String toIpString(byte[] ip) {
        return (ip[0] & 0xff) + "." + (ip[1] & 0xff) + "." + (ip[2] & 0xff) + "." + (ip[3] & 0xff);
    }

    public static String toHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02X", b & 0xff));
        }
        return sb.toString();
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption; the
            // sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * WifiConfiguration wants SSIDs and keys in double quotes.
     */
    public static String convertToQuotedString(String string) {
        if (string == null) {
            return null;
        }
        if (string.length() > 1 && string.startsWith("\"") && string.endsWith("\"")) {
            return string;
        }
        return "\"" + string + "\"";
    }
}
