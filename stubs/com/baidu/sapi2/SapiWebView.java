// Stand-in for the Baidu Passport (SAPI) sign-in SDK (not served by any registry): it shows no
// login page. It signs in the account named by the system property "assistant.passport.account"
// ("uid:bduss" or "uid:bduss:displayname") and fails when none is set.
package com.baidu.sapi2;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.webkit.WebView;

import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.AuthorizationListener;

/**
 * The login page of the SDK inside an app screen. loadLogin signs in the configured account at
 * once.
 */
public class SapiWebView extends WebView {

    public static final String EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN = "sms_login_show_social_login";

    private OnFinishCallback onFinishCallback;
    private OnBackCallback onBackCallback;
    private AuthorizationListener authorizationListener;

    public interface OnFinishCallback {
        void onFinish();
    }

    public interface OnBackCallback {
        void onBack();
    }

    public SapiWebView(Context context) {
        super(context);
    }

    public SapiWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnFinishCallback(OnFinishCallback callback) {
        onFinishCallback = callback;
    }

    public void setOnBackCallback(OnBackCallback callback) {
        onBackCallback = callback;
    }

    public void setAuthorizationListener(AuthorizationListener listener) {
        authorizationListener = listener;
    }

    public void loadLogin() {
        post(new Runnable() {
            @Override
            public void run() {
                if (authorizationListener == null) {
                    return;
                }
                SapiAccount account = SapiAccountManager.getInstance().login();
                if (account != null) {
                    authorizationListener.beforeSuccess(account);
                    authorizationListener.onSuccess();
                } else {
                    authorizationListener.onFailed(SapiResult.RESULT_CODE_FAILURE, "未设置登录账号");
                    if (onFinishCallback != null) {
                        onFinishCallback.onFinish();
                    }
                }
            }
        });
    }

    /**
     * Results of third-party sign-in pages; the stand-in starts none.
     */
    public void onAuthorizedResult(int requestCode, int resultCode, Intent data) {
    }
}
