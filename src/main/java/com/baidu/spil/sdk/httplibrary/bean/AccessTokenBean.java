/*
 * Gson model of an OAuth token answer, read-only through getters.
 */
package com.baidu.spil.sdk.httplibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * OAuth token answer: {"access_token": ..., "expires_in": seconds, "refresh_token": ...}.
 */
public class AccessTokenBean {

    @SerializedName("access_token")
    private String accessToken;
    /**
     * Primitive long, so a missing key reads as 0.
     */
    @SerializedName("expires_in")
    private long expiresIn;
    @SerializedName("refresh_token")
    private String refreshToken;

    public String getAccessToken() {
        return accessToken;
    }

    public long getExpiresIn() {
        return expiresIn;
    }

    public String getRefreshToken() {
        return refreshToken;
    }
}
