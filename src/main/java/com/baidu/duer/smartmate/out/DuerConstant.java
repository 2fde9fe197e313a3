/*
 * Integer error codes reported to SDK callers, grouped by thousands. The 1000s cover the login
 * redirect, cancel and code steps. 2001 is invalid login parameters, 3001 a WebView network error,
 * 4001 a privilege request error, and the 5000s cover unbinding. DuerDevice.oauthDevice reports
 * OAUTH_PARAM_ERROR.
 */
package com.baidu.duer.smartmate.out;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * 错误码常量
 */
@NotProguard
public class DuerConstant {

    //登录
    public static final int OAUTH_REDIRECT_ERROR = 1001;//跳转到redirectUrl地址值错误[redirectUrl地址值有误]
    public static final int OAUTH_CANCELLED = 1002;//用户登录取消错误[用户登录取消]
    public static final int OAUTH_CODE_ERROR = 1003;//获取code失败错误[登录失败]

    /**
     * Sent by DuerDevice.oauthDevice when the OauthParam is null or reports itself empty.
     */
    public static final int OAUTH_PARAM_ERROR = 2001;//登录参数为空错误[授权失败-参数内容为空或有误]

    public static final int WEBVIEW_CLIENT_ERROR = 3001;//网络不给力错误[网络不给力]

    public static final int OAUTH_PRIVILEGE_ERROR = 4001;//登录权限申请错误[登录处理错误]

    //解除绑定
    public static final int NOT_LOGIN_ERROR = 5001;//未登陆错误[未登陆错误]
    public static final int NO_DUMIUID_RELATED_RECORDS_ERROR = 5002;//没有此dumiuid关联的记录错误[没有此dumiuid关联的记录错误]
    public static final int EMPTY_BAIDU_USERINFO_ERROR = 5003;//用户信息获取失败[用户信息获取失败]
    public static final int NETWORK_ERROR = 5004;//网络不给力错误[网络不给力]
}
