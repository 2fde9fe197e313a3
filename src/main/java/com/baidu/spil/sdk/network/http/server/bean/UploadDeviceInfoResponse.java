package com.baidu.spil.sdk.network.http.server.bean;

/**
 * JSON reply of the local HttpServerImpl for a path it does not serve.
 */
public class UploadDeviceInfoResponse {

    private String msg;

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
