package com.baidu.spil.sdk.network.bean;

/**
 * A Wi-Fi network the user chose to remember: its SSID and password.
 */
public class WifiEntity {

    private String ssid;

    private String password;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
