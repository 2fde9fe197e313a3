/*
 * Receives the result of asyncGetCurrentBaiduUserInfo: the Baidu user info, or an error code and
 * message.
 */
package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * <code>IGetBaiduUserInfoCallback</code>
 * 进行异步获取Baidu对应的用户信息
 */
@NotProguard
public interface IGetBaiduUserInfoCallback {

    public void onSuccess(final BaiduUserInfo info);
    public void onError(int errorNo, String errorInfo);
}
