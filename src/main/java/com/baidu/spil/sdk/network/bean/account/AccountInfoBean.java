/*
 * Keeps an account session string, bduss, together with a SpeakerToken in one Serializable holder;
 * both fields start null and change only through the setters.
 */
package com.baidu.spil.sdk.network.bean.account;

import com.baidu.spil.sdk.network.bean.SpeakerToken;

import java.io.Serializable;

/**
 * <p> AccountInfoBean entity
 *
 */
public class AccountInfoBean implements Serializable {
    private String bduss;
    private SpeakerToken token;

    public AccountInfoBean() {
    }

    public String getBduss() {
        return bduss;
    }

    public void setBduss(final String bduss) {
        this.bduss = bduss;
    }

    public SpeakerToken getToken() {
        return token;
    }

    public void setToken(final SpeakerToken token) {
        this.token = token;
    }
}
