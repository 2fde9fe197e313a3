package com.baidu.duer.smartmate.protocol.dlp.bean.speaker;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * Volume for SetVolume (0 to 100) or change for AdjustVolume (dlp.speaker_controller).
 */
public class SetVolumePayload extends Payload {
    private int volume;

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
