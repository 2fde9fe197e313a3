package com.baidu.duer.smartmate.proxy.bean;

import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderPayload;
import com.google.gson.annotations.SerializedName;

/**
 * The player card of the song the speaker plays (dlp.screen RenderPlayerInfo).
 */
public class RenderPlayerMessage extends RenderPayload {
    @SerializedName("audio_item_id")
    private String audioItemId;

    public String getAudioItemId() {
        return audioItemId;
    }
}
