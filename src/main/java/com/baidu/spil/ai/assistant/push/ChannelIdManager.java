/*
 * Holds the push channel id and uploads it to the server until a stored flag records success.
 * onBind supplies the id through setChannelId, and uploadChannelId sends it over a
 * RetryRetrofitCall when a user is logged in. A successful response writes a true flag to the
 * "channelid" preferences, so later calls skip the upload. clearUploadedFlag resets that flag so
 * the next upload call sends again, and isUploadNeeded reports its inverse.
 */
package com.baidu.spil.ai.assistant.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.RetryRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.ResponseBean;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelIdManager {

    public interface ChannelIdListener {
        void onUploaded();
    }

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private volatile static ChannelIdManager instance;
    /**
     * Starts as the empty string and is kept only in memory, so after a restart uploads are
     * skipped until a bind sets it again.
     */
    private String channelId;
    /**
     * Set before the request is enqueued and cleared in both callbacks, so calls made while a
     * request is pending return at once.
     */
    private volatile boolean uploading;
    private SharedPreferences preferences;
    private RetryRetrofitCall retrofitCall;

    public static ChannelIdManager getInstance() {
        if (instance == null) {
            synchronized (ChannelIdManager.class) {
                if (instance == null) {
                    instance = new ChannelIdManager();
                }
            }
        }
        return instance;
    }

    private ChannelIdManager() {
        channelId = "";
        uploading = false;
        // The preferences file and the flag key inside it are both named channelid.
        preferences = ASApplication.getAppContext().getSharedPreferences("channelid", Context.MODE_PRIVATE);
        retrofitCall = new RetryRetrofitCall(HeaderInterceptor.getInstance());
    }

    public void uploadChannelId(final ChannelIdListener listener) {
        if (TextUtils.isEmpty(channelId)) {
            LogUtil.logError("ChannelIdManager", "channelId is empty");
            return;
        }
        boolean uploaded = preferences.getBoolean("channelid", false);
        // Returns silently when an upload is pending, when the flag says an upload already
        // succeeded, or when no user is logged in; the listener is not called in these cases.
        if (uploading || uploaded || !AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (AccountManager.getInstance().isLoggedIn()) {
            uploading = true;
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("channelid", channelId);
            retrofitCall.uploadChannelId(jsonObject.toString()).enqueue(new Callback<ResponseBean>() {
                @Override
                public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                    // Success needs both HTTP 200 and a body code of 0. Only then is the listener
                    // notified and the flag persisted, so any other outcome leaves the flag false
                    // and a later call tries again.
                    if (response.code() == 200) {
                        ResponseBean responseBean = response.body();
                        if (responseBean != null && responseBean.getCode() == 0) {
                            if (listener != null) {
                                listener.onUploaded();
                            }
                            LogUtil.logDebug("ChannelIdManager", "uploadChannelid response code = " + responseBean
                                    .getCode() + ", msg = " + responseBean.getMsg());
                            preferences.edit().putBoolean("channelid", true).apply();
                        } else if (responseBean == null) {
                            LogUtil.logError("ChannelIdManager", "responseBean is null");
                        } else {
                            LogUtil.logError("ChannelIdManager", "responsebean code = " + responseBean.getCode());
                        }
                    } else {
                        LogUtil.logError("ChannelIdManager", "uploadChannelid response code = " + response.code());
                    }
                    // Cleared whatever the outcome, so the next call can try again.
                    uploading = false;
                }

                @Override
                public void onFailure(Call<ResponseBean> call, Throwable t) {
                    t.printStackTrace();
                    LogUtil.logError("ChannelIdManager", ASApplication.getInstance().getString(R.string
                            .upload_channelid_network_failed));
                    uploading = false;
                }
            });
        } else {
            LogUtil.logDebug("ChannelIdManager", "isLogin = " + AccountManager.getInstance()
                    .isLoggedIn());
        }
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void clearUploadedFlag() {
        preferences.edit().putBoolean("channelid", false).apply();
    }

    public String getChannelId() {
        return this.channelId;
    }

    public boolean isUploadNeeded() {
        boolean uploaded = preferences.getBoolean("channelid", false);
        return !uploaded;
    }

}
