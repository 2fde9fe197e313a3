/*
 * Reports success without a value, or an error as a long code and text.
 */
package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

@NotProguard
public interface IResponseCallback {
    void onSuccess();

    void onError(long errorNo, String errorInfo);
}
