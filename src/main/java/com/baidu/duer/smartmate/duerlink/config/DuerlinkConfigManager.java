/*
 * Drives a Wi-Fi provisioning session for a device over a soft AP, BLE or BLE-central channel, and
 * reports progress to one IDuerlinkConfigListener on the main thread. Each start method stores the
 * SSID, password and listener, then hands the work to a lazily created DuerlinkWifiWrapper
 * together with an inner callback. When the device reports it is configured, the AP and ordinary
 * BLE paths join the target network on a worker thread and run LAN discovery until the configured
 * device id shows up; the BLE-central path reports success at once. Every outcome is posted as a
 * Message to mHandler, which delivers it only while a listener is set.
 */
package com.baidu.duer.smartmate.duerlink.config;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.config.impl.DuerlinkWifiWrapper;
import com.baidu.duer.smartmate.duerlink.config.impl.IDuerlinkApWifiListener;
import com.baidu.duer.smartmate.duerlink.config.impl.IDuerlinkBleWifiListener;
import com.baidu.duer.smartmate.duerlink.discovery.DuerlinkLanDiscoveryManager;
import com.baidu.duer.smartmate.duerlink.discovery.IDuerlinkLanDiscoveryListener;
import com.baidu.duer.smartmate.duerlink.utils.DuWifiManager;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.out.DuerSDK;

import java.util.List;

/**
 * 配网
 */
@NotProguard
public class DuerlinkConfigManager {

    /**
     * Timeouts handed to connectWpaWifi and startDiscoveryWithTimeout, respectively.
     */
    private final static int WIFI_CONNECTION_TIMEOUT = 30000;
    private final static int UDP_DISCOVER_TIMEOUT = 240000;
    /**
     * Message codes: 0 to 2 are progress states whose obj is a DuerlinkConfigState, 100 carries a
     * DuerlinkError and 200 carries a DuerDevice; handleMessage casts obj by this grouping.
     */
    private final static int WIFI_CONFIGURED         = 0;
    private final static int CONNECTED_TO_TARGET_AP  = 1;
    private final static int FOUND_TARGET_DEVICE     = 2;
    private final static int CONFIG_FAIL = 100;
    private final static int CONFIG_SUCCESS = 200;

    private Context mContext = null;
    private IDuerlinkConfigListener mConfigListener = null;
    private DuerlinkLanDiscoveryManager lanDiscoveryManager = null;
    private DuerlinkWifiWrapper wifiWrapper = null;

    /**
     * Credentials from the most recent start call; the worker thread reads them later when joining
     * the network, so a new start before that thread runs changes which network it joins.
     */
    private String mSsid = null;
    private String mPassword = null;
    /**
     * Id reported by the configured device; the discovery callbacks compare discovered ids against
     * it to find the target.
     */
    private String currDeviceId = null;
    /**
     * Decides, in the BLE callback, between reporting success directly and joining the network
     * then running discovery.
     */
    private boolean mIsBleCentral = false;

    /**
     * 配网
     */
    public DuerlinkConfigManager (Context context) {
        // Keeps the application context, so holding this manager for a whole session does not keep
        // an Activity alive.
        this.mContext = context.getApplicationContext();
    }

    /**
     * Ap配网
     * @param info  设备信息
     * @param ssid  需配置的Ssid
     * @param password 要配的密码
     * @param listener  配网监听
     */
    public void startConfig (DuerApDevice info, String ssid, String password, IDuerlinkConfigListener listener) {
        // The wrapper is created once and reused by later sessions on this instance.
        if (wifiWrapper == null) {
            wifiWrapper = new DuerlinkWifiWrapper(mContext);
        }

        this.mSsid = ssid;
        this.mPassword = password;
        this.mConfigListener = listener;
        // The AP callback never reads mIsBleCentral, so this path does not need to reset it.
        wifiWrapper.startApConfig(info, this.mSsid, this.mPassword, new DuerlinkApWifiListenerImpl());
    }

    /**
     * Ble配网
     * @param info 设备信息
     * @param ssid 需配置的Ssid
     * @param password 要配的密码
     * @param listener 配网监听
     */
    public void startConfig (DuerBleDevice info, String ssid, String password, IDuerlinkConfigListener listener) {
        if (wifiWrapper == null) {
            wifiWrapper = new DuerlinkWifiWrapper(mContext);
        }

        this.mSsid = ssid;
        this.mPassword = password;
        this.mConfigListener = listener;
        mIsBleCentral = false;
        wifiWrapper.startBleConfig(info, this.mSsid, this.mPassword, new DuerlinkBleWifiListenerImpl());
    }


    /**
     * 使用bleCentral 方式配网
     */
    public void startConfigBleCentral(String ssid,  String password, IDuerlinkConfigListener listener) {
        // Delegates with -1 for authMode and both ports, and null for udpIp.
        startConfigBleCentral(ssid, password, (byte) -1, null, -1, -1, listener);
    }


    /**
     * 使用bleCentral 方式配网
     */
    public void startConfigBleCentral(String ssid, String password,
                                      byte authMode, String udpIp, int tcpPort, int udpPort,
                                      IDuerlinkConfigListener listener) {
        if (wifiWrapper == null) {
            wifiWrapper = new DuerlinkWifiWrapper(mContext);
        }
        this.mSsid = ssid;
        this.mPassword = password;
        this.mConfigListener = listener;
        // This stays true until stopConfig or an ordinary BLE startConfig on the same instance,
        // which takes the non-central path in onWifiConfigSuccess.
        mIsBleCentral = true;

        wifiWrapper.startBleCentralConfig(this.mSsid, this.mPassword,authMode, udpIp,
                tcpPort, udpPort,new DuerlinkBleWifiListenerImpl());
    }



    /**
     * 停止配网
     */
    public void stopConfig () {

        // Either helper may still be null if no session has created it, hence the checks.
        if (wifiWrapper != null) {
            wifiWrapper.stop();
        }

        if (lanDiscoveryManager != null) {
            lanDiscoveryManager.stopDiscovery();
        }

        // With the listener null, mHandler drops messages already queued and any posted later by
        // worker threads or discovery; the wrapper and discovery manager are kept for reuse.
        mConfigListener = null;//置空listener
        mIsBleCentral = false;
    }

    /**
     * Ap配网结果处理
     */
    private class DuerlinkApWifiListenerImpl implements IDuerlinkApWifiListener {

        @Override
        public void onDeviceConfigured(DuerApDevice duerDevice) {
            // Recorded before discovery starts so that onDiscovery can match against it.
            currDeviceId = duerDevice.getDeviceId();
            ConsoleLogger.logDebug(DuerlinkConfigManager.class, "config wifi success, currDeviceId = " + currDeviceId);
            Message message = mHandler.obtainMessage(WIFI_CONFIGURED);
            message.obj = DuerlinkConfigState.WIFI_CONFIGURED;
            message.sendToTarget();
            //配网成功后，自动连接目标wifi，启动局域网发现设备
            new Thread(new Runnable() {
                @Override
                public void run() {

                    DuWifiManager mDuWifiManager = new DuWifiManager(mContext);

                    boolean rst = mDuWifiManager.connectWpaWifi(mSsid,
                            mPassword, WIFI_CONNECTION_TIMEOUT);
                    // On success, posts CONNECTED_TO_TARGET_AP and then starts discovery; on
                    // failure, the session ends with WIFI_CONNECT_AP_FAIL and discovery never
                    // starts.
                    if (rst) {
                        Message message = mHandler.obtainMessage(CONNECTED_TO_TARGET_AP);
                        message.obj = DuerlinkConfigState.CONNECTED_TO_TARGET_AP;
                        message.sendToTarget();
                        // Created on first use and reused by later sessions, so stopConfig can
                        // stop the same instance.
                        if (null == lanDiscoveryManager) {
                            lanDiscoveryManager = new DuerlinkLanDiscoveryManager(mContext);
                        }
                        lanDiscoveryManager.startDiscoveryWithTimeout(UDP_DISCOVER_TIMEOUT, new DuerlinkLanDiscoveryListenerImpl());
                    } else {
                        Message message = mHandler.obtainMessage(CONFIG_FAIL);
                        message.obj = DuerlinkError.WIFI_CONNECT_AP_FAIL;
                        message.sendToTarget();
                    }
                }
            }).start();
        }

        @Override
        public void onDeviceConfigFailed(DuerApDevice mDevice, DuerlinkError error) {
            // Wrapper errors go to onFail unchanged.
            Message message = mHandler.obtainMessage(CONFIG_FAIL);
            message.obj = error;
            message.sendToTarget();
        }
    }


    private class DuerlinkBleWifiListenerImpl implements IDuerlinkBleWifiListener {

        @Override
        public void onDeviceConfigured(DuerBleDevice duerDevice) {
            currDeviceId = duerDevice.getDeviceId();
            ConsoleLogger.logDebug(DuerlinkConfigManager.class, "config wifi success, currDeviceId = " +
                    currDeviceId);

            Message message = mHandler.obtainMessage(WIFI_CONFIGURED);
            message.obj = DuerlinkConfigState.WIFI_CONFIGURED;
            message.sendToTarget();

            // BLE-central skips joining and discovery: success is reported at once with a
            // DuerDevice looked up by the device id and forced to app protocol version 3.
            if (mIsBleCentral) {
                Message messageSuccess = mHandler.obtainMessage(CONFIG_SUCCESS);
                DuerDevice device =  DuerSDK.getDuerDevice(duerDevice.getDeviceId(),"clientId");
                device.setAppProtocolVersion((byte) 3);
                messageSuccess.obj = device;
                messageSuccess.sendToTarget();
            } else {
                //配网成功后，自动连接目标wifi，启动局域网发现设备
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        DuWifiManager mDuWifiManager = new DuWifiManager(mContext);

                        boolean rst = mDuWifiManager.connectWpaWifi(mSsid,
                                mPassword, WIFI_CONNECTION_TIMEOUT);
                        if (rst) {
                            Message message = mHandler.obtainMessage(CONNECTED_TO_TARGET_AP);
                            message.obj = DuerlinkConfigState.CONNECTED_TO_TARGET_AP;
                            message.sendToTarget();
                            if (null == lanDiscoveryManager) {
                                lanDiscoveryManager = new DuerlinkLanDiscoveryManager(mContext);
                            }
                            lanDiscoveryManager.startDiscoveryWithTimeout(UDP_DISCOVER_TIMEOUT, new DuerlinkLanDiscoveryListenerImpl());
                        } else {
                            Message message = mHandler.obtainMessage(CONFIG_FAIL);
                            message.obj = DuerlinkError.WIFI_CONNECT_AP_FAIL;
                            message.sendToTarget();
                        }
                    }
                }).start();
            }
        }

        @Override
        public void onDeviceConfigFailed(DuerBleDevice mDevice, DuerlinkError error) {
            // Wrapper errors go to onFail unchanged.
            Message message = mHandler.obtainMessage(CONFIG_FAIL);
            message.obj = error;
            message.sendToTarget();
        }

    }


    /**
     * 局域网发现处理
     */
    private class DuerlinkLanDiscoveryListenerImpl implements IDuerlinkLanDiscoveryListener {

        @Override
        public void onDiscovery(DuerDevice duerDevice) {
            ConsoleLogger.logDebug(DuerlinkConfigManager.class, "Discovery " + duerDevice.toString());

            ConsoleLogger.logDebug(DuerlinkConfigManager.class, "currDeviceId = " + currDeviceId);

            // Devices with other ids are ignored. Discovery stops on the first match, before the
            // version check, so an unsupported version ends the session with a failure rather than
            // continuing the search.
            if (duerDevice != null && duerDevice.getDeviceId().equals(currDeviceId)) {
                if (lanDiscoveryManager != null) {
                    lanDiscoveryManager.stopDiscovery();
                }

                // 仅支持应用协议版本 2 和 3
                if (duerDevice.getAppProtocolVersion() == 2
                        || duerDevice.getAppProtocolVersion() == 3) {
                    // Posts FOUND_TARGET_DEVICE and then CONFIG_SUCCESS; the handler delivers them
                    // in that order, so the listener sees the state change before onSuccess.
                    Message messageFound = mHandler.obtainMessage(FOUND_TARGET_DEVICE);
                    messageFound.obj = DuerlinkConfigState.FOUND_TARGET_DEVICE;
                    messageFound.sendToTarget();
                    ConsoleLogger.logDebug(DuerlinkConfigManager.class, "found target device");

                    //配网成功上线
                    Message messageSuccess = mHandler.obtainMessage(CONFIG_SUCCESS);
                    messageSuccess.obj = duerDevice;
                    messageSuccess.sendToTarget();
                } else {
                    // Any version other than 2 or 3 ends the session with
                    // WIFI_CONFIG_PROTOCOL_VERSION_NOT_SUPPORTED.
                    Message messageFailed = mHandler.obtainMessage(CONFIG_FAIL);
                    messageFailed.obj = DuerlinkError.WIFI_CONFIG_PROTOCOL_VERSION_NOT_SUPPORTED;
                    messageFailed.sendToTarget();
                }

            }
        }

        @Override
        public void onDiscoveryFail(DuerlinkError error) {
            // Discovery errors go to onFail unchanged.
            Message message = mHandler.obtainMessage(CONFIG_FAIL);
            message.obj = error;
            message.sendToTarget();
        }

        @Override
        public void onDiscoveryComplete(List<DuerDevice> deviceList) {
            // A null list counts as not found. If the target id is in the list, nothing is posted
            // here, leaving the report to onDiscovery.
            boolean targetDeviceFound = false;
            if (deviceList != null) {
                for (DuerDevice in : deviceList) {
                    if (in.getDeviceId().equals(currDeviceId)) {
                        targetDeviceFound = true;
                        break;
                    }
                }
            }

            if (!targetDeviceFound) {
                Message message = mHandler.obtainMessage(CONFIG_FAIL);
                message.obj = DuerlinkError.LAN_DISCOVERY_TARGET_DEVICE_NOT_FOUND;
                message.sendToTarget();
            }
        }
    }

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever thread posted
     * the message. The listener is checked at delivery time, not at post time.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (mConfigListener != null) {
                switch (msg.what) {
                    case WIFI_CONFIGURED:
                    case CONNECTED_TO_TARGET_AP:
                    case FOUND_TARGET_DEVICE:
                        DuerlinkConfigState state = (DuerlinkConfigState) msg.obj;
                        mConfigListener.onStateChanged(state);
                        break;
                    case CONFIG_FAIL:
                        DuerlinkError error = (DuerlinkError) msg.obj;
                        mConfigListener.onFail(error);
                        break;
                    case CONFIG_SUCCESS:
                        DuerDevice device = (DuerDevice) msg.obj;
                        mConfigListener.onSuccess(device);
                        break;
                    default:
                        break;
                }
            }

            // Returning false lets the Handler's own handleMessage run as well; the plain
            // Handler's version does nothing.
            return false;
        }
    });
}
