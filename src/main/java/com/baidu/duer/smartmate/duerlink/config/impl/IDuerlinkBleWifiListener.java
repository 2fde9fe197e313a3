package com.baidu.duer.smartmate.duerlink.config.impl;

import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;

public interface IDuerlinkBleWifiListener {
    /**
     * Internal BLE WIFI manager
     * A callback function when the configuration is successful
     *
     * @param bleDevice BLE device
     */
    void onDeviceConfigured(DuerBleDevice bleDevice);

    /**
     * Configuration failed callback function
     *
     * @param bleDevice BLE device
     * @param error   Error type
     */
    void onDeviceConfigFailed(DuerBleDevice bleDevice, DuerlinkError error);
}
