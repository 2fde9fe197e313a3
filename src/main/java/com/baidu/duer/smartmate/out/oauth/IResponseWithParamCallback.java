/*
 * Reports success with a result of type T, or an error as an int code and text.
 */
package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

@NotProguard
public interface IResponseWithParamCallback<T> {
    void onSuccess(T result);

    void onError(int errorNo, String errorInfo);
}
