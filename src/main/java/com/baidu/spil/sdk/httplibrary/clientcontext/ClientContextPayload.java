/*
 * A client-context payload whose deviceType is set to "AND" in the constructor; setDeviceType may
 * later replace it with any value, including null.
 */
package com.baidu.spil.sdk.httplibrary.clientcontext;

/**
 *
 * The payload of a client context.
 *
 */
public class ClientContextPayload {
    private static final String DEVICE_TYPE = "AND";

    private String deviceType;

    public ClientContextPayload() {
        deviceType = DEVICE_TYPE;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

}
