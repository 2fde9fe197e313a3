/*
 * Payload of a TokenRefreshed message: Gson fills accessToken from the access_token key and bduss
 * from a key of the same name, and plain accessors expose both.
 */
package com.baidu.spil.sdk.httplibrary.message.settings;

import com.baidu.spil.sdk.httplibrary.message.Payload;
import com.google.gson.annotations.SerializedName;

/**
 * @file TokenRefreshed Payload
 * @desc TokenRefreshed Payload
 */
public class TokenRefreshedPayload extends Payload {

    @SerializedName("access_token")
    private String accessToken;

    private String bduss;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getBduss() {
        return bduss;
    }

    public void setBduss(String bduss) {
        this.bduss = bduss;
    }
}
