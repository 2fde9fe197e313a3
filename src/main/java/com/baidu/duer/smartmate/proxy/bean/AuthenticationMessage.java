package com.baidu.duer.smartmate.proxy.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Answer of the device to a verify or pair request (dlp.authentication).
 */
public class AuthenticationMessage {
    @SerializedName("success")
    private boolean verifySucc;

    public boolean isVerifySucc() {
        return verifySucc;
    }

    @Override
    public String toString() {
        return "AuthenticationMessage{verifySucc=" + verifySucc + '}';
    }
}
