package com.baidu.duer.smartmate.protocol.dpp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Status of a bound device. Its "device_status" arrives as a JSON string, which the deserializers
 * parse on their own and set here.
 */
public class DeviceInfo {
    private transient DeviceStatus deviceStatus;
    @SerializedName("device_status_time")
    private long deviceStatusTime;
    private boolean mute;
    @SerializedName("online_status")
    private boolean onlineStatus;
    private int volume;
    private boolean charging;
    @SerializedName("charge_level")
    private int chargeLevel;

    public DeviceStatus getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(DeviceStatus deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    public long getDeviceStatusTime() {
        return deviceStatusTime;
    }

    public boolean isMute() {
        return mute;
    }

    public boolean getOnlineStatus() {
        return onlineStatus;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isCharging() {
        return charging;
    }

    public int getChargeLevel() {
        return chargeLevel;
    }
}
