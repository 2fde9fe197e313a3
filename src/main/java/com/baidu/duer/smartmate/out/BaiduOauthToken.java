package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;
import com.google.gson.annotations.SerializedName;

/**
 * OAuth token of a device's client (device/oauth, device/refreshToken).
 */
@NotProguard
public class BaiduOauthToken {
    @SerializedName("access_token")
    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
