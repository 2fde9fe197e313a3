/*
 * Read-only speaker state: volume and muted have no setters, so only deserialization fills them,
 * and an absent key leaves 0 or false.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.speaker;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;

/**
 * Speaker state (dlp.speaker_controller Status, MuteChanged, VolumeChanged).
 */
public class SpeakerStatusPayload extends Payload {
    private int volume;
    private boolean muted;

    public int getVolume() {
        return volume;
    }

    public boolean isMuted() {
        return muted;
    }
}
