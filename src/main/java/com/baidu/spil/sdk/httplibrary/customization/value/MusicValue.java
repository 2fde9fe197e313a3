/*
 * A Value subclass holding a single musicToken string; the MUSIC_TOKEN constant spells the same
 * name as that field.
 */
package com.baidu.spil.sdk.httplibrary.customization.value;

/**
 * 音乐属性
 */
public class MusicValue extends Value {
    public static final String MUSIC_TOKEN = "musicToken";
    public void setMusicToken(String musicToken) {
        this.musicToken = musicToken;
    }

    private String musicToken;

    public String getMusicToken() {
        return musicToken;
    }

}
