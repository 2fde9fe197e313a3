/*
 * Gson-mapped push message carrying a device id, recognition result, TTS text, directive name and
 * namespace, two feedback codes, sn, timestamp, token and a JSON payload. The payload is left as a
 * raw JsonElement rather than a typed object. Ordering converts both timestamp strings with
 * TimeUtil.parseTime and compares the results, so sorting a list of these puts messages with
 * smaller parsed times first.
 */
package com.baidu.spil.sdk.httplibrary.message;

import com.baidu.spil.sdk.httplibrary.util.TimeUtil;
import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

/**
 * @file PushMessage
 * @desc push message
 */
public class PushMessage implements Comparable<PushMessage> {

    /**
     * Only deviceid, recog_result and tts_text have renamed JSON keys; every other field binds by
     * its own name.
     */
    @SerializedName("deviceid")
    private String deviceId;

    @SerializedName("recog_result")
    private String recogResult;

    @SerializedName("tts_text")
    private String ttsText;

    private String name;

    private String namespace;

    private int recogFeedback;

    private int resFeedback;

    private String sn;

    private String timestamp;

    private String token;

    /**
     * Kept as an untyped JSON tree, so a payload of any shape deserializes into this field.
     */
    private JsonElement payload;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getNameSpace/setNameSpace and getNamespace/setNamespace read and write the same namespace
     * field.
     */
    public String getNameSpace() {
        return namespace;
    }

    public void setNameSpace(String nameSpace) {
        this.namespace = nameSpace;
    }

    public String getRecogResult() {
        return recogResult;
    }

    public void setRecogResult(String recogResult) {
        this.recogResult = recogResult;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getTtsText() {
        return ttsText;
    }

    public void setTtsText(String ttsText) {
        this.ttsText = ttsText;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public JsonElement getPayload() {
        return payload;
    }

    public void setPayload(JsonElement payload) {
        this.payload = payload;
    }

    public int getRecogFeedback() {
        return recogFeedback;
    }

    public void setRecogFeedback(int recogFeedback) {
        this.recogFeedback = recogFeedback;
    }

    public int getResFeedback() {
        return resFeedback;
    }

    public void setResFeedback(int resFeedback) {
        this.resFeedback = resFeedback;
    }

    /**
     * Compares by parsed timestamp: parsed values 1000 and 400 give a delta of 600, so this
     * returns 1. Mapping the long difference to -1, 0 or 1 avoids narrowing it to an int.
     */
    @Override
    public int compareTo(PushMessage pushMessage) {
        long deltaLong = TimeUtil.parseTime(this.getTimestamp()) - TimeUtil.parseTime(pushMessage.getTimestamp());
        return (deltaLong > 0 ? 1 : ((deltaLong == 0) ? 0 : -1));
    }
}
