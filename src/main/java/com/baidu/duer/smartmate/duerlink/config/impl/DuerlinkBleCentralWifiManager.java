package com.baidu.duer.smartmate.duerlink.config.impl;

import android.content.Context;

import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkBleDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkBleDiscoveryListener;

import java.util.List;

/**
 * Wi-Fi configuration with the phone as BLE central and no device chosen by the user: scans for
 * devices offering the DuerLink service and configures the first one found over BLE.
 */
class DuerlinkBleCentralWifiManager {
    private final Context context;
    private DuerlinkBleDiscoveryManager discoveryManager;
    private DuerlinkBleWifiManager bleWifiManager;
    private boolean found;

    DuerlinkBleCentralWifiManager(Context context) {
        this.context = context;
    }

    /**
     * authMode, udpIp, tcpPort and udpPort are the values the caller gives for the device's Wi-Fi
     * security and servers (-1 or null when not given); the BLE exchange sends SSID and password.
     */
    void startConfig(final String ssid, final String password, byte authMode, String udpIp, int tcpPort,
                     int udpPort, final IDuerlinkBleWifiListener listener) {
        found = false;
        discoveryManager = new DuerlinkBleDiscoveryManager(context);
        boolean started = discoveryManager.startDiscovery(new IDuerlinkBleDiscoveryListener() {
            @Override
            public void onDiscovery(DuerBleDevice device) {
                if (found) {
                    return;
                }
                found = true;
                discoveryManager.stopDiscovery();
                bleWifiManager = new DuerlinkBleWifiManager(context);
                bleWifiManager.startConfig(device, ssid, password, listener);
            }

            @Override
            public void onDiscoveryComplete(List<DuerBleDevice> devices) {
                if (!found) {
                    found = true;
                    listener.onDeviceConfigFailed(null, DuerlinkError.LAN_DISCOVERY_TARGET_DEVICE_NOT_FOUND);
                }
            }
        });
        if (!started && !found) {
            found = true;
            listener.onDeviceConfigFailed(null, DuerlinkError.BT_NOT_ENABLED);
        }
    }

    void stopConfig() {
        found = true;
        if (discoveryManager != null) {
            discoveryManager.stopDiscovery();
        }
        if (bleWifiManager != null) {
            bleWifiManager.stopConfig();
        }
    }
}
