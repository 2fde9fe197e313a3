package com.baidu.spil.sdk.network.http.bean;

import com.google.gson.JsonElement;

/**
 * Reply of the speaker/register call: code 0 means success, and data then holds the
 * "speaker_id".
 */
public class SpeakerInfoBean {

    private int code;

    private String msg;

    private JsonElement data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public JsonElement getData() {
        return data;
    }
}
