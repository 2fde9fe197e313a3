/*
 * Device identity and network details mapped from JSON, with snake_case keys for the ids and
 * versions and plain keys for mac, ip and ssid. Only the client and device ids have setters, so
 * they are the only fields other code can change after parsing; the rest are read-only.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

/**
 * Identity and network of the device (dlp.system_information Status).
 */
@NotProguard
public class DeviceInfoPayLoad extends Payload {
    @SerializedName("client_id")
    private String clientId;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("device_version")
    private String deviceVersion;
    @SerializedName("software_version")
    private String softwareVersion;
    private String mac;
    private String ip;
    private String ssid;

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceVersion() {
        return deviceVersion;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public String getSsid() {
        return ssid;
    }

    @Override
    public String toString() {
        // Prints every field, including mac, ip and ssid, so any log of this object carries the
        // device's network details.
        return "DeviceInfoPayLoad{clientId='" + clientId + "', deviceId='" + deviceId + "', deviceVersion='"
                + deviceVersion + "', softwareVersion='" + softwareVersion + "', mac='" + mac + "', ip='" + ip
                + "', ssid='" + ssid + "'}";
    }
}
