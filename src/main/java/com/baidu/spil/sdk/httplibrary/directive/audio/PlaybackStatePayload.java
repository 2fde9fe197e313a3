/*
 * Payload reporting audio playback state: the constructor fills a token, a position and a total
 * length in milliseconds, and a player activity string, and all four fields stay public and
 * writable afterwards.
 */
package com.baidu.spil.sdk.httplibrary.directive.audio;

import com.baidu.spil.sdk.httplibrary.directive.Payload;

import java.io.Serializable;

public class PlaybackStatePayload extends Payload implements Serializable {
    public PlaybackStatePayload(String token, long offsetInMilliseconds, long lengthInMilliseconds, String playerActivity) {
        this.token = token;
        this.offsetInMilliseconds = offsetInMilliseconds;
        this.lengthInMilliseconds = lengthInMilliseconds;
        this.playerActivity = playerActivity;
    }

    public String token;
    public long offsetInMilliseconds;
    public long lengthInMilliseconds;
    public String playerActivity;
}
