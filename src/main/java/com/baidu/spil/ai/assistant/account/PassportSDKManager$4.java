package com.baidu.spil.ai.assistant.account;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.spil.ai.assistant.util.LogUtil;

class PassportSDKManager$4 extends WebAuthListener {

    @Override
    public void onSuccess(SapiResult result) {
        logSuccess((WebAuthResult) result);
    }

    @Override
    public void onFailure(SapiResult result) {
        logFailure((WebAuthResult) result);
    }

    @Override
    public void beforeSuccess(SapiAccount account) {
        LogUtil.logInfo("PassportSDKManager",
                "login beforeSuccess()");
    }

    public void logSuccess(WebAuthResult result) {
        LogUtil.logInfo("PassportSDKManager",
                "login onSuccess()" + String.format("登录成功（%d:%s）", result.getResultCode(),
                        result.getResultMsg()) + "account type" + result.accountType);
    }

    public void logFailure(WebAuthResult result) {
        LogUtil.logInfo("PassportSDKManager",
                "login onFailed()" + String.format("登录失败（%d:%s）", result.getResultCode(),
                        result.getResultMsg()));
    }
}
