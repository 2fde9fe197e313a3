/*
 * Mutable holder pairing a song's resource token with its uuid. Both stay null until set, and the
 * setters store values unchanged.
 */
package com.baidu.spil.ai.assistant.player.state;

public class BaseSong {
    private String resToken;
    private String uuid;

    public String getResToken() {
        return resToken;
    }

    public void setResToken(String resToken) {
        this.resToken = resToken;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
