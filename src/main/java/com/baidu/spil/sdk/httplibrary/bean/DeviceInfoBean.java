package com.baidu.spil.sdk.httplibrary.bean;

import com.google.gson.JsonObject;

/**
 * Answer of speaker/getinfo: {"code": 0, "data": {"speaker": {...}}}. The speaker object is kept
 * as JSON; callers read it as a SpeakerResult.
 */
public class DeviceInfoBean {

    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private JsonObject speaker;

        public JsonObject getSpeaker() {
            return speaker;
        }

        @Override
        public String toString() {
            return "Data{speaker=" + speaker + '}';
        }
    }
}
