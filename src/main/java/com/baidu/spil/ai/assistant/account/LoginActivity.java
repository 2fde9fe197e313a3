/*
 * Runs the web login page and, once authorization succeeds, carries the session through several
 * steps: it records the uid, returns the bduss to an account-center caller, and requests the user
 * info. That user info is posted to the handler, which saves SDK credentials. It then fetches an
 * access token, uploads the push channel id, requests a status, and binds a device before opening
 * the main screen or network setup. Back keys and an unfinished web view share one double-press
 * exit timer. The two keyboard flags are shared by the keyboard toggle listener and the web view
 * key listener.
 */
package com.baidu.spil.ai.assistant.account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.out.oauth.ILoginAdaptor;
import com.baidu.duer.smartmate.user.bean.DumiUserInfo;
import com.baidu.duer.smartmate.user.data.UserApi;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.shell.listener.AuthorizationListener;
import com.baidu.sapi2.utils.enums.AccountType;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.network.Constants;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.push.ChannelIdManager;
import com.baidu.spil.ai.assistant.util.ActivityUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.UserRetrofitCall;
import com.rw.keyboardlistener.KeyboardUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ILoginAdaptor so the SDK can report login progress here. These callbacks only log.
 */
public class LoginActivity extends BaseActivity implements ILoginAdaptor {

    public static final String EXTRA_PARAM_USERNAME = "username";
    /**
     * Callers put BUSINESS_FROM_ACCOUNT_CENTER under this key to get the bduss back in the result
     * intent. A missing extra reads as -1.
     */
    public static final String EXTRA_PARAM_LOGIN_FROM_BUSINESS = "extra_from_account_center";
    public static final int BUSINESS_FROM_ACCOUNT_CENTER = 1;

    private Context context;

    private SapiWebView webView;

    private int fromAccountCenter;
    /**
     * Current and prior keyboard visibility. The toggle listener writes both, and the web view key
     * listener reads and advances previousKeyboardVisible.
     */
    private boolean keyboardVisible = false;
    private boolean previousKeyboardVisible = false;
    UserApi userApi;
    /**
     * Built with the shared header interceptor. It is used only for the status request after a
     * token arrives.
     */
    private CoreRetrofitCall coreRetrofitCall
            = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    private UserRetrofitCall userRetrofitCall = new UserRetrofitCall();

    /**
     * Receives the results posted by FetchUserInfoTask. what 0 carries user data in a Bundle and
     * what 1 carries an error string in obj. It is built with no Looper argument, so messages run
     * on the thread that created the activity.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            obtainMessage();

            // With no adaptor registered, both message kinds are dropped, so no credentials are
            // saved.
            ILoginAdaptor iLoginAdaptor = DuerApp.getInstance().getLoginAdaptor();
            if (iLoginAdaptor == null) {
                return;
            }

            switch (msg.what) {
                case 0:
                    Bundle bundle1 = msg.getData();
                    String dumiUid = bundle1.getString("dumiUid");
                    String bduss = bundle1.getString("bduss");
                    String oauths_token = bundle1.getString("oauths_token");
                    String baiduid = bundle1.getString("baiduid");
                    String oauth_code = bundle1.getString("oauth_code");

                    String headimage = bundle1.getString("headimage");
                    String nick = bundle1.getString("user_name");
                    // The session is cleared before saving, so the new uid and bduss replace the
                    // earlier account's values instead of mixing with them.
                    DuerApp.getInstance().clearSession();
                    LogUtil.print("LoginActivity", " saveUidAndBduss uid" + dumiUid);
                    DuerApp.getInstance().saveCredentials(context, dumiUid, bduss);
                    DuerApp.getInstance().savePassCode(dumiUid, bduss, oauths_token, baiduid);

                    // The adaptor receives the oauth code first and then the uid.
                    iLoginAdaptor.onOauthCodeRecieved(oauth_code);
                    iLoginAdaptor.onLoginSuccess(dumiUid);
                    UIUtil.notifyUi("update_skill", "update");
                    break;
                case 1:
                    String errorMsg = (String) msg.obj;
                    // Both failure kinds are reported with the fixed code 1003: an empty user info
                    // result and a failed request.
                    iLoginAdaptor.onLoginError(1003, errorMsg);
                    break;
            }
        }
    };

    /**
     * Attached to the web view before the login page loads. Both success overloads end in
     * handleAuthorized.
     */
    private AuthorizationListener authorizationListener = new AuthorizationListener() {
        @Override
        public void onSuccess() {
            LogUtil.log("LoginActivity", "onSuccess() ");
            handleAuthorized();
        }

        @Override
        public void onSuccess(AccountType type) {
            super.onSuccess(type);
            LogUtil.log("LoginActivity", "onSuccess(AccountType accountType)" + type);
            handleAuthorized();
        }

        private void handleAuthorized() {
            // The bduss and uid come from the SAPI session that the web login has just filled.
            String bduss = SapiAccountManager.getInstance().getSession().bduss;
            String userId = SapiAccountManager.getInstance().getSession().getSapiAccountInfo("uid");
            AccountManager.getInstance().setUid(userId);
            // Only account-center callers get the bduss in the result. The token callback below
            // sets a result for every other caller.
            if (fromAccountCenter == BUSINESS_FROM_ACCOUNT_CENTER) {
                Intent result = new Intent();
                result.putExtra("bduss", bduss);
                setResult(RESULT_OK, result);
            }
            UIUtil.notifyUi("ui_refresh_icon_head", "");

            // Signs the SDK in: the user info for bduss reaches handler, which saves the credentials.
            FetchUserInfoTask fetchUserInfo = new FetchUserInfoTask();
            fetchUserInfo.activity = LoginActivity.this;
            fetchUserInfo.bduss = bduss;
            // run is called directly and only starts the request. Its answer arrives later through
            // handler, so the token fetch below starts without waiting for it.
            fetchUserInfo.run();

            AccessTokenFetcher fetcher = AccessTokenFetcher.getInstance();
            fetcher.fetchAccessToken(bduss, new AccessTokenFetcher.IGetAccessToken() {
                @Override
                public void onGetToken(String token) {
                    // An account-center caller keeps the result set in handleAuthorized. Any other
                    // caller sees RESULT_OK with no extras once a token arrives.
                    if (fromAccountCenter != BUSINESS_FROM_ACCOUNT_CENTER) {
                        setResult(RESULT_OK, new Intent());
                    }
                    LogUtil.log("LoginActivity", "onGetToken");

                    // The push channel id is uploaded before the status request. Neither step
                    // waits for the other's result.
                    ChannelIdManager.getInstance().uploadChannelId(null);

                    coreRetrofitCall.fetchStatus().enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            LogUtil.log("LoginActivity", "onResponse code = " + response.code());
                            try {
                                ResponseBody body = response.body();
                                if (body != null) {
                                    // The body is read only for logging. string() consumes it.
                                    LogUtil.log("LoginActivity", "response = " + body.string());
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // A failed status call also continues to navigation, so the flow moves
                            // on after any outcome of the status request.
                            navigateAfterBind();
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            navigateAfterBind();
                        }
                    });
                }
            });
        }

        @Override
        public void onFailed(int errorCode, String errorMsg) {
            // Account-center callers get RESULT_CANCELED. Other callers keep the activity's
            // default result.
            if (fromAccountCenter == BUSINESS_FROM_ACCOUNT_CENTER) {
                setResult(RESULT_CANCELED);
            }
            Toast.makeText(LoginActivity.this,
                    String.format("登录失败(%d:%s)", errorCode, errorMsg), Toast.LENGTH_SHORT).show();
            // A login failure ends this screen after showing the error code and message.
            finish();
        }

        @Override
        public boolean onForgetPwd() {
            return false;
        }

        @Override
        public void beforeSuccess(SapiAccount account) {
            super.beforeSuccess(account);
            LogUtil.log("LoginActivity", "beforeSuccess");
        }
    };

    @Override
    public void onOauthCodeRecieved(String oauthCode) {
        LogUtil.print("LoginActivity", "oauthCode " + oauthCode);
    }

    @Override
    public void onLoginError(long errorCode, String msg) {
        LogUtil.print("LoginActivity", "onLoginError " + errorCode + "msg " + msg);
    }

    @Override
    public void onLoginSuccess(String dumiUid) {
        LogUtil.print("LoginActivity", "onLoginSuccess dumiUid " + dumiUid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_sapi_webview);
        setupViews();
        context = this;

        // Registers this activity as the SDK login adaptor. Its callbacks only log.
        DuerSDK.setLoginAdaptor(this);

        // Each toggle shifts the old visibility into previousKeyboardVisible before storing the
        // new one.
        KeyboardUtils.addKeyboardToggleListener(this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean shown) {
                LogUtil.log("keyboard", "keyboard visible: " + shown);
                previousKeyboardVisible = keyboardVisible;
                keyboardVisible = shown;
            }
        });
    }

    protected void setupViews() {
        // Read before the web view is set up, because the authorization listener checks it on
        // success and failure.
        fromAccountCenter = getIntent().getIntExtra(EXTRA_PARAM_LOGIN_FROM_BUSINESS, -1);
        webView = (SapiWebView) findViewById(R.id.sapi_webview);
        SapiWebViewUtil.setup(this, webView);

        webView.setOnFinishCallback(new SapiWebView.OnFinishCallback() {
            @Override
            public void onFinish() {
                LogUtil.log("LoginActivity", "onFinish");
                // Finishing the web view without a logged-in account counts as a back press, so
                // two finishes within 2 seconds exit the app.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    exitOnDoubleBack();
                }
            }
        });

        webView.setAuthorizationListener(authorizationListener);
        webView.loadLogin();

        webView.setOnBackCallback(new SapiWebView.OnBackCallback() {
            @Override
            public void onBack() {
                LogUtil.log("LoginActivity", "onBack");
            }
        });

        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                LogUtil.print("LoginActivity", " onKey " + keyCode);
                // Only ACTION_DOWN triggers the exit logic, but the key-up event is consumed as
                // well, so no back event leaves the web view.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        LogUtil.print("LoginActivity", " onKey ACTION_DOWN " + keyCode);
                        exitOnDoubleBack();
                    }
                    return true;
                }
                // For other keys the return value is the visibility stored at the previous call,
                // which is then advanced to the current state. A key is consumed only if the
                // keyboard was visible one step earlier.
                boolean tmp = previousKeyboardVisible;
                previousKeyboardVisible = keyboardVisible;
                return tmp;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so the web view can finish logins that went through another activity.
        webView.onAuthorizedResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.log("LoginActivity", "onDestroy");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.logMessage("onKeyDown " + System.currentTimeMillis());
        // Mirrors the web view back handling for key events that reach the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            exitOnDoubleBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts at 0, so the first back press is always more than 2000 ms after it and shows the tip.
     */
    private long lastBackPressTime = 0;

    /**
     * 点击两次退出应用
     */
    private void exitOnDoubleBack() {
        // Example: a press at time T shows the tip and stores T. A press at T+1500 exits the app,
        // while a press at T+2500 shows the tip again and stores the new time.
        if (System.currentTimeMillis() - lastBackPressTime > 2000L) {
            ToastUtil.show(getString(R.string.logout_tips));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            ActivityUtil.exitApp(this);
        }
    }

    /**
     * A bound device leads to MainActivity. A missing bind or an error leads to
     * NetworkProxyActivity, and only the missing-bind branch sets debugEnabled. This activity
     * finishes on every path.
     */
    private void navigateAfterBind() {
        DeviceBindUtil.bindDevice(new DeviceBindUtil.BindListener() {
            @Override
            public void onResult(boolean shouldGoMainActivity) {
                Intent intent;
                if (shouldGoMainActivity) {
                    UIUtil.notifyUi("ui_device_changed", "");
                    intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    // Only the unbound branch sets this flag before opening network setup.
                    Constants.debugEnabled = true;
                    intent = new Intent(LoginActivity.this, NetworkProxyActivity.class);
                }
                startActivity(intent);
                LoginActivity.this.finish();
            }

            @Override
            public void onError(String errorMsg) {
                Intent intent = new Intent(LoginActivity.this, NetworkProxyActivity.class);
                startActivity(intent);

                LoginActivity.this.finish();
            }

        });

    }

    /**
     * Static, so it reaches the handler and userApi through the activity field, which must be set
     * before run. handleAuthorized sets only bduss; the other strings are copied into the bundle
     * as they stand.
     */
    static class FetchUserInfoTask implements Runnable {
        String bduss;
        String oauthCode;
        String oauthsToken;
        String baiduId;
        LoginActivity activity;

        public void run() {
            // The UserApi is created on first use and kept on the activity for later runs.
            if (activity.userApi == null)
                activity.userApi = new UserApi();
            activity.userApi.getUserInfo(activity, this.bduss, new NetResultCallBack() {

                @Override
                public void doSuccess(int tag, boolean isMock, Object response) {
                    onUserInfo(tag, isMock, (DumiUserInfo) response);
                }

                public void onUserInfo(int tag, boolean isMock, DumiUserInfo dumiUserInfo) {
                    // A null result or an empty user id is sent as an error message rather than a
                    // success, because the handler needs a dumi uid to save credentials.
                    if (dumiUserInfo == null || TextUtils.isEmpty(dumiUserInfo.getUserId())) {
                        Message message = activity.handler.obtainMessage(1);
                        message.obj = "can not get dumiUid";
                        message.sendToTarget();
                        return;
                    }
                    Message message = activity.handler.obtainMessage(0);
                    Bundle bundle = new Bundle();
                    bundle.putString("dumiUid", dumiUserInfo.getUserId());
                    bundle.putString("oauth_code", oauthCode);
                    bundle.putString("bduss", bduss);
                    bundle.putString("oauths_token", oauthsToken);
                    bundle.putString("baiduid", baiduId);
                    bundle.putString("user_name", dumiUserInfo.getUserName());
                    bundle.putString("headimage", dumiUserInfo.getHeadImg());
                    message.setData(bundle);
                    message.sendToTarget();
                }

                @Override
                public void doError(int tag, int errorCode, String errorMsg) {
                    Message message = activity.handler.obtainMessage(1);
                    message.obj = errorMsg;
                    message.sendToTarget();
                }
            });
        }
    }
}
