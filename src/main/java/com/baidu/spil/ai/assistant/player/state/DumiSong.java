package com.baidu.spil.ai.assistant.player.state;

/**
 * A track the speaker plays from its own (Dumi) content, known only by the token it reports.
 */
public class DumiSong {
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * The reported token is the track's id in the Dumi play list.
     */
    public String getId() {
        return token;
    }
}
