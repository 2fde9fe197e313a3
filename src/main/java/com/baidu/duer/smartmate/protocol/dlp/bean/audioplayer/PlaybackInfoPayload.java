/*
 * Same shape as the player status payload: a token and an offset_ms position in milliseconds, with
 * the offset shown only through toString.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.annotations.SerializedName;

/**
 * A playback event of the device's player (dlp.audio_player PlaybackStarted, PlaybackPaused, ...).
 */
public class PlaybackInfoPayload extends Payload {
    private String token;
    @SerializedName("offset_ms")
    private long offsetMs;

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "PlaybackInfoPayload{token='" + token + "', offsetMs=" + offsetMs + '}';
    }
}
