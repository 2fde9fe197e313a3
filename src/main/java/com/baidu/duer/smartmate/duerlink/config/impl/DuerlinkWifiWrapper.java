/*
 * Fronts the AP, BLE and BLE-central Wi-Fi configuration managers and moves their results onto the
 * main thread. Each start method creates its manager on first use and passes it an internal
 * listener. On success that listener removes the device from the app's device manager; on either
 * outcome it stores the device in a field and posts a message to a main-looper Handler, which then
 * calls the caller's listener. stop halts all three managers and drops them, so the next start
 * builds new ones.
 */
package com.baidu.duer.smartmate.duerlink.config.impl;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;

public class DuerlinkWifiWrapper {
    /**
     * Context
     */
    private Context context = null;
    /**
     * Current AP device
     */
    private DuerApDevice apDevice = null;
    /**
     * current BLE device
     */
    private DuerBleDevice bleDevice = null;
    /**
     * AP device listener
     */
    private IDuerlinkApWifiListener apListener = null;
    /**
     * BLE device listener
     */
    private IDuerlinkBleWifiListener bleListener = null;
    /**
     * AP configuration manager
     */
    private DuerlinkApWifiManager apWifiManager = null;
    /**
     * BLE configuration manager
     */
    private DuerlinkBleWifiManager bleWifiManager = null;
    /**
     * BLE central configuration manager
     */
    private DuerlinkBleCentralWifiManager bleCentralWifiManager = null;
    /**
     * main thread handler for handling AP/BLE configuration results
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        // Message codes are 1 for AP success, 2 for AP failure, 3 for BLE success and 4 for BLE
        // failure, and failures carry the DuerlinkError in msg.obj. The device passed on is read
        // from the field when the message is handled, not when it was posted.
        public boolean handleMessage(Message msg) {
            DuerlinkError error;
            switch (msg.what) {
                case 1:
                    if (DuerlinkWifiWrapper.this.apListener != null) {
                        DuerlinkWifiWrapper.this.apListener.onDeviceConfigured(DuerlinkWifiWrapper.this.apDevice);
                    }
                    break;
                case 2:
                    if (DuerlinkWifiWrapper.this.apListener != null) {
                        error = (DuerlinkError) msg.obj;
                        DuerlinkWifiWrapper.this.apListener.onDeviceConfigFailed(DuerlinkWifiWrapper.this.apDevice, error);
                    }
                    break;
                case 3:
                    if (DuerlinkWifiWrapper.this.bleListener != null) {
                        DuerlinkWifiWrapper.this.bleListener.onDeviceConfigured(DuerlinkWifiWrapper.this.bleDevice);
                    }
                    break;
                case 4:
                    if (DuerlinkWifiWrapper.this.bleListener != null) {
                        error = (DuerlinkError) msg.obj;
                        DuerlinkWifiWrapper.this.bleListener.onDeviceConfigFailed(DuerlinkWifiWrapper.this.bleDevice, error);
                    }
            }

            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // for a plain Handler like this one.
            return false;
        }
    });

    public DuerlinkWifiWrapper(Context context) {
        this.context = context;
    }

    /**
     * Start configuring AP devices
     *
     * @param apDevice      AP device
     * @param ssid          WiFi's SSID
     * @param password      WiFi password
     * @param ApWifiListener Listener for callback
     */
    public void startApConfig(DuerApDevice apDevice, String ssid, String password, IDuerlinkApWifiListener ApWifiListener) {
        //Generate AP WiFi manager object
        if (this.apWifiManager == null) {
            // The manager is created even when the device or listener is missing, and kept for
            // later calls until stop.
            this.apWifiManager = new DuerlinkApWifiManager(this.context);
        }

        //Start configuration
        if (apDevice != null && ApWifiListener != null) {
            this.apListener = ApWifiListener;
            // The caller's listener is kept in a field, and the manager gets the internal listener
            // so that results pass through the main-thread Handler.
            this.apWifiManager.startConfig(apDevice, ssid, password, new DuerlinkWifiWrapper.DuerlinkApWifiListenerImpl());
        }

    }

    /**
     * Start configuring BLE devices
     *
     * @param bleDevice      BLE device
     * @param ssid           WiFi's SSID
     * @param password       WiFi password
     * @param bleWifiListener Listener for callback
     */
    public void startBleConfig(DuerBleDevice bleDevice, String ssid, String password, IDuerlinkBleWifiListener bleWifiListener) {
        if (this.bleWifiManager == null) {
            this.bleWifiManager = new DuerlinkBleWifiManager(this.context);
        }

        if (bleDevice != null && bleWifiListener != null) {
            this.bleListener = bleWifiListener;
            this.bleWifiManager.startConfig(bleDevice, ssid, password, new DuerlinkWifiWrapper.DuerlinkBleWifiListenerImpl());
        }

    }

    public void startBleCentralConfig(String ssid, String password, byte deviceType, String cbUuid, int intervalMinMs, int intervalMaxMs, IDuerlinkBleWifiListener bleWifiListener) {
        if (this.bleCentralWifiManager == null) {
            this.bleCentralWifiManager = new DuerlinkBleCentralWifiManager(this.context);
        }

        if (bleWifiListener != null) {
            // Shares bleListener with startBleConfig, so the listener given last receives BLE
            // results from either manager.
            this.bleListener = bleWifiListener;
            this.bleCentralWifiManager.startConfig(ssid, password, deviceType, cbUuid, intervalMinMs, intervalMaxMs, new DuerlinkWifiWrapper.DuerlinkBleWifiListenerImpl());
        }

    }

    /**
     * Stop configuring
     */
    public void stop() {
        // Nulling each manager after stopConfig makes a later start create a fresh manager.
        // Listeners are not cleared, so messages already posted are still delivered.
        if (this.apWifiManager != null) {
            this.apWifiManager.stopConfig();
            this.apWifiManager = null;
        }

        if (this.bleWifiManager != null) {
            this.bleWifiManager.stopConfig();
            this.bleWifiManager = null;
        }

        if (this.bleCentralWifiManager != null) {
            this.bleCentralWifiManager.stopConfig();
            this.bleCentralWifiManager = null;
        }

    }

    /**
     * Called on whatever thread the BLE manager reports from, so it only records the device and
     * posts; the caller's listener runs later on the main thread.
     */
    private class DuerlinkBleWifiListenerImpl implements IDuerlinkBleWifiListener {
        @Override
        public void onDeviceConfigured(DuerBleDevice bleDevice) {
            //When WIFI configuration is successful, remove the device from the device manager
            DuerApp.getInstance().getDeviceManager().removeDevice(bleDevice.getDeviceId());
            // The device is stored before posting so the Handler finds it when it handles code 3.
            DuerlinkWifiWrapper.this.bleDevice = bleDevice;
            DuerlinkWifiWrapper.this.handler.obtainMessage(3).sendToTarget();
        }

        @Override
        public void onDeviceConfigFailed(DuerBleDevice bleDevice, DuerlinkError error) {
            DuerlinkWifiWrapper.this.bleDevice = bleDevice;
            Message msg = DuerlinkWifiWrapper.this.handler.obtainMessage(4);
            msg.obj = error;
            msg.sendToTarget();
        }
    }

    /**
     * Same hand-off as the BLE listener, using codes 1 and 2 and the apDevice field.
     */
    private class DuerlinkApWifiListenerImpl implements IDuerlinkApWifiListener {
        @Override
        public void onDeviceConfigured(DuerApDevice apDevice) {
            //When WIFI configuration is successful, remove the device from the device manager
            DuerApp.getInstance().getDeviceManager().removeDevice(apDevice.getDeviceId());
            DuerlinkWifiWrapper.this.apDevice = apDevice;
            DuerlinkWifiWrapper.this.handler.obtainMessage(1).sendToTarget();
        }

        @Override
        public void onDeviceConfigFailed(DuerApDevice apDevice, DuerlinkError error) {
            DuerlinkWifiWrapper.this.apDevice = apDevice;
            Message msg = DuerlinkWifiWrapper.this.handler.obtainMessage(2);
            msg.obj = error;
            msg.sendToTarget();
        }
    }
}
