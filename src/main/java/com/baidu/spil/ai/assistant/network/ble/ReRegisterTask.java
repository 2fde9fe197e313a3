/*
 * Re-registers the device with the server on a background thread when NetworkManager reports that
 * this is needed. run posts the device info as JSON; handleRegisterResponse then parses the
 * speaker id, marks access as used, may refresh the access token, stores the device info and posts
 * it again with the speaker id. A failed first request sets the re-register flag so a later run
 * retries, and any reply to the second request clears it. The optional listener learns the outcome
 * through notifyResult.
 */
package com.baidu.spil.ai.assistant.network.ble;

import android.content.Context;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.account.AccessTokenFetcher;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.httplibrary.IHeaderInterceptor;
import com.baidu.spil.sdk.httplibrary.bean.DeviceInfoBean;
import com.baidu.spil.sdk.httplibrary.bean.SpeakerBean;
import com.baidu.spil.sdk.httplibrary.util.LogUtil;
import com.baidu.spil.sdk.network.bean.SpeakerResult;
import com.baidu.spil.sdk.network.http.bean.SpeakerInfoBean;
import com.baidu.spil.sdk.network.utils.NetworkManager;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReRegisterTask extends Thread {
    /**
     * Uses the application context, so the task holds no reference to an activity.
     */
    private Context context = ASApplication.getAppContext();
    private Gson gson = new Gson();
    private CoreRetrofitCall retrofitCall;
    private OnRegisterResultListener resultListener;

    @Override
    public void run() {
        // Exits without sending anything unless a re-register is pending.
        if (!NetworkManager.getInstance(context).isNeedReRegister()) {
            LogUtil.debug("ReRegisterTask", "getNeedReRegister false");
            return;
        }
        // The device info read here is serialized by Gson as the registration body; a null result
        // serializes as the JSON text null.
        final SpeakerResult result =
                NetworkManager.getInstance(context).getDeviceInfo();
        // Stored in the field, which the follow-up postSpeaker call in
        // handleRegisterResponse uses.
        retrofitCall = new CoreRetrofitCall(new IHeaderInterceptor() {

            @Override
            public Headers getHeaders() {
                return HeaderInterceptor.getInstance().getHeaders();
            }
        });

        // Logs only whether a token exists, never its value.
        LogUtil.error(getClass().getSimpleName(), "token is "
                + (AccountManager.getInstance().getAccessToken2() == null ? "null" : "set"));
        // enqueue returns at once, so the thread ends before the reply arrives and the callbacks
        // run later on Retrofit's callback executor.
        retrofitCall.postRequest(gson.toJson(result))
                .enqueue(new Callback<ResponseBody>() {

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        handleRegisterResponse(response);
                        LogUtil.debug("ReRegisterTask", "register onSuccess");
                        LogUtil.error("ReRegisterTask", "mRegisterRunnable response code = " + response.code());
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        t.printStackTrace();
                        LogUtil.debug("ReRegisterTask", "register onFailure");
                        // A failed registration request sets the flag so that the next run tries
                        // again.
                        NetworkManager.getInstance(context).setNeedReRegister(true);
                    }
                });
    }

    /**
     * A body with code 0 leads on to the follow-up speaker post; whatever the code, a received
     * body reaches the listener through the finally block.
     */
    private void handleRegisterResponse(Response<ResponseBody> response) {
        ResponseBody responseBody = response.body();
        if (responseBody != null) {
            String speakerId = null;
            try {
                // string() consumes the body stream once and can throw IOException, which is
                // caught below.
                String body = responseBody.string();
                LogUtil.error("ReRegisterTask", "handleRegisterResponse is " + body);
                SpeakerInfoBean speakerInfoBean = gson.fromJson(
                        body, SpeakerInfoBean.class);
                // Code 0 means success, and data must then be a JSON object holding speaker_id.
                if (speakerInfoBean != null && speakerInfoBean.getCode() == 0) {
                    speakerId = speakerInfoBean.getData()
                            .getAsJsonObject().get("speaker_id").getAsString();
                    AccountManager.getInstance().setAccessUsed(true);
                    // A token refresh starts only when a token bean is already stored, using the
                    // saved BDUSS from AccountManager.
                    if (AccountManager.getInstance().getAccessTokenBean() != null) {
                        AccessTokenFetcher.getInstance().fetchAccessToken(AccountManager.getInstance().getBduss(), null);
                    }
                    final SpeakerResult result =
                            NetworkManager.getInstance(context).getDeviceInfo();
                    // With no device info the follow-up request is skipped, but the listener is
                    // still called.
                    if (result != null) {
                        com.baidu.spil.ai.assistant.util.LogUtil.logDebug("ReRegisterTask", result.getDeviceId());
                        AccountManager.getInstance().setDeviceInfo(result);
                        // The speaker id sent here comes from AccountManager, not from the
                        // speakerId parsed above.
                        SpeakerBean speakerBean = new SpeakerBean(AccountManager.getInstance().getSpeakerId(), result.getDeviceId());
                        // Uses the field retrofitCall assigned in run.
                        retrofitCall.postSpeaker(speakerBean).enqueue(new Callback<DeviceInfoBean>() {
                            @Override
                            public void onResponse(Call<DeviceInfoBean> call, Response<DeviceInfoBean> response) {
                                DeviceInfoBean infoBean = response.body();
                                // Any reply clears the flag, including one whose body fails the
                                // checks below.
                                NetworkManager.getInstance(context).setNeedReRegister(false);
                                // Only code 0 with data present posts the UI events that refresh
                                // the Wi-Fi name and the device name.
                                if (infoBean != null && infoBean.getCode() == 0 && infoBean.getData() != null) {
                                    com.baidu.spil.ai.assistant.util.LogUtil.logDebug("ReRegisterTask",
                                            infoBean.getData().toString());
                                    // The speaker part is turned into a SpeakerResult by a JSON
                                    // round trip and is only logged.
                                    SpeakerResult speakerResult = gson.fromJson(gson.toJson(infoBean.getData().getSpeaker()), SpeakerResult.class);
                                    com.baidu.spil.ai.assistant.util.LogUtil.logDebug("ReRegisterTask",
                                            "===" + gson.toJson(speakerResult));

                                    UIUtil.postUiEvent("ui_refresh_wifi_name", "");
                                    UIUtil.postUiEvent("ui_refresh_name", "");
                                } else {
                                    com.baidu.spil.ai.assistant.util.LogUtil.logError("ReRegisterTask",
                                            "getDeviceInfo body is null");
                                }
                            }

                            @Override
                            public void onFailure(Call<DeviceInfoBean> call, Throwable t) {
                                t.printStackTrace();
                                com.baidu.spil.ai.assistant.util.LogUtil.logError("ReRegisterTask",
                                        "getDeviceInfo error");
                            }
                        });
                    }
                } else {
                    speakerId = null;
                    StringBuilder sb = new StringBuilder();
                    sb.append("Http Parameter Error.");
                    sb.append(speakerInfoBean == null ? "response is null" : speakerInfoBean.getMsg());
                }
            } catch (IOException e) {
                // On a read error speakerId stays null, and the finally block still reports
                // success as true.
                e.printStackTrace();
            } finally {
                // The listener is told in every case once a body was received
                notifyResult(true, speakerId);
            }
        } else {
            // No body, for example after an HTTP error status, reports failure with no id.
            notifyResult(false, null);
        }
    }

    /**
     * Does nothing when no listener is set.
     */
    private void notifyResult(boolean success, String speakerId) {
        if (resultListener != null) {
            resultListener.onResult(success, speakerId);
        }
    }

    /**
     * success is true whenever the first reply had a body; speakerId is null unless that reply had
     * code 0.
     */
    public interface OnRegisterResultListener {
        void onResult(boolean success, String speakerId);
    }
}
