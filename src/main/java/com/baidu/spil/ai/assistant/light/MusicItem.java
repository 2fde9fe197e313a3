package com.baidu.spil.ai.assistant.light;

/**
 * One sleep-music track. The items of a category are linked in a ring through next and previous.
 */
public class MusicItem {
    String name;
    String url;
    String token;
    MusicItem next;
    MusicItem previous;

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}
