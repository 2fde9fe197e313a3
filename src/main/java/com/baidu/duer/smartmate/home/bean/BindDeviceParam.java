/*
 * Serializable holder for the values that describe a device to bind: identifiers, relationship and
 * name, hardware and software versions, network addresses, tone and app ids. Each value is a
 * String behind a plain getter and setter with no checks, so any of them may be null or empty. The
 * underscore field names are kept as they are in the accessor names.
 */
package com.baidu.duer.smartmate.home.bean;

import java.io.Serializable;

/**
 * Because it is Serializable, an instance can be put into a Bundle or an Intent extra as a whole.
 * No serialVersionUID is declared, so Java computes one from the class shape.
 */
public class BindDeviceParam implements Serializable {
    /**
     * The fields have package access, so code in this package can read or write them without the
     * accessors.
     */
    String cuid;
    String device_id;
    String relationship;
    String name;
    String device_version;
    String type;
    String software_version;
    String sys_version;
    String mac;
    String sn;
    String ip;
    String tone;
    String appid;
    String client_id;

    public String getCuid() {
        return cuid;
    }

    public void setCuid(String cuid) {
        this.cuid = cuid;
    }

    /**
     * Getter and setter names keep the underscores of their fields, for example getDevice_id and
     * setDevice_id.
     */
    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getRelationship() {
        return relationship;
    }

    public void setRelationship(String relationship) {
        this.relationship = relationship;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDevice_version() {
        return device_version;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getSoftware_version() {
        return software_version;
    }

    public void setSoftware_version(String software_version) {
        this.software_version = software_version;
    }

    public String getSys_version() {
        return sys_version;
    }

    public void setSys_version(String sys_version) {
        this.sys_version = sys_version;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getTone() {
        return tone;
    }

    public void setTone(String tone) {
        this.tone = tone;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }
}
