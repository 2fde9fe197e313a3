/*
 * Request body for deletion by verification code, holding sn, verificationCode and telephone, each
 * with a getter and setter.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import java.util.UUID;

public class DeleteBean {

    private String sn;
    private String verificationCode;
    private String telephone;

    /**
     * Each new bean gets a fresh random UUID as sn, so instances differ unless setSn overrides it.
     */
    public DeleteBean() {
        sn = UUID.randomUUID().toString();
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getVerificationCode() {
        return verificationCode;
    }

    public void setVerificationCode(String verificationCode) {
        this.verificationCode = verificationCode;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }
}
