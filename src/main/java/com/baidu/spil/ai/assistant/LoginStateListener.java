/*
 * Maps HTTP-layer login callbacks to account actions. An invalid token or a locked account logs
 * out with TOKEN_EXPIRED, and an unbound device logs out with OTHER_DEVICE_LOGIN. An expired
 * session unbinds the device instead of logging out. ASApplication installs one instance on both
 * CoreRetrofitCall and ContactOperation.
 */
package com.baidu.spil.ai.assistant;

import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;

/**
 * 监听sdk相关登录事件
 */
public class LoginStateListener implements CoreRetrofitCall.LoginStateListener {

    private static final String logTag = LoginStateListener.class.getSimpleName();

    @Override
    public void onInvalidToken() {
        LogUtil.logDebug(logTag, "onTokenError");
        AccountManager.getInstance().logout2(AccountManager.LogoutType.TOKEN_EXPIRED);
    }

    @Override
    public void onAccountLocked() {
        LogUtil.logDebug(logTag, "onLogout");
        AccountManager.getInstance().logout2(AccountManager.LogoutType.TOKEN_EXPIRED);
    }

    @Override
    public void onDeviceUnbound() {
        LogUtil.logDebug(logTag, "onLoginOther");
        AccountManager.getInstance().logout2(AccountManager.LogoutType.OTHER_DEVICE_LOGIN);
    }

    @Override
    public void onSessionExpired() {
        LogUtil.logDebug(logTag, "onDeviceUnbind");
        AccountManager.getInstance().unbindDevice();
    }
}
