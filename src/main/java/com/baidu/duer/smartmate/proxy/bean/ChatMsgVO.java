/*
 * Maps one stored chat card to a row of the chat_message table through ORMLite annotations, with a
 * generated integer key beside the message id, JSON content and device id columns.
 */
package com.baidu.duer.smartmate.proxy.bean;

import com.baidu.duer.libcore.module.db.IEntity;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One stored chat card: the pushed message as JSON, its message id and the device it came from.
 */
@DatabaseTable(tableName = "chat_message")
public class ChatMsgVO implements IEntity {
    /**
     * generatedId: there is no setter; ORMLite assigns the key when the row is created, so a new
     * object holds 0 until then.
     */
    @DatabaseField(generatedId = true)
    private int id;
    @DatabaseField(columnName = "messageId")
    private String messageId;
    @DatabaseField(columnName = "content")
    private String content;
    @DatabaseField(columnName = "deviceId")
    private String deviceId;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
