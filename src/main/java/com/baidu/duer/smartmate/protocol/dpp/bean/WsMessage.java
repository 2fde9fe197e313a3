/*
 * Wraps one websocket message: its name, MsgType, sending device, id, timestamp and up to three
 * bodies (detail data, sync status or bind device info). Equality and hashing use only msgid.
 */
package com.baidu.duer.smartmate.protocol.dpp.bean;

import com.google.gson.annotations.SerializedName;

/**
 * ws的消息的封装类
 */


public class WsMessage {

    String name;
    MsgType msgType;
    @SerializedName("from_device_id")
    String deviceId;


    long msgid;
    long time;
    DetailMessage detailMessage;

    SyncStatusMsg syncStatusMsg;
    BindDeviceInfo bindDeviceInfo;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public MsgType getMsgType() {
        return msgType;
    }
    //命令类型
    public void setMsgType(MsgType msgType) {
        this.msgType = msgType;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getMsgid() {
        return msgid;
    }

    public void setMsgid(long msgid) {
        this.msgid = msgid;
    }

    public DetailMessage getData() {
        return detailMessage;
    }

    public void setData(DetailMessage detailMessage) {
        this.detailMessage = detailMessage;
    }

    public BindDeviceInfo getBindDevice() {
        return bindDeviceInfo;
    }

    public void setBindDevice(BindDeviceInfo bindDeviceInfo) {
        this.bindDeviceInfo = bindDeviceInfo;
    }

    public SyncStatusMsg getSyncStatusMsg() {
        return syncStatusMsg;
    }

    public void setSyncStatusMsg(SyncStatusMsg syncStatusMsg) {
        this.syncStatusMsg = syncStatusMsg;
    }

    public long getTimestamp() {
        return time;
    }

    public void setTimestamp(long time) {
        this.time = time;
    }

    /**
     * Two messages are equal when their msgid matches, whatever their content, so sets and maps
     * keep only one message per id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        WsMessage that = (WsMessage) o;
        return msgid == that.msgid;

    }

    /**
     * Same formula as Long.hashCode: folds the high 32 bits into the low ones, so msgid 5 gives 5
     * and msgid 2^32 gives 1.
     */
    @Override
    public int hashCode() {
        return (int) (msgid ^ (msgid >>> 32));
    }

    public enum MsgType {
        SERVER, //服务器返回的内容
        DEVICE_STATUS,//设备的状态信息
        SYNC_STATUS,//组件的状态
    }

    /**
     * Builds a message carrying only its id, which is all equals and hashCode look at.
     */
    public WsMessage(long msgId) {
        this.msgid = msgId;
    }

    /**
     * No-argument constructor that leaves every field at its default.
     */
    public WsMessage() {

    }
}
