package com.baidu.spil.sdk.network.protocol;

/**
 * One message of the pairing exchange between the app and the speaker: a status code ("200" is
 * success), a message, and data, a JSON text whose shape depends on the step (Wi-Fi settings,
 * device info or the account token). ProtocolFormatter turns it into the wire text and back.
 */
public class PairProtocolBean {

    private String code;

    private String msg;

    private String data;

    public PairProtocolBean() {
    }

    public PairProtocolBean(String code, String msg, String data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
