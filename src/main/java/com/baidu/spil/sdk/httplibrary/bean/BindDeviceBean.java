/*
 * Answer of the bound-speaker list call. It has a top-level status and a Data wrapper holding the
 * list of speakers.
 */
package com.baidu.spil.sdk.httplibrary.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of speaker/bindlist: {"code": 200, "respCode": "200", "data": {"speaker": [{"device_id",
 * "speaker_id", "desc"}]}}. desc is the URL-encoded speaker name.
 */
public class BindDeviceBean {

    /**
     * Both an int code and a string respCode are kept, so either form of the status can be
     * checked.
     */
    private int code;
    private String respCode;
    private Data data;

    public int getCode() {
        return code;
    }

    public String getRespCode() {
        return respCode;
    }

    public Data getData() {
        return data;
    }

    /**
     * Wrapper object whose only member is the speaker list.
     */
    public static class Data {
        private List<Speaker> speaker;

        public List<Speaker> getSpeaker() {
            return speaker;
        }
    }

    public static class Speaker {
        /**
         * SerializedName maps the snake_case JSON keys to camelCase fields.
         */
        @SerializedName("device_id")
        private String deviceId;
        @SerializedName("speaker_id")
        private String speakerId;
        /**
         * Stored exactly as received; it is not decoded here.
         */
        private String desc;

        public String getDeviceId() {
            return deviceId;
        }

        public String getSpeakerId() {
            return speakerId;
        }

        public String getDesc() {
            return desc;
        }
    }
}
