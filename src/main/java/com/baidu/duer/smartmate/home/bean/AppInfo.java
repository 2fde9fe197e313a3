package com.baidu.duer.smartmate.home.bean;

import com.baidu.duer.smartmate.base.NotProguard;
import com.google.gson.annotations.SerializedName;

/**
 * The app information that DuerSDK.getAppInfo hands to its caller.
 */
@NotProguard
public class AppInfo {
    @SerializedName("client_id")
    private String clientId;

    public String getClientId() {
        return clientId;
    }
}
