/*
 * Holds the connection and identity settings for the calling SDK: signalling and media server
 * addresses and ports, product id, device and system types, token, speaker id and device id, plus
 * the call-target UserInfo. SpeechSpilVoip passes it to the native sdkCreate and sdkUpdateAccount
 * calls. It is a plain mutable bean: public fields, matching getters and setters, and a toString
 * that prints every field.
 */
package com.baidu.speech.spil.sdk.comm;

import android.support.annotation.Keep;

@Keep
public class AccountInfo {

    public int pid;
    public int userDevType; //用户设备类型
    public int systemType; // 系统类型
    public int signalServerPort; // 信令端口号
    public int medialServerPort; // 媒体端口号
    public String signalServerIp; // 信令服务器地址
    public String medialServerIp; // 媒体服务器地址
    public String userToken; // 用户token
    public String userSpeakerId; // 用户端sdkid
    public String userDevId; // 设备id
    /**
     * Unlike the other fields this one is package-private, so code outside this package reaches it
     * only through getUserinfo and setUserinfo.
     */
    UserInfo userinfo;// 用户通话信息

    /**
     * Leaves every int field at 0 and every reference at null until the setters are called.
     */
    public AccountInfo() {

    }

    /**
     * The parameters give each server's ip before its port, which differs from the order the
     * fields are declared in; callers must follow this order, because the two ports and the two
     * ips each share a type and a swap still compiles.
     */
    public AccountInfo(int pid, int userDevType, int systemType, String signalServerIp, int signalServerPort, String medialServerIp, int medialServerPort,
                       String userToken, String userSpeakerId, String userDevId, UserInfo userinfo) {
        // An explicit call to the Object constructor, which would run anyway.
        super();
        this.pid = pid;
        this.userDevType = userDevType;
        this.systemType = systemType;
        this.signalServerIp = signalServerIp;
        this.signalServerPort = signalServerPort;
        this.medialServerIp = medialServerIp;
        this.medialServerPort = medialServerPort;
        this.userToken = userToken;
        this.userSpeakerId = userSpeakerId;
        this.userDevId = userDevId;
        this.userinfo = userinfo;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public int getUserDevType() {
        return userDevType;
    }

    public void setUserDevType(int userDevType) {
        this.userDevType = userDevType;
    }

    public int getSystemType() {
        return systemType;
    }

    public void setSystemType(int systemType) {
        this.systemType = systemType;
    }

    public int getSignalServerPort() {
        return signalServerPort;
    }

    public void setSignalServerPort(int signalServerPort) {
        this.signalServerPort = signalServerPort;
    }

    public int getMedialServerPort() {
        return medialServerPort;
    }

    public void setMedialServerPort(int medialServerPort) {
        this.medialServerPort = medialServerPort;
    }

    public String getSignalServerIp() {
        return signalServerIp;
    }

    public void setSignalServerIp(String signalServerIp) {
        this.signalServerIp = signalServerIp;
    }

    public String getMedialServerIp() {
        return medialServerIp;
    }

    public void setMedialServerIp(String medialServerIp) {
        this.medialServerIp = medialServerIp;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getUserSpeakerId() {
        return userSpeakerId;
    }

    public void setUserSpeakerId(String userSpeakerId) {
        this.userSpeakerId = userSpeakerId;
    }

    public String getUserDevId() {
        return userDevId;
    }

    public void setUserDevId(String userDevId) {
        this.userDevId = userDevId;
    }

    public UserInfo getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(UserInfo userinfo) {
        this.userinfo = userinfo;
    }

    /**
     * Strings are wrapped in single quotes and userinfo is printed through its own toString, so a
     * null field shows as 'null' or null.
     */
    @Override
    public String toString() {
        return "AccountInfo{" +
                "pid=" + pid +
                ", userDevType=" + userDevType +
                ", systemType=" + systemType +
                ", signalServerPort=" + signalServerPort +
                ", medialServerPort=" + medialServerPort +
                ", signalServerIp='" + signalServerIp + '\'' +
                ", medialServerIp='" + medialServerIp + '\'' +
                ", userToken='" + userToken + '\'' +
                ", userSpeakerId='" + userSpeakerId + '\'' +
                ", userDevId='" + userDevId + '\'' +
                ", userinfo=" + userinfo +
                '}';
    }
}
