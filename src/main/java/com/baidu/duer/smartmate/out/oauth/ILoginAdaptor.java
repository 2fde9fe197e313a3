package com.baidu.duer.smartmate.out.oauth;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Set through DuerSDK.setLoginAdaptor. openBaiduOauth reports an illegal param here as
 * onLoginError with code 2001.
 */
@NotProguard
public interface ILoginAdaptor {
    /**
     * 返回授权code，已废弃
     *
     * @param resultCode 授权code
     */
    @Deprecated
    void onOauthCodeRecieved(String resultCode);

    /**
     * 登录结果反馈
     *
     * @param resultJson json格式的字符串
     */
    void onLoginSuccess(String resultJson);

    /**
     * 授权失败的错误码反馈
     *
     * @param errorNo   错误码
     * @param errorInfo 错误信息
     */
    void onLoginError(long errorNo, String errorInfo);

}
