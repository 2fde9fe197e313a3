/*
 * Holds one bound device as the server describes it: identity and network strings plus a nested
 * status object. Each wire field has only a getter and is filled by deserialization; resource
 * alone has a setter, since it is transient and must be set afterwards.
 */
package com.baidu.duer.smartmate.protocol.dpp.bean;

/**
 * A device bound to the account (device/getdeviceinfo, device_status pushes). The field names are
 * the wire keys. resource is the playable content the deserializers pick.
 */
public class BindDeviceInfo {
    private String device_id;
    private String name;
    private String tone;
    private String type;
    private String software_version;
    private String sys_version;
    private String sn;
    private String mac;
    private String ip;
    private String ssid;
    /**
     * Nested status object; its own deviceStatus is transient too, so both levels are filled apart
     * from Gson.
     */
    private DeviceInfo status;
    /**
     * transient: Gson neither reads nor writes it, so it stays null until setResource is called.
     */
    private transient DeviceStatus resource;

    public String getDevice_id() {
        return device_id;
    }

    public String getName() {
        return name;
    }

    public String getTone() {
        return tone;
    }

    public String getType() {
        return type;
    }

    public String getSoftware_version() {
        return software_version;
    }

    public String getSys_version() {
        return sys_version;
    }

    public String getSn() {
        return sn;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public String getSsid() {
        return ssid;
    }

    public DeviceInfo getStatus() {
        return status;
    }

    public DeviceStatus getResource() {
        return resource;
    }

    public void setResource(DeviceStatus resource) {
        this.resource = resource;
    }
}
