/*
 * Request body for sending a verification code; Gson serializes its single telephone field.
 */
package com.baidu.speech.spil.sdk.comm.contact.bean;

/**
 * 发送验证码请求：{"telephone": "..."}
 */
public class CodeBean {

    private String telephone;

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
