/*
 * Collects the speaker's last known state in one write-only holder: identity and network strings,
 * online, volume, mute and charging flags, a status time and the audio play state, token and
 * offset. Every field has only a setter, so callers fill it piecemeal from whichever push arrives,
 * and fields not yet set keep their Java defaults of null, 0 or false.
 */
package com.baidu.duer.smartmate.proxy.bean;

/**
 * Last known state of the bound speaker, from device_status and sync_status pushes.
 */
public class DeviceMessage {
    private String deviceId;
    private String name;
    private String tone;
    private String type;
    private String softwareVersion;
    private String systemVersion;
    private String sn;
    private String mac;
    private String ip;
    private String ssid;
    private boolean onlineStatus;
    /**
     * volume and mute are set separately, so after a single update they may describe different
     * moments.
     */
    private int volume;
    private boolean mute;
    private boolean charging;
    private int chargeLevel;
    /**
     * Stays 0 until a caller copies the status push's time into it.
     */
    private long deviceStatusTime;
    /**
     * audioPlayState, audioToken and audioOffsetMs have independent setters; a caller changing the
     * song has to set all three for them to describe the same track.
     */
    private boolean audioPlayState;
    private String audioToken;
    private long audioOffsetMs;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setOnlineStatus(boolean onlineStatus) {
        this.onlineStatus = onlineStatus;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setCharging(boolean charging) {
        this.charging = charging;
    }

    public void setChargeLevel(int chargeLevel) {
        this.chargeLevel = chargeLevel;
    }

    public void setDeviceStatusTime(long deviceStatusTime) {
        this.deviceStatusTime = deviceStatusTime;
    }

    public void setAudioPlayState(boolean audioPlayState) {
        this.audioPlayState = audioPlayState;
    }

    public void setAudioToken(String audioToken) {
        this.audioToken = audioToken;
    }

    public void setAudioOffsetMs(long audioOffsetMs) {
        this.audioOffsetMs = audioOffsetMs;
    }
}
