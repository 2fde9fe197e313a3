package com.baidu.spil.sdk.network.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The account token handed to the speaker during pairing; Gson turns it into the JSON "data" of
 * the reply that carries the user info.
 */
public class SpeakerToken implements Serializable {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("expires_in")
    private long expiresIn;

    @SerializedName("refresh_token")
    private String refreshToken;

    private String uid;

    @SerializedName("last_time")
    private long lastTime;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }
}
