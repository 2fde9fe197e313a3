package com.baidu.duer.smartmate.protocol.dlp.bean;

import java.util.UUID;

/**
 * Header of a DLP message: namespace and name say what it is; messageId tells repeats apart.
 */
public class Header {
    private String namespace;
    private String name;
    private String messageId;

    public Header(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
        this.messageId = UUID.randomUUID().toString();
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public String getMessageId() {
        return messageId;
    }
}
