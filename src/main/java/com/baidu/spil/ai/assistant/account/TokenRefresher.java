/*
 * Keeps the access token fresh by fetching a new one every hour and reporting it to the server. A
 * singleton holds one Timer, and start or startWithTime replaces it with a refresh task. While a
 * token bean is set, that task fetches a token with the bduss and sends both as a settings
 * directive through DeviceSynchronizer. Each fetch time is saved in preferences under last_time,
 * which isTokenExpired and startWithTime read to measure the one-hour period across restarts. stop
 * cancels the timer and drops the singleton.
 */
package com.baidu.spil.ai.assistant.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.protocol.PushEventBuilder;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.PushEventV2;
import com.baidu.spil.sdk.httplibrary.bean.AccessTokenBean;
import com.baidu.spil.sdk.httplibrary.bean.ResponseBean;
import com.baidu.spil.sdk.httplibrary.directive.Directive;
import com.baidu.spil.sdk.httplibrary.directive.Header;
import com.baidu.spil.sdk.httplibrary.message.settings.Constants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TokenRefresher {

    /**
     * Each start method cancels the previous timer before creating a new one.
     */
    private Timer timer;

    /**
     * Set by the start methods and read on the timer thread, hence volatile. The task does nothing
     * while it is null.
     */
    private volatile AccessTokenBean accessTokenBean;

    private Gson gson = new Gson();

    private DeviceSynchronizer deviceSynchronizer = DeviceSynchronizer.getInstance();

    private SharedPreferences preferences = ASApplication.getAppContext()
            .getSharedPreferences("tokenRefresher", Context.MODE_PRIVATE);

    private TokenRefresher() {
    }

    private static volatile TokenRefresher instance;

    /**
     * Double-checked locking on the volatile field creates a single instance. After stop clears
     * it, the next call builds a new one.
     */
    public static TokenRefresher getInstance() {
        if (instance == null) {
            synchronized (TokenRefresher.class) {
                if (instance == null) {
                    instance = new TokenRefresher();
                }
            }
        }
        return instance;
    }

    /**
     * The fetch time is recorded before the request, so isTokenExpired reports false for the next
     * hour even if this fetch fails.
     */
    public void refreshAccessToken(AccessTokenFetcher.IGetAccessToken getAccessTokenListener) {
        LogUtil.logDebug("TokenRefresher", "startImmediately");
        preferences.edit().putLong("last_time", System.currentTimeMillis()).apply();
        AccessTokenFetcher.getInstance()
                .fetchAccessToken(AccountManager.getInstance().getBduss(), getAccessTokenListener);
    }

    public void start(AccessTokenBean accessTokenBean) {
        LogUtil.logDebug("TokenRefresher", "start");
        this.accessTokenBean = accessTokenBean;
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first refresh runs one hour after start, then every hour after that.
        timer.schedule(createRefreshTask(), 3600000, 3600000);
    }

    public void startWithTime(AccessTokenBean accessTokenBean, long lasttime) {
        LogUtil.logDebug("TokenRefresher", "start");
        Calendar.getInstance();
        this.accessTokenBean = accessTokenBean;
        if (timer != null) {
            timer.cancel();
        }
        // The delay is what remains of the hour since lasttime, clamped to the range 0 to 3600000
        // ms. A fetch 20 minutes ago gives 2400000. One 90 minutes ago gives a negative value, so
        // the task runs at once. A lasttime in the future is capped at one hour.
        long delay = Math.max(0, Math.min(3600000, 3600000 - (System.currentTimeMillis() - lasttime)));
        timer = new Timer();
        timer.schedule(createRefreshTask(), delay, 3600000);
    }

    /**
     * Clearing instance as well means a later getInstance returns a new object with no timer and
     * no token bean.
     */
    public void stop() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
        instance = null;
    }

    private TimerTask createRefreshTask() {
        return new TimerTask() {

            @Override
            public void run() {
                LogUtil.logDebug("TokenRefresher", "TimerTask");
                // 通知服务器更新 access_token
                if (accessTokenBean != null) {
                    preferences.edit().putLong("last_time", System.currentTimeMillis()).apply();
                    // 由客户端携带 bduss 获取新的 access_token 并告诉服务端
                    AccessTokenFetcher.getInstance().fetchAccessToken(
                            AccountManager.getInstance().getBduss(),
                            new AccessTokenFetcher.IGetAccessToken() {
                                @Override
                                public void onSuccess(String token) {
                                    LogUtil.logDebug("TokenRefresher", "onGetToken");
                                    Header header = new Header("ai.e2edueros.device_interface.settings",
                                            Constants.Directives.TokenRefreshed.NAME);
                                    JsonObject payload = new JsonObject();
                                    // 去掉前缀
                                    payload.addProperty("access_token",
                                            !TextUtils.isEmpty(token) ? token.replace("Bearer ", "")
                                                    : token);
                                    payload.addProperty("bduss",
                                            AccountManager.getInstance().getBduss());
                                    Directive directive = new Directive(header, payload);
                                    PushEventV2 pushEventV2 = PushEventBuilder
                                            .buildPushEvent(6, directive);
                                    String message = gson.toJson(pushEventV2);
                                    LogUtil.logDebug("TokenRefresher", "message length = " + message.length());
                                    deviceSynchronizer.stopSync(message);
                                }

                                @Override
                                public void onFailed(String code) {
                                    LogUtil.logError("TokenRefresher", "onFailed " + code);
                                }
                            });
                }
            }
        };
    }

    /**
     * 判断 access_token 是否过期
     */
    public boolean isTokenExpired() {
        // A missing last_time reads as 0, so a device that has never fetched a token counts as
        // expired.
        long lastTime = preferences.getLong("last_time", 0);
        return System.currentTimeMillis() - lastTime > 3600000;
    }

    /**
     * Logs the outcome of a channel-id removal. A non-200 status, a null body or a nonzero code is
     * logged as an error, and code 0 as success.
     */
    static class RemoveChannelIdCallback implements Callback<ResponseBean> {

        @Override
        public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
            if (response.code() != HttpURLConnection.HTTP_OK) {
                LogUtil.logError("TokenRefresher",
                        "removeChannelId response code = " + response.code());
                return;
            }
            final ResponseBean synData = response.body();
            if (synData == null || synData.getCode() != 0) {
                LogUtil.logError("TokenRefresher", "removeChannelId failed "
                        + (synData == null ? "response bean is null" : synData.getMsg()));
            } else {
                LogUtil.logDebug("TokenRefresher", "removeChannelId success");
            }
        }

        @Override
        public void onFailure(Call<ResponseBean> call, Throwable t) {
            t.printStackTrace();
            LogUtil.logError("TokenRefresher", "network failed");
        }
    }
}
