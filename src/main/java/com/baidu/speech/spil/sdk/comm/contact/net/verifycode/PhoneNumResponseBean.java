/*
 * Carries the bound phone number returned by the server; @Keep stops code shrinking from renaming
 * the class or its mobileNbr field, which Gson maps from JSON.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.verifycode;

import android.support.annotation.Keep;

import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;

/**
 * Description：返回绑定的手机号
 */
@Keep
public class PhoneNumResponseBean extends ResponseBase {

    private String mobileNbr;

    public String getMobileNbr() {
        return mobileNbr;
    }

    public void setMobileNbr(String mobileNbr) {
        this.mobileNbr = mobileNbr;
    }
}
