package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 进行成员授权回调
 */
@NotProguard
public interface IPrivilegeOauthCallback {

    /**
     * 成功的反馈
     */
    void onSuccess();

    /**
     * 失败的错误码反馈
     *
     * @param errorNo   错误码
     * @param errorInfo 错误信息
     */
    void onError(long errorNo, String errorInfo);
}
