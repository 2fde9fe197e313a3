package com.baidu.spil.sdk.httplibrary.directive;

import java.util.UUID;

/**
 * Header of a DCS directive or event: {"namespace", "name", "messageId", "dialogRequestId"}.
 * Each header gets a fresh random UUID as messageId.
 */
public class Header {

    private String namespace;
    private String name;
    private String messageId;
    private String dialogRequestId;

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

    public void setDialogRequestId(String dialogRequestId) {
        this.dialogRequestId = dialogRequestId;
    }
}
