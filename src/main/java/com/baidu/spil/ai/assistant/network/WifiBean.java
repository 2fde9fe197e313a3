package com.baidu.spil.ai.assistant.network;

/**
 * A saved Wi-Fi network: SSID, password and whether it is hidden. SPWifiDataStore keeps a list of
 * them as JSON.
 */
public class WifiBean {

    private String ssid;

    private String pwd;

    private boolean hidden;

    public String getSsid() {
        return ssid;
    }

    public String getPwd() {
        return pwd;
    }

    public boolean isHidden() {
        return hidden;
    }
}
