/*
 * Gson body with a single telephone field, which is set before sending.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.contact;

/**
 * 判断手机号是否已开通通话：{"telephone": "..."}
 */
public class JudgePhoneRequest {

    private String telephone;

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
