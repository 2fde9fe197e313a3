/*
 * Immutable snapshot of speaker volume and mute; both are set once in the constructor, which
 * stores volume as given without checking its range.
 */
package com.baidu.duer.smartmate.proxy.bean;

/**
 * Volume (0 to 100) and mute state of the speaker.
 */
public class SpeakerMessage {
    private final int volume;
    private final boolean muted;

    public SpeakerMessage(int volume, boolean muted) {
        this.volume = volume;
        this.muted = muted;
    }

    public int getVolume() {
        return volume;
    }

    public boolean isMuted() {
        return muted;
    }

    @Override
    public String toString() {
        return "SpeakerMessage{volume=" + volume + ", muted=" + muted + '}';
    }
}
