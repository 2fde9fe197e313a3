/*
 * Holds an int code and a String message; the no-argument constructor leaves code 0 and msg null,
 * which BaseApi treats as success.
 */
package com.baidu.duer.libcore.api;

/**
 * Result status of a server response: code 0 means success.
 */
public class Status {
    private int code;
    private String msg;

    public Status() {
    }

    public Status(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
