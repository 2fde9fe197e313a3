package com.baidu.duer.smartmate.unicast.bean;

import java.util.List;

/**
 * A track of the unicast service (unicast/api/track).
 */
public class UnicastItem {
    private List<String> artist;

    public void setArtist(List<String> artist) {
        this.artist = artist;
    }
}
