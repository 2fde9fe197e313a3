package com.baidu.duer.smartmate.duerlink.config.impl;

import com.baidu.duer.smartmate.duerlink.bean.DuerApDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;

public interface IDuerlinkApWifiListener {
    /**
     * Internal AP WIFI manager
     * A callback function when the configuration is successful
     *
     * @param apDevice AP device
     */
    void onDeviceConfigured(DuerApDevice apDevice);

    /**
     * Configuration failed callback function
     *
     * @param apDevice AP device
     * @param error  Error type
     */
    void onDeviceConfigFailed(DuerApDevice apDevice, DuerlinkError error);
}
