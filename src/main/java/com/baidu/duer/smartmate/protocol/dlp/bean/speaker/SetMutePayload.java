package com.baidu.duer.smartmate.protocol.dlp.bean.speaker;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * Mutes or unmutes the speaker (dlp.speaker_controller SetMute).
 */
public class SetMutePayload extends Payload {
    private boolean mute;

    public void setMute(boolean mute) {
        this.mute = mute;
    }
}
