/*
 * Mutable playback state updated field by field; only setToken has logic, recording the previous
 * token whenever the song changes.
 */
package com.baidu.duer.smartmate.proxy.bean;

/**
 * What the speaker plays: token of the song, offset, play and mute state, and its content
 * service. getLastToken is the token before the latest change.
 */
public class AudioMessage {
    private String token;
    private String lastToken;
    private boolean playing;
    private long offset;
    private boolean muted;
    private BotInfo botInfo;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // lastToken changes only when a non-null token is replaced by a different value: setting
        // "a" then "b" gives lastToken "a", setting "b" again keeps "a", the first set from null
        // leaves lastToken null, and setting null after "b" records "b".
        if (this.token != null && !this.token.equals(token)) {
            lastToken = this.token;
        }
        this.token = token;
    }

    public String getLastToken() {
        return lastToken;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    public BotInfo getBotInfo() {
        return botInfo;
    }

    public void setBotInfo(BotInfo botInfo) {
        this.botInfo = botInfo;
    }

    @Override
    public String toString() {
        return "AudioMessage{token='" + token + "', lastToken='" + lastToken + "', playing=" + playing
                + ", offset=" + offset + ", muted=" + muted + '}';
    }
}
