/*
 * Builds the header of a client context. The constructor passes namespace and name through their
 * setters, which log an error on null but still store the value. It then assigns a random UUID
 * string as the message id and sets from to "phone". Each new header therefore gets its own
 * message id unless setMessageId replaces it.
 */
package com.baidu.spil.sdk.httplibrary.clientcontext;

import com.baidu.spil.sdk.httplibrary.util.LogUtil;

import java.util.UUID;

public class ClientContextHeader {

    private static final String TAG = "Header";

    private static final String FROM_PHONE = "phone";

    private String namespace;
    private String name;
    private String messageId;
    private String from;

    public ClientContextHeader(String namespace, String name) {
        // Going through the setters applies the null logging at construction too; because they are
        // final, a subclass cannot override them while the object is only partly built.
        this.setNamespace(namespace);
        this.setName(name);
        this.messageId = UUID.randomUUID().toString();
        this.from = FROM_PHONE;
    }

    public final String getNamespace() {
        return namespace;
    }

    public final void setNamespace(String namespace) {
        if (namespace == null) {
            LogUtil.error(TAG, "Header namespace must not be null");
        }
        this.namespace = namespace;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        if (name == null) {
            LogUtil.error(TAG, "Header name must not be null");
        }
        this.name = name;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

}
