/*
 * Finds nearby device access points by repeatedly scanning Wi-Fi and filtering the scan results by
 * SSID. The constructor switches Wi-Fi on if it is off and registers a receiver for scan results.
 * startDiscovery starts a background thread that calls startScan every five seconds while
 * mIsScanning is set. Each scan-results broadcast runs updateDevicesListFromScanResult, which keys
 * matching APs by SSID and reports each SSID the first time it is seen. stopDiscovery clears the
 * flag, unregisters the receiver and reports the collected list, and every listener callback is
 * delivered on the main thread through mHandler.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkCommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@NotProguard
public class DuerlinkApDiscoveryManager {
    private static String TAG = "ApDiscoveryManager";

    /**
     * Only paces the startScan calls; the results themselves arrive later through the
     * SCAN_RESULTS_AVAILABLE_ACTION broadcast.
     */
    private static final int WIFI_SCAN_INTERVAL = 5000; // in milliseconds
    /**
     * Message codes that mHandler turns back into the three listener callbacks; msg.obj carries
     * the matching payload.
     */
    private static final int FLAG_ON_DISCOVERY = 1;
    private static final int FLAG_ON_DISCOVERY_COMPLETE = 2;
    private static final int FLAG_ON_DISCOVERY_FAIL = 3;

    private Context mContext = null;
    private IDuerlinkApDiscoveryListener mListener = null;
    private WifiManager mWifiManager = null;
    private NetworkStateBroadcastReceiver mBroadcastReceiver = null;
    /**
     * Volatile because startDiscovery and stopDiscovery write it on the caller's thread while the
     * scan thread reads it on each loop turn.
     */
    private volatile boolean mIsScanning = false;
    /**
     * Null until the first startDiscovery, which keeps scan broadcasts from recording anything
     * before then; a new map replaces it on each start.
     */
    private Map<String, DuerApDevice> mDevices = null;

    /**
     * Bound to the main looper, so callbacks posted from the receiver or any other thread reach
     * the listener on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages posted while no listener has been given are dropped.
            if (mListener == null) {
                return false;
            }

            switch (msg.what) {
                case FLAG_ON_DISCOVERY:
                    DuerApDevice device = (DuerApDevice) msg.obj;
                    mListener.onDiscovery(device);
                    break;
                case FLAG_ON_DISCOVERY_COMPLETE:
                    // The list posted by stopDiscovery is a fresh ArrayList copy of the map's
                    // values.
                    ArrayList<DuerApDevice> devices = (ArrayList<DuerApDevice>) msg.obj;
                    mListener.onDiscoveryComplete(devices);
                    break;
                case FLAG_ON_DISCOVERY_FAIL:
                    DuerlinkApDiscoveryError error = (DuerlinkApDiscoveryError) msg.obj;
                    mListener.onDiscoveryFail(error);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Registering the receiver here means it is live before discovery starts; until then
     * updateDevicesListFromScanResult returns early because mDevices is null.
     */
    public DuerlinkApDiscoveryManager(Context context) {
        mContext = context;
        mWifiManager = (WifiManager) mContext.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        startMonitoringWifiState();
    }

    /**
     * The listener is stored before the scanning check, so calling this again while a scan runs
     * swaps the listener without restarting anything.
     */
    public void startDiscovery(IDuerlinkApDiscoveryListener listener) {
        if (listener == null) {
            return;
        }
        mListener = listener;
        if (mWifiManager == null) {
            return;
        }
        if (mIsScanning) {
            return;
        }
        Log.d(TAG, "Start scanning dueros devices");
        mIsScanning = true;
        // stopDiscovery nulls the receiver, so a restart after a stop registers a new one here.
        if (mBroadcastReceiver == null) {
            startMonitoringWifiState();
        }
        // A fresh map makes every AP count as new again, so each one gets onDiscovery once per
        // round.
        mDevices = new HashMap<String, DuerApDevice>();

        // It reads whatever results the system already holds from an earlier scan, before the
        // first new scan finishes.
        updateDevicesListFromScanResult();  // 立即执行一次。不然最开始发现不了已经存在的设备。

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is checked once per turn, so after stopDiscovery the thread can issue
                // one more scan and lingers up to five seconds in its sleep.
                while (mIsScanning) {
                    mWifiManager.startScan();
                    try {
                        Thread.sleep(WIFI_SCAN_INTERVAL);
                    } catch (Exception e) {
                    }
                }
            }
        }).start();
    }

    /**
     * The completion list is a snapshot copy; mDevices is left in place, so calling this twice
     * reports the same devices twice, and never having started means no callback at all.
     */
    public void stopDiscovery() {
        mIsScanning = false;
        stopMonitoringWifiState();

        if (mDevices != null) {
            onDiscoveryComplete(new ArrayList<DuerApDevice>(mDevices.values()));
        }
    }

    private void startMonitoringWifiState() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mBroadcastReceiver = new NetworkStateBroadcastReceiver();
        mContext.registerReceiver(mBroadcastReceiver, filter);
    }

    private void stopMonitoringWifiState() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so the
        // null check keeps a second stop from failing.
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastReceiver = null;
    }

    private void updateDevicesListFromScanResult() {
        if (mDevices == null) {
            return;
        }

        List<ScanResult> scanResultList = mWifiManager.getScanResults();
        // Entries are keyed by SSID, so two APs with the same SSID but different BSSIDs make one
        // entry holding the last BSSID, and only the first sighting posts onDiscovery.
        for (ScanResult scanResult : scanResultList) {
            if (DuerlinkCommonUtils.isDeviceApSsid(scanResult.SSID)) {
                DuerApDevice device = new DuerApDevice();
                device.setSsid(scanResult.SSID);
                device.setMac(scanResult.BSSID);
                if (mDevices.get(device.getSsid()) == null) {
                    onDiscovery(device);
                }
                mDevices.put(device.getSsid(), device);
            }
        }
    }

    /**
     * Safe to call from any thread, since it only posts a message to the main-looper handler.
     */
    public void onDiscovery(DuerApDevice device) {
        Message msg = mHandler.obtainMessage(FLAG_ON_DISCOVERY);
        msg.obj = device;
        msg.sendToTarget();
    }

    public void onDiscoveryComplete(List<DuerApDevice> devices) {
        Message msg = mHandler.obtainMessage(FLAG_ON_DISCOVERY_COMPLETE);
        msg.obj = devices;
        msg.sendToTarget();
    }

    public void onDiscoveryFail(DuerlinkApDiscoveryError error) {
        Message msg = mHandler.obtainMessage(FLAG_ON_DISCOVERY_FAIL);
        msg.obj = error;
        msg.sendToTarget();
    }

    public class NetworkStateBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The filter also admits NETWORK_STATE_CHANGED_ACTION, but only scan-result broadcasts
            // trigger an update.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                updateDevicesListFromScanResult();
            }
        }
    }
}
