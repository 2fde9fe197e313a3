package com.baidu.duer.smartmate.home.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Token saved with the server for the signed-in account (saveauth).
 */
public class DuerToken {
    @SerializedName("auth_token")
    private String authToken;

    public String getAuthToken() {
        return authToken;
    }
}
