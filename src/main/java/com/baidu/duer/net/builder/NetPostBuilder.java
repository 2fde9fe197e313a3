package com.baidu.duer.net.builder;

import java.util.List;

import okhttp3.MediaType;

/**
 * Builder of a POST request: form parameters with optional files, or one string body.
 */
public class NetPostBuilder extends NetBuilder<NetPostBuilder> {
    private String content;
    private MediaType mediaType;
    private List<String> files;

    public String getContent() {
        return content;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public List<String> getFiles() {
        return files;
    }
}
