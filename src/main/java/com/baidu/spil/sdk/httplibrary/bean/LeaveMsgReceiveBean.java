/*
 * Carries one received voice message. Three fields use @SerializedName so that lowercase JSON keys
 * land in camel-case names, and the rest bind by their own names. Setters exist only for rowKey,
 * seconds, source and the two timestamps, so name, icon, status and type come only from the
 * answer.
 */
package com.baidu.spil.sdk.httplibrary.bean;

import com.google.gson.annotations.SerializedName;

/**
 * One voice message of leaveMsg/list: {"rowkey", "name", "icon", "seconds", "source", "status",
 * "type", "ctimestamp", "stimestamp"}. ctimestamp is the sender's time, stimestamp the server's.
 */
public class LeaveMsgReceiveBean {

    /**
     * Without the annotation this field would bind to a key spelled rowKey, so a rowkey value in
     * the answer would leave it null.
     */
    @SerializedName("rowkey")
    private String rowKey;
    private String name;
    private String icon;
    private int seconds;
    private int source;
    private int status;
    private int type;
    @SerializedName("ctimestamp")
    private long cTimestamp;
    @SerializedName("stimestamp")
    private long sTimestamp;

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getSeconds() {
        return seconds;
    }

    public void setSeconds(int seconds) {
        this.seconds = seconds;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    /**
     * The lowercase c after get follows the field name cTimestamp, so the property is named
     * getcTimestamp, not getCTimestamp.
     */
    public long getcTimestamp() {
        return cTimestamp;
    }

    public void setcTimestamp(long cTimestamp) {
        this.cTimestamp = cTimestamp;
    }

    public long getsTimestamp() {
        return sTimestamp;
    }

    public void setsTimestamp(long sTimestamp) {
        this.sTimestamp = sTimestamp;
    }
}
