package com.baidu.spil.sdk.network.builder;

import com.baidu.spil.sdk.network.bean.SpeakerToken;
import com.baidu.spil.sdk.network.bean.account.AccountInfoBean;

/**
 * Builds an AccountInfoBean. The bean has no uid of its own: a uid given with setUid goes into
 * the token at build time, only when the token has none yet.
 */
public class AccountInfoBeanBuilder {

    private final AccountInfoBean bean = new AccountInfoBean();

    private String uid;

    public AccountInfoBeanBuilder withBduss(String bduss) {
        bean.setBduss(bduss);
        return this;
    }

    public AccountInfoBeanBuilder withToken(SpeakerToken token) {
        bean.setToken(token);
        return this;
    }

    public AccountInfoBeanBuilder setToken(SpeakerToken token) {
        return withToken(token);
    }

    public AccountInfoBeanBuilder setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public AccountInfoBean build() {
        if (uid != null && bean.getToken() != null && bean.getToken().getUid() == null) {
            bean.getToken().setUid(uid);
        }
        return bean;
    }
}
