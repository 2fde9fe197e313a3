package com.baidu.duer.smartmate.duerlink.bean;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * A device waiting for Wi-Fi configuration with its own access point open. The device id is
 * known once the configuration has asked the device for it.
 */
@NotProguard
public class DuerApDevice {
    private String ssid;
    private String mac;
    private String deviceId;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
