package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Result of the Baidu OAuth sign-in page.
 */
@NotProguard
public interface IOauthCallback {
    /**
     * @param result the JSON the sign-in returned
     */
    void onSuccess(String result);

    void onError(int errorNo, String errorInfo);
}
