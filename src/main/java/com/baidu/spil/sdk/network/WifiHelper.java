package com.baidu.spil.sdk.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import com.baidu.spil.sdk.network.utils.LogUtil;

import java.util.HashSet;
import java.util.List;

/**
 * Helper class for wifi operations.
 */
public class WifiHelper {
    private WifiManager wifiManager;
    private static WifiHelper instance = null;
    /**
     * Static and never cleared, so SSIDs accumulate across scans for the life of the process.
     */
    private static final HashSet<String> ssids = new HashSet<String>();

    private WifiHelper(Context context) {
        // Keeps only the application context, so the singleton does not hold an activity.
        wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiHelper getInstance(Context context) {
        // Later calls reuse the first instance and ignore their context.
        if (null == instance) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    /**
     * Starts a scan and collects the 2.4 GHz SSIDs from the available scan results.
     * @return true if any 2.4 GHz SSID has been collected so far.
     */
    public boolean scanWifi() {
        LogUtil.info("WifiHelper", "getScanWifiResult");
        if (wifiManager != null) {
            // startScan only requests a scan, so the results read next may come from an earlier
            // scan.
            wifiManager.startScan();
        }

        updateScanResults();
        return ssids.size() > 0;
    }

    /**
     * Checks whether the given SSID was seen in the 2.4 GHz band.
     */
    public boolean containsSsid(String ssid){
        LogUtil.info("WifiHelper", "contains ssid=" + ssid + " flag=" + ssids.contains(ssid) + " ssids.size=" + ssids.size());
        return ssids.contains(ssid);
    }

    /**
     * Saves the SSIDs of all scan results in the 2.4 GHz band.
     */
    public synchronized void updateScanResults() {
        List<ScanResult> results = null;
        if (wifiManager != null) {
            results = wifiManager.getScanResults();
        }
        if (results != null) {
            for (ScanResult res : results) {
                if (is24GHz(res.frequency)) {
                    LogUtil.info("WifiHelper", res.toString());
                    ssids.add(res.SSID);
                }
            }
        }
    }

    public static boolean is24GHz(int freq) {
        // Frequencies are in MHz with exclusive bounds: 2412 passes, while 2400, 2500 and 5180 do
        // not.
        return freq > 2400 && freq < 2500;
    }
}
