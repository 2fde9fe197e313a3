/*
 * Mutable holder of two strings, an SSID and an IP, each read and written through its own getter
 * and setter; both start null.
 */
package com.baidu.speech.spil.sdk.comm.dns;

/**
 * 域名解析缓存：解析出的 IP 与解析时连接的 Wi-Fi SSID，以 JSON 存入偏好设置
 */
public class DnsResolutionCache {

    private String ssid;
    private String ip;

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
