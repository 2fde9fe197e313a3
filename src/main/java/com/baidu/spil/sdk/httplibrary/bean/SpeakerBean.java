/*
 * Pairs a speaker id with a device id, which Gson maps to the keys speaker_id and device_id. The
 * constructor sets both, and the setters may later replace either one without checks.
 */
package com.baidu.spil.sdk.httplibrary.bean;

import com.google.gson.annotations.SerializedName;

public class SpeakerBean {

    @SerializedName("speaker_id")
    private String speakerId;
    @SerializedName("device_id")
    private String deviceId;

    public SpeakerBean(String speakerId, String deviceId) {
        this.speakerId = speakerId;
        this.deviceId = deviceId;
    }

    public String getSpeakerId() {
        return speakerId;
    }

    public void setSpeakerId(String speakerId) {
        this.speakerId = speakerId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public String toString() {
        // Puts each id inside single quotes, e.g. SpeakerBean{speakerId='s1', deviceId='d1'}; a
        // null id prints as 'null'.
        return "SpeakerBean{" +
                "speakerId='" + speakerId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                '}';
    }
}
