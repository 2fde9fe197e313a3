package com.baidu.duer.smartmate.out;

import android.text.TextUtils;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * The OAuth client that signs the user in, part of Param.
 */
@NotProguard
public class OauthParam {
    private String clientId;

    public String getClientId() {
        return clientId;
    }

    public boolean isParamEmpty() {
        return TextUtils.isEmpty(clientId);
    }
}
