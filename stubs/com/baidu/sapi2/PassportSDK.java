// Stand-in for the Baidu Passport (SAPI) sign-in SDK (not served by any registry): it shows no
// login page. It signs in the account named by the system property "assistant.passport.account"
// ("uid:bduss" or "uid:bduss:displayname") and fails when none is set.
package com.baidu.sapi2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;

public class PassportSDK {

    private static final PassportSDK instance = new PassportSDK();

    public static PassportSDK getInstance() {
        return instance;
    }

    /**
     * Signs in the configured account and answers on the main thread, as the SDK's login page
     * would once it is done.
     */
    public void startLogin(Context context, final WebAuthListener listener, final WebLoginDTO dto) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                SapiAccount account = SapiAccountManager.getInstance().login();
                WebAuthResult result = new WebAuthResult(dto == null ? null : dto.loginType);
                if (account != null) {
                    listener.beforeSuccess(account);
                    result.setResult(SapiResult.RESULT_CODE_SUCCESS, "登录成功");
                    listener.onSuccess(result);
                } else {
                    result.setResult(SapiResult.RESULT_CODE_FAILURE, "未设置登录账号");
                    listener.onFailure(result);
                }
                listener.onFinish();
            }
        });
    }
}
