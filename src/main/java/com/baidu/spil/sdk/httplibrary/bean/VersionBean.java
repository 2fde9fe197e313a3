/*
 * Collects four version strings through setters only. Nothing here reads them back, and any field
 * that is never set stays null.
 */
package com.baidu.spil.sdk.httplibrary.bean;

/**
 * Body of log/status: {"apkVersion", "osVersion", "deviceName", "deviceVersion"}.
 */
public class VersionBean {

    /**
     * All four values are strings, so version numbers pass through exactly as given, with no
     * parsing.
     */
    private String apkVersion;
    private String osVersion;
    private String deviceName;
    private String deviceVersion;

    public void setApkVersion(String apkVersion) {
        this.apkVersion = apkVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceVersion(String deviceVersion) {
        this.deviceVersion = deviceVersion;
    }
}
