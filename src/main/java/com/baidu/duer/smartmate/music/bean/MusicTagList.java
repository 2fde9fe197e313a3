package com.baidu.duer.smartmate.music.bean;

/**
 * Tag list of the music service, with the service's own status fields.
 */
public class MusicTagList {
    private int status;
    private String code;

    public int getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }
}
