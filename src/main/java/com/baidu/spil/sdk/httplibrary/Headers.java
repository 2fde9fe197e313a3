package com.baidu.spil.sdk.httplibrary;

import java.io.Serializable;

/**
 * The values sent as request headers (token, imei, deviceid, channelid, version, uuid,
 * devicetype) on every call to the speaker cloud. Serializable so it can travel in an Intent.
 * OkHttp rejects null header values, so unset fields read as empty strings.
 */
public class Headers implements Serializable {

    private String token = "";
    private String imei = "";
    private String deviceId = "";
    private String channelId = "";
    private String version = "";
    private String uuid = "";
    private String deviceType = "";

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token == null ? "" : token;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei == null ? "" : imei;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId == null ? "" : deviceId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId == null ? "" : channelId;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version == null ? "" : version;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid == null ? "" : uuid;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType == null ? "" : deviceType;
    }
}
