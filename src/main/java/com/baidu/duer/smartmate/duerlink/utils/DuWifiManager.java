/*
 * Connects the device to a named open or WPA-PSK Wi-Fi network through the system WifiManager held
 * in one field. Each connect method first runs a configure step. That step either enables a saved
 * configuration whose SSID matches the quoted form of the name and whose key management fits, or
 * adds a new enabled entry with priority 100. The method then polls until the connection reports
 * that SSID and DHCP has handed out a non-zero address. removeOldNetworks drops saved open entries
 * for a name, and getServerIp reports the DHCP server address.
 */
package com.baidu.duer.smartmate.duerlink.utils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.util.List;

/**
 * WiFi管理
 * 连接走你
 */
public class DuWifiManager {
    private final static String TAG = "DuWifiManager";
    /**
     * Set once in the constructor and used by every method; getServerIp is the only method that
     * checks it for null.
     */
    private WifiManager wifiManager = null;

    public DuWifiManager(Context context) {
        // WifiManager通过 Context.getSystemService(Context.WIFI_SERVICE) 来获得
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * 使能WiFi
     */
    public void enableWifi() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * 删除旧的配置
     * @param ssid 热点ssid
     */
    public void removeOldNetworks(String ssid) {
        // The saved list can come back null, in which case nothing is removed and nothing is
        // saved.
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration cfg : networks) {
                // Only entries whose SSID equals the quoted name and that use no key management
                // (open networks) are removed; a WPA-PSK entry with the same name is kept.
                if (cfg.SSID != null && cfg.SSID.equals(DuerlinkCommonUtils.convertToQuotedString(ssid)) &&
                        cfg.allowedKeyManagement != null &&
                        cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
                    // Open network (no password/auth)
                    Log.d(TAG, "remove old configuration of "  + ssid + " network_id = " + cfg.networkId);
                    wifiManager.removeNetwork(cfg.networkId);
                }
            }
            // Saves once after the loop, even when no entry matched.
            wifiManager.saveConfiguration();
        }
    }

    /**
     * 连接无密码WiFi
     * @param ssid 热点ssid
     */
    public void enableOpenNetwork(String ssid) {
        // If the saved list is null the method does nothing, neither reusing nor adding a
        // configuration.
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration cfg : networks) {
                // The first matching open entry wins: it is enabled with disableOthers set to
                // true, and the method returns without saving the configuration.
                if (cfg.SSID != null && cfg.SSID.equals(DuerlinkCommonUtils.convertToQuotedString(ssid)) &&
                        cfg.allowedKeyManagement != null &&
                        cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
                    // Open network (no password/auth)
                    wifiManager.enableNetwork(cfg.networkId, true);
                    Log.d(TAG, "Connecting to " + ssid + " from old configuration, network_id=" + cfg.networkId);
                    return;
                }
            }

            // No existing network found, create a new one
            WifiConfiguration cfg = new WifiConfiguration();
            cfg.SSID = DuerlinkCommonUtils.convertToQuotedString(ssid);

            // The bit sets of the fresh configuration are cleared, then only OPEN authentication
            // and no key management are set, which marks an open network.
            cfg.allowedAuthAlgorithms.clear();
            cfg.allowedGroupCiphers.clear();
            cfg.allowedKeyManagement.clear();
            cfg.allowedPairwiseCiphers.clear();
            cfg.allowedProtocols.clear();

            cfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

            cfg.priority = 100;
            cfg.status = WifiConfiguration.Status.ENABLED;
            // addNetwork returns a negative id on failure; then nothing is enabled or saved, and
            // only a log line records it.
            int netId = wifiManager.addNetwork(cfg);
            if (netId >= 0) {
                Log.d(TAG, "Connecting to " + ssid + " from new configuration, network_id=" + netId);
                wifiManager.enableNetwork(netId, true);
                wifiManager.saveConfiguration();
            } else {
                Log.d(TAG, "Failed to create new configuration ssid = " + ssid);
            }
        }
    }

    /**
     * 连接WiFi
     * @param ssid 热点ssid
     * @param timeout 超时时间
     * @return
     */
    public boolean connectOpenWifi(String ssid, int timeout) {
        Log.d(TAG, "Connecting to Open Wi-Fi network, ssid=" + ssid);

        enableOpenNetwork(ssid);

        // timeout is in milliseconds, since it is compared with the difference of two
        // currentTimeMillis readings; with 5000, about 50 checks of 100 ms each fit while nothing
        // needs redoing.
        long startTime = System.currentTimeMillis();

        while (System.currentTimeMillis() - startTime < timeout) {
            // Success needs both the matching SSID and a non-zero DHCP address, so being
            // associated without an address keeps the loop waiting.
            if (isConnectedToSsid(ssid) && wifiManager.getDhcpInfo() != null && (wifiManager.getDhcpInfo().ipAddress != 0)) {
                // 连接上网络且分配到IP
                Log.d(TAG, "Connected to Open network, ssid=" + ssid);
                return true;
            } else {
                // While connection info exists but names another network, the configure step is
                // repeated and continue skips the sleep, so these retries run back to back until
                // the deadline.
                if (wifiManager.getConnectionInfo() != null && !isConnectedToSsid(ssid)) {
                    enableOpenNetwork(ssid);
                    continue;
                }
            }
            // Reached when on the right SSID but still without an address, or when there is no
            // connection info at all.
            DuerlinkCommonUtils.sleep(100L);
        }

        Log.d(TAG, "Connecting to Open network timeout, ssid=" + ssid);
        return false;
    }


    /**
     * 连接有密码WiFi
     * @param ssid 热点ssid
     * @param password wifi密码
     */
    void situateAfterWifi(String ssid, String password) {
        // Reuses an existing WPA-PSK entry after updating its password to the one passed in.
        // Unlike the open path, a null list still leads to a new entry.
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks != null) {
            for (WifiConfiguration cfg : networks) {
                if (cfg.SSID != null && cfg.SSID.equals(DuerlinkCommonUtils.convertToQuotedString(ssid)) &&
                        cfg.allowedKeyManagement != null &&
                        cfg.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
                    // The given password replaces the key the matched entry held before; the entry
                    // is then updated, enabled with others disabled, and saved.
                    cfg.preSharedKey = DuerlinkCommonUtils.convertToQuotedString(password);
                    wifiManager.updateNetwork(cfg);
                    Log.d(TAG, "Connecting to " + ssid + " from old configuration, network_id=" + cfg.networkId);
                    wifiManager.enableNetwork(cfg.networkId, true);
                    wifiManager.saveConfiguration();
                    return;
                }
            }
        }

        WifiConfiguration cfg = new WifiConfiguration();
        cfg.SSID = DuerlinkCommonUtils.convertToQuotedString(ssid);
        cfg.preSharedKey = DuerlinkCommonUtils.convertToQuotedString(password);

        cfg.allowedAuthAlgorithms.clear();
        cfg.allowedGroupCiphers.clear();
        cfg.allowedKeyManagement.clear();
        cfg.allowedPairwiseCiphers.clear();
        cfg.allowedProtocols.clear();

        cfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        cfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        // The new entry accepts both TKIP and CCMP as pairwise and group ciphers, so an access
        // point using either cipher can match.
        cfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        cfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        cfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        cfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        cfg.priority = 100;
        cfg.status = WifiConfiguration.Status.ENABLED;

        int netId = wifiManager.addNetwork(cfg);
        if (netId >= 0) {
            Log.d(TAG, "Connecting to " + ssid + " from new configuration, network_id=" + netId);
            wifiManager.enableNetwork(netId, true);
            wifiManager.saveConfiguration();
        } else {
            Log.d(TAG, "Failed to create new configuration ssid = " + ssid);
        }
    }

    /**
     * 连接有密码WiFi
     * @param ssid 热点ssid
     * @param password wifi密码
     * @param timeout 超时时间
     * @return
     */
    public boolean connectWpaWifi(String ssid, String password, int timeout) {
        Log.d(TAG, "Connecting to WPA Wi-Fi network, ssid=" + ssid);

        // Same polling as connectOpenWifi, but each retry calls situateAfterWifi again, which
        // rewrites the saved password of a matching entry every time.
        situateAfterWifi(ssid, password);

        long startTime = System.currentTimeMillis();

        while (System.currentTimeMillis() - startTime < timeout) {
            if (isConnectedToSsid(ssid) && wifiManager.getDhcpInfo() != null && (wifiManager.getDhcpInfo().ipAddress != 0)) {
                Log.d(TAG, "Connected to WPA network, ssid=" + ssid);
                return true;
            } else {
                if (wifiManager.getConnectionInfo() != null && !isConnectedToSsid(ssid)) {
                    situateAfterWifi(ssid, password);
                    continue;
                }
            }
            DuerlinkCommonUtils.sleep(100L);
        }

        Log.d(TAG, "Connecting to WPA network timeout, ssid=" + ssid);
        return false;
    }

    /**
     * 是否连接上指定wifi
     * @param ssid 热点ssid
     * @return
     */
    private boolean isConnectedToSsid(String ssid) {
        // Returns false when there is no connection info or no SSID; otherwise it compares the
        // reported SSID with the quoted form of the name.
        final WifiInfo wifi = wifiManager.getConnectionInfo();
        return (wifi != null && wifi.getSSID() != null)
                ? wifi.getSSID().equals(DuerlinkCommonUtils.convertToQuotedString(ssid))
                : false;
    }

    public String getServerIp(){
        // Returns an empty string when the manager or its DHCP info is missing; otherwise
        // Formatter.formatIpAddress turns the int server address into dotted decimal text.
        return wifiManager == null ? "" : (wifiManager.getDhcpInfo() == null) ? "" : Formatter.formatIpAddress(wifiManager.getDhcpInfo().serverAddress);
    }
}
