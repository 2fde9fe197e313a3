/*
 * Gson-mapped holder for one audio entry: the audio_type, audio_data and audio_len JSON keys fill
 * the three fields through @SerializedName, and plain getters and setters expose them.
 */
package com.baidu.spil.sdk.httplibrary.directive;

import com.google.gson.annotations.SerializedName;

public class AudioData {

    @SerializedName("audio_type")
    private int audioType; //audio type

    @SerializedName("audio_data")
    private String audioData; //audio data

    /**
     * Set on its own; no setter checks that it matches the length of audioData.
     */
    @SerializedName("audio_len")
    private int audioLen; //audio_data长度

    public int getAudioType() {
        return audioType;
    }

    public void setAudioType(int audioType) {
        this.audioType = audioType;
    }

    public String getAudioData() {
        return audioData;
    }

    public void setAudioData(String audioData) {
        this.audioData = audioData;
    }

    public int getAudioLen() {
        return audioLen;
    }

    public void setAudioLen(int audioLen) {
        this.audioLen = audioLen;
    }


}
