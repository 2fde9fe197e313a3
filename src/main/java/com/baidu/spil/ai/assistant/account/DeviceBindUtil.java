/*
 * Looks up which speaker the signed-in account is bound to and, when one exists, loads its details
 * into the account state. bindDevice chains two asynchronous Retrofit calls. fetchBindDevice lists
 * the bound speakers, then postSpeaker fetches the first speaker's device info. That info is
 * stored in AccountManager before a bind check runs through ASApplication. Each path through the
 * callbacks ends in one call to the caller's BindListener, either onResult or onError, and each
 * listener call is guarded so a null listener is allowed.
 */
package com.baidu.spil.ai.assistant.account;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.phone.PhoneUtils;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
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

/**
 * 绑定设备
 */
public class DeviceBindUtil {

    /**
     * Callback contract: onResult(false) means the account has no bound speaker, and
     * onResult(true) means the device info was stored. onError covers HTTP, body and network
     * failures; its message may be null when it comes from a Throwable.
     */
    public interface BindListener {

        /**
         * 绑定结果
         */
        void onResult(boolean isBinded);

        /**
         * 绑定失败
         */
        void onError(String msg);

    }

    /**
     * Returns at once and the result arrives later through the listener. A new CoreRetrofitCall is
     * built for each call, and that instance and the Gson are shared by both nested callbacks.
     */
    public static void bindDevice(final BindListener listener) {
        final CoreRetrofitCall retrofitCall =
                new CoreRetrofitCall(HeaderInterceptor.getInstance());
        final Gson gson = new Gson();
        retrofitCall.fetchBindDevice().enqueue(new Callback<BindDeviceBean>() {

            @Override
            public void onResponse(Call<BindDeviceBean> call, Response<BindDeviceBean> response) {
                LogUtil.logDebug("DeviceBindUtil", "onReceive onResponse");
                // Only HTTP 200 is parsed; any other status, such as 500, ends in onError with
                // "response code = 500".
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    final BindDeviceBean bindDeviceBean = response.body();
                    if (bindDeviceBean == null) {
                        if (listener != null) {
                            listener.onError("bindDeviceBean is null");
                        }
                        LogUtil.logDebug("DeviceBindUtil", "bindDeviceBean is null ");
                        return;
                    }
                    // A null data block is treated as an error and reported with the body's code
                    // in the else branch below.
                    BindDeviceBean.Data data = bindDeviceBean.getData();
                    if (data != null) {
                        List<BindDeviceBean.Speaker> deviceBeans = data.getSpeaker();
                        // A missing or empty speaker list means nothing is bound yet, which is
                        // reported as a normal result rather than an error.
                        if (deviceBeans == null || deviceBeans.size() == 0) {
                            if (listener != null) {
                                listener.onResult(false);
                            }
                            return;
                        }
                        // Only the first speaker in the list is used and any others are ignored.
                        // Its ids are stored before the second request, so AccountManager already
                        // holds them while postSpeaker runs.
                        AccountManager.getInstance().setDeviceId(deviceBeans.get(0).getDeviceId());
                        AccountManager.getInstance().setSpeakerId(deviceBeans.get(0).getSpeakerId());
                        SpeakerBean speakerBean = new SpeakerBean(deviceBeans.get(0).getSpeakerId(),
                                deviceBeans.get(0).getDeviceId());
                        retrofitCall.postSpeaker(speakerBean).enqueue(new Callback<DeviceInfoBean>() {
                            @Override
                            public void onResponse(Call<DeviceInfoBean> call, Response<DeviceInfoBean> response) {
                                final DeviceInfoBean deviceInfoBean = response.body();
                                // Success needs a body, a code of 0 and non-null data. Any other
                                // case, including a response with no body, goes to onError.
                                if (deviceInfoBean != null && deviceInfoBean.getCode() == 0 && deviceInfoBean.getData() != null) {
                                    LogUtil.logDebug("DeviceBindUtil", deviceInfoBean.getData().toString());
                                    // Converts the speaker into SpeakerResult by serializing it to
                                    // JSON and parsing it back, so fields are matched by their
                                    // JSON names between the two types.
                                    SpeakerResult speakerResult = gson.fromJson(gson.toJson(deviceInfoBean.getData().getSpeaker()), SpeakerResult.class);
                                    LogUtil.logDebug("DeviceBindUtil", "===" + gson.toJson(speakerResult));
                                    AccountManager.getInstance().setDeviceInfo(speakerResult);
                                    PhoneAccount.getInstance().resetPhoneAccountInfo();
                                    // The bind check is asynchronous and its outcome only decides
                                    // whether sdkUpdateAccount runs; onResult(true) below is sent
                                    // without waiting for it.
                                    ASApplication.getInstance().checkBind(new PhoneAccount.ICheckBindResult() {
                                        @Override
                                        public void isBind(boolean isBind) {
                                            LogUtil.logError("DeviceBindUtil", "isBind " + isBind);
                                            if (isBind) {
                                                PhoneUtils.sdkUpdateAccount();
                                            }
                                        }
                                    });
                                    if (listener != null) {
                                        listener.onResult(true);
                                    }
                                } else {
                                    LogUtil.logError("DeviceBindUtil", "getDeviceInfo body is null");
                                    if (listener != null) {
                                        listener.onError("getDeviceInfo body is null");
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<DeviceInfoBean> call, Throwable t) {
                                // A network or conversion failure of the second request is passed
                                // on with the Throwable's message.
                                t.printStackTrace();
                                LogUtil.logError("DeviceBindUtil", "getDeviceInfo error");
                                if (listener != null) {
                                    listener.onError(t.getMessage());
                                }
                            }
                        });
                    } else {
                        if (listener != null) {
                            listener.onError("bindDeviceBea code = " + bindDeviceBean.getCode());
                        }
                        LogUtil.logError("DeviceBindUtil", "bindDeviceBean code = " + bindDeviceBean.getCode());
                    }
                } else {
                    if (listener != null) {
                        listener.onError("response code = " + response.code());
                    }
                    LogUtil.logDebug("DeviceBindUtil", "response code = " + response.code());
                }
            }

            @Override
            public void onFailure(Call<BindDeviceBean> call, Throwable t) {
                t.printStackTrace();
                if (listener != null) {
                    listener.onError(t.getMessage());
                }
            }
        });
    }
}
