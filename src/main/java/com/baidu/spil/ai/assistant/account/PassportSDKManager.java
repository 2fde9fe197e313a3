/*
 * Runs the account login page and, after sign-in, decides which screen the user lands on. login
 * opens the passport web login unless the network activity is in front, configures the page's
 * title and placeholder views, and schedules an update check. A successful login fetches an access
 * token from the bduss session, queues the channel-id and client-info tasks, and calls the status
 * endpoint. It then hands over to handleLoginResult, which runs DeviceBindUtil.bindDevice and
 * starts MainActivity or NetworkProxyActivity. The login page stays open until that final step
 * closes it.
 */
package com.baidu.spil.ai.assistant.account;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.sapi2.PassportSDK;
import com.baidu.sapi2.PassportViewManager;
import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiWebView;
import com.baidu.sapi2.dto.WebLoginDTO;
import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.shell.listener.WebAuthListener;
import com.baidu.sapi2.shell.result.WebAuthResult;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.MyLifecycleHandler;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.network.Constants;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.service.ChannelIdTask;
import com.baidu.spil.ai.assistant.service.ClientInfoTask;
import com.baidu.spil.ai.assistant.service.TaskManager;
import com.baidu.spil.ai.assistant.update.UpdateManager;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.ai.assistant.view.HintView;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PassportSDKManager {

    /**
     * Always the application context, so it outlives any activity, and activities started from it
     * need FLAG_ACTIVITY_NEW_TASK.
     */
    private Context context;

    public PassportSDKManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * When the network activity is already in front, this only logs and opens no login page.
     */
    public void login() {
        if (!MyLifecycleHandler.getInstance().isNetworkActivityFront()) {
            LogUtil.logDebug("PassportSDKManager", "login");
            PassportSDK passportSdk = PassportSDK.getInstance();
            WebLoginDTO webLoginDTO = new WebLoginDTO(); // 设置登录参数
            webLoginDTO.loginType = "extra_login_with_username";
            webLoginDTO.extraParams.add(SapiWebView.EXTRA_SMS_LOGIN_SHOW_SOCIAL_LOGIN);
            // Because the page is not closed on success, it stays visible until the bind lookup
            // finishes and handleLoginResult calls result.finishActivity().
            webLoginDTO.finishActivityAfterSuc = false; // 设置webview登录成功后是否自动销毁
            // The listener below casts each SapiResult to WebAuthResult, so every result delivered
            // here must be of that subtype.
            passportSdk.startLogin(context, new WebAuthListener() {

                @Override
                public void onSuccess(SapiResult result) {
                    handleLoginSuccess((WebAuthResult) result);
                }

                @Override
                public void onFailure(SapiResult result) {
                    handleLoginFailure((WebAuthResult) result);
                }

                @Override
                public void onFinish() {
                    LogUtil.logError("PassportSDKManager", "onFinish");
                }

                @Override
                public void beforeSuccess(SapiAccount account) {
                    LogUtil.logInfo("PassportSDKManager",
                            "login beforeSuccess()");
                }

                // Each branch below ends in handleLoginResult: token failure, status failure and
                // status success all lead to the bind check, which then closes the login page.
                public void handleLoginSuccess(final WebAuthResult result) {
                    LogUtil.logInfo("PassportSDKManager", "login onSuccess()" + String
                            .format("登录成功（%d:%s）", result.getResultCode(), result.getResultMsg())
                            + "account type" + result.accountType + "登录方式" + result.getLoginType());
                    AccessTokenFetcher.getInstance().fetchAccessToken(
                            SapiAccountManager.getInstance().getSession("bduss"),
                            new AccessTokenFetcher.IGetAccessToken() {
                                @Override
                                public void onSuccess(String token) {
                                    LogUtil.logDebug("PassportSDKManager", "onGetToken");
                                    // These two tasks are queued only when a token was obtained;
                                    // the token-failure branch skips them and goes straight to the
                                    // bind check.
                                    TaskManager.getInstance().addTask(ChannelIdTask.getInstance());
                                    TaskManager.getInstance().addTask(ClientInfoTask.getInstance());
                                    new CoreRetrofitCall(HeaderInterceptor.getInstance()).fetchStatus().enqueue(new Callback<ResponseBody>() {
                                        @Override
                                        public void onResponse(Call<ResponseBody> call,
                                                               Response<ResponseBody> response) {
                                            LogUtil.logDebug("PassportSDKManager",
                                                    "onResponse code = " + response.code());
                                            // The status body is read only so it can be logged,
                                            // which consumes the stream. An IOException there is
                                            // printed and does not stop the bind check.
                                            try {
                                                ResponseBody responseBody = response.body();
                                                if (responseBody != null) {
                                                    LogUtil.logDebug("PassportSDKManager",
                                                            "response = " + responseBody.string());
                                                }
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            handleLoginResult(result);
                                        }

                                        @Override
                                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                                            t.printStackTrace();
                                            handleLoginResult(result);
                                        }
                                    });
                                }

                                @Override
                                public void onFailed(String code) {
                                    LogUtil.logError("PassportSDKManager", "token 获取失败 " + code);
                                    handleLoginResult(result);
                                }
                            });
                }

                // A failed login closes all activities tracked by MyLifecycleHandler, and no bind
                // check runs.
                public void handleLoginFailure(WebAuthResult result) {
                    LogUtil.logInfo("PassportSDKManager", "login onFailed()" + String
                            .format("登录失败（%d:%s）", result.getResultCode(), result.getResultMsg()));
                    MyLifecycleHandler.getInstance().finishAllActivities();
                }
            }, webLoginDTO);
            configureWebView();
            // The update check runs 500 ms later on a Handler bound to the calling thread's
            // Looper, so login must be called on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    UpdateManager.getInstance().checkUpdate(context);
                }

            }, 500);
        } else {
            LogUtil.logDebug("PassportSDKManager", "loginactivity is front");
        }
    }

    /**
     * Routes the user after login from the bind lookup. A bound account goes to MainActivity,
     * while an unbound account or an error goes to NetworkProxyActivity. In all three cases the
     * head icon is refreshed first and the login page is finished last.
     */
    private void handleLoginResult(final WebAuthResult result) {
        DeviceBindUtil.bindDevice(new DeviceBindUtil.BindListener() {
            @Override
            public void onResult(boolean isBinded) {
                UIUtil.sendUiEvent("ui_refresh_icon_head", "");
                Intent intent;
                if (isBinded) {
                    // A bound account clears debugEnabled and sends a ui_logout event. CLEAR_TOP
                    // removes any activities above an existing MainActivity.
                    Constants.debugEnabled = false;
                    UIUtil.sendUiEvent("ui_logout", "logout");
                    intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    // An account with no speaker sets debugEnabled to true before opening
                    // NetworkProxyActivity, as DeviceReceiver does for the same case.
                    Constants.debugEnabled = true;
                    intent = new Intent(context, NetworkProxyActivity.class);
                }
                // NEW_TASK is needed in both branches because context is the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                result.finishActivity();
            }

            @Override
            public void onError(String msg) {
                UIUtil.sendUiEvent("ui_refresh_icon_head", "");
                Intent intent = new Intent(context, NetworkProxyActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                result.finishActivity();
            }
        });
    }

    /**
     * Customizes the login web view by hiding the back icon. It also sets white HintView
     * placeholders for no network, timeout and loading.
     */
    private void configureWebView() {
        final PassportViewManager viewManager = PassportViewManager.getInstance();
        PassportViewManager.TitleViewModule titleViewModule =
                new PassportViewManager.TitleViewModule();
        titleViewModule.leftBtnImgVisible = View.INVISIBLE; // 隐藏返回图标
        viewManager.configTitle(titleViewModule);

        // One view serves as both the no-network and the timeout placeholder, and its retry click
        // reloads the web view.
        HintView noNetworkView = new HintView(context);
        noNetworkView
                .setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));

        // 配置网络未连接的展位视图
        noNetworkView.showNetworkError(context, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击重试
                viewManager.reloadWebview();
            }
        });
        noNetworkView.setBackgroundColor(context.getResources().getColor(R.color.white));
        viewManager.setNoNetworkView(noNetworkView);

        // 配置web请求超时期间的展位视图
        viewManager.setTimeoutView(noNetworkView);

        // 配置webview正在加载url内容时的展位视图
        HintView loadingView = new HintView(context);
        loadingView.showLoading(context);
        loadingView.setBackgroundColor(context.getResources().getColor(R.color.white));
        viewManager.setWebviewLoadingView(loadingView);
    }

    /**
     * A listener that only logs success, failure and beforeSuccess and takes no other action.
     */
    static class LoginLogListener extends WebAuthListener {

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
}
