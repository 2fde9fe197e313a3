package com.baidu.spil.sdk.network.bean.wifi;

import java.io.Serializable;

/**
 * The Wi-Fi network the speaker is to join. Built by WifiInfoBeanBuilder and passed to the
 * networking services as an intent extra.
 */
public class WifiInfoBean implements Serializable {

    private String name;

    private String pswd;

    private int security;

    private int isHidden;

    private int level;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPswd() {
        return pswd;
    }

    public void setPswd(String pswd) {
        this.pswd = pswd;
    }

    public int getSecurity() {
        return security;
    }

    public void setSecurity(int security) {
        this.security = security;
    }

    public int getIsHidden() {
        return isHidden;
    }

    public void setIsHidden(int isHidden) {
        this.isHidden = isHidden;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
