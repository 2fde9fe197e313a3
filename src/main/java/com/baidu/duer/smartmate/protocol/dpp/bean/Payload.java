package com.baidu.duer.smartmate.protocol.dpp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Payload of a directive: how to queue the audio item (play_behavior: REPLACE_ALL, ENQUEUE, ...),
 * the audio item, and the mute flag of Speaker.SetMute.
 */
public class Payload {
    @SerializedName("play_behavior")
    private String playBehavior;
    @SerializedName("audio_item")
    private AudioItem audioItem;
    private boolean mute;

    public String getPlayBehavior() {
        return playBehavior;
    }

    public void setPlayBehavior(String playBehavior) {
        this.playBehavior = playBehavior;
    }

    public AudioItem getAudioItem() {
        return audioItem;
    }

    public boolean isMute() {
        return mute;
    }
}
