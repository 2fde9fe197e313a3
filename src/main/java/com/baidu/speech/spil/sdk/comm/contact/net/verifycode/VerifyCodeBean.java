/*
 * Request body pairing the code the user typed with the phone number it was sent to; an unset
 * field is null and omitted from the JSON.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.verifycode;

/**
 * 校验验证码请求：{"code": "...", "telephone": "..."}
 */
public class VerifyCodeBean {

    private String code;
    private String telephone;

    public void setCode(String code) {
        this.code = code;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
