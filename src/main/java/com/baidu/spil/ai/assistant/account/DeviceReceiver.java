/*
 * Reacts to two broadcast actions that keep the stored speaker binding current. The refresh action
 * repeats the bind lookup through fetchBindDevice and postSpeaker, storing the first bound
 * speaker's ids and device info in AccountManager. When no speaker is bound, it opens
 * NetworkProxyActivity instead. The networking-success action takes a SpeakerResult directly from
 * the intent and stores it. Outcomes are only logged or shown as a toast, and both actions write
 * the shared Constants.debugEnabled flag.
 */
package com.baidu.spil.ai.assistant.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.phone.PhoneUtils;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.network.Constants;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.BindDeviceBean;
import com.baidu.spil.sdk.httplibrary.bean.DeviceInfoBean;
import com.baidu.spil.sdk.httplibrary.bean.SpeakerBean;
import com.baidu.spil.sdk.network.bean.SpeakerResult;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceReceiver extends BroadcastReceiver {

    /**
     * Each receiver instance owns its own Retrofit wrapper and Gson, which the nested callbacks
     * share.
     */
    private CoreRetrofitCall retrofitCall =
            new CoreRetrofitCall(HeaderInterceptor.getInstance());
    private Gson gson = new Gson();

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtil.logDebug("DeviceReceiver", "onReceive");
        // A null intent is ignored, and any action other than the two below does nothing.
        if (intent != null) {
            if ("ccom.baidu.spil.ai.assistant.refresh".equals(intent.getAction())) {
                // The request is enqueued and onReceive returns at once, so the callbacks below
                // run after the broadcast has been handled.
                retrofitCall.fetchBindDevice().enqueue(new Callback<BindDeviceBean>() {

                    @Override
                    public void onResponse(Call<BindDeviceBean> call, Response<BindDeviceBean> response) {
                        LogUtil.logDebug("DeviceReceiver", "onReceive onResponse");
                        // A non-200 response, a null body or a null data block is only logged, and
                        // no stored state changes in those cases.
                        if (response.code() == HttpURLConnection.HTTP_OK) {
                            final BindDeviceBean bindDeviceBean = response.body();
                            if (bindDeviceBean == null) {
                                LogUtil.logDebug("DeviceReceiver", "bindDeviceBean is null");
                                return;
                            }
                            BindDeviceBean.Data data = bindDeviceBean.getData();
                            if (data != null) {
                                List<BindDeviceBean.Speaker> deviceBeans = data.getSpeaker();
                                // With no bound speaker, debugEnabled is set to true before
                                // NetworkProxyActivity opens. FLAG_ACTIVITY_NEW_TASK is required
                                // because the receiver's context is not an activity.
                                if (deviceBeans == null || deviceBeans.size() == 0) {
                                    Constants.debugEnabled = true;
                                    Intent intent = new Intent(context, NetworkProxyActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    return;
                                }
                                // As in DeviceBindUtil, only the first speaker is used, and its
                                // ids are stored before its device info is requested.
                                AccountManager.getInstance().setDeviceId(deviceBeans.get(0).getDeviceId());
                                AccountManager.getInstance().setSpeakerId(deviceBeans.get(0).getSpeakerId());
                                SpeakerBean speakerBean = new SpeakerBean(deviceBeans.get(0).getSpeakerId(),
                                        deviceBeans.get(0).getDeviceId());
                                retrofitCall.postSpeaker(speakerBean).enqueue(new Callback<DeviceInfoBean>() {
                                    @Override
                                    public void onResponse(Call<DeviceInfoBean> call, Response<DeviceInfoBean> response) {
                                        final DeviceInfoBean deviceInfoBean = response.body();
                                        // Device info is stored only when the body has code 0 and
                                        // non-null data; otherwise the response is dropped without
                                        // a log or toast.
                                        if (deviceInfoBean != null && deviceInfoBean.getCode() == 0 && deviceInfoBean.getData() != null) {
                                            LogUtil.logDebug("DeviceReceiver", deviceInfoBean.getData().toString());
                                            // Converts the speaker into SpeakerResult through a
                                            // JSON round trip, matching fields by name.
                                            SpeakerResult speakerResult = gson.fromJson(gson.toJson(deviceInfoBean.getData().getSpeaker()), SpeakerResult.class);
                                            LogUtil.logDebug("DeviceReceiver", "===" + gson.toJson(speakerResult));
                                            AccountManager.getInstance().setDeviceInfo(speakerResult);
                                            PhoneAccount.getInstance().resetPhoneAccountInfo();
                                            // The bind check runs asynchronously, and the SDK
                                            // account is updated only when it reports bound.
                                            ASApplication.getInstance().checkBind(new PhoneAccount.ICheckBindResult() {
                                                @Override
                                                public void isBind(boolean isBind) {
                                                    LogUtil.logError("DeviceReceiver", "isBind " + isBind);
                                                    if (isBind) {
                                                        PhoneUtils.sdkUpdateAccount();
                                                    }
                                                }
                                            });
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<DeviceInfoBean> call, Throwable t) {
                                        // Only a failure of this second request shows a
                                        // network-error toast; a failure of the first request is
                                        // only printed.
                                        ToastUtil.showNetworkError();
                                    }
                                });
                            } else {
                                LogUtil.logDebug("DeviceReceiver", "bindDeviceBean respCode = " + bindDeviceBean.getCode());
                            }
                            return;
                        } else {
                            LogUtil.logDebug("DeviceReceiver", "response code = " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<BindDeviceBean> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            } else if ("networking_action_success".equals(intent.getAction())) {
                LogUtil.logDebug("DeviceReceiver", "onReceive NETWORKING_ACTION_SUCC");
                // The SpeakerResult arrives as a Parcelable under the "device_id" key.
                // debugEnabled is cleared whether or not that extra is present.
                SpeakerResult speakerResult = intent.getParcelableExtra("device_id");
                Constants.debugEnabled = false;
                if (speakerResult != null) {
                    LogUtil.logError("DeviceReceiver", speakerResult.getDeviceId());
                    AccountManager.getInstance().setDeviceInfo(speakerResult);
                    LogUtil.logError("DeviceReceiver", "pair app   deal phone model ");
                    // Tells the UI to refresh the Wi-Fi name once the new device info is stored.
                    UIUtil.sendUiEvent("ui_refresh_wifi_name", "");
                } else {
                    LogUtil.logError("DeviceReceiver", "speakerResult = null");
                }
                LogUtil.logDebug("DeviceReceiver", "checkBinding network success");
            }
        }

    }

}
