/*
 * Posts the stored speaker and device ids to the server and reports through BindListener whether a
 * device-info body came back. Both ids are read from AccountManager, and the request runs
 * asynchronously via Retrofit's enqueue. The listener gets one call per request, from either
 * onResponse or onFailure.
 */
package com.baidu.spil.ai.assistant.network.ble;

import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.DeviceInfoBean;
import com.baidu.spil.sdk.httplibrary.bean.SpeakerBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetDeviceInfoUtil {

    public static void requestDeviceInfo(final BindListener listener) {
        CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
        String deviceId = AccountManager.getInstance().getDeviceId();
        String speakerId = AccountManager.getInstance().getSpeakerId();
        // Missing ids are sent as empty strings rather than null.
        deviceId = deviceId == null ? "" : deviceId;
        speakerId = speakerId == null ? "" : speakerId;
        LogUtil.logWarn("GetDeviceInfoUtil",
                "start request deviceId=" + deviceId + " speakerId=" + speakerId);
        retrofitCall.postSpeaker(new SpeakerBean(speakerId, deviceId))
                .enqueue(new Callback<DeviceInfoBean>() {
                    @Override
                    public void onResponse(
                            Call<DeviceInfoBean> call,
                            Response<DeviceInfoBean> response) {
                        DeviceInfoBean bean = response.body();
                        // Success means only that a body was parsed; its content is not checked,
                        // and a reply with no body, such as an HTTP error status, goes to onError.
                        if (bean != null) {
                            LogUtil.logWarn("GetDeviceInfoUtil", "body=" + bean.toString());
                            if (listener != null) {
                                listener.onResult(true);
                            }
                        } else {
                            LogUtil.logError("GetDeviceInfoUtil", "getDeviceInfo body is null");
                            if (listener != null) {
                                listener.onError("getDeviceInfo body is null");
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<DeviceInfoBean> call, Throwable t) {
                        // Network and conversion failures land here, and the message passed on is
                        // the throwable's, which can be null.
                        t.printStackTrace();
                        LogUtil.logError("GetDeviceInfoUtil", "getDeviceInfo error");
                        if (listener != null) {
                            listener.onError(t.getMessage());
                        }
                    }
                });
    }

    /**
     * A null listener is allowed; each request then just logs its outcome.
     */
    public interface BindListener {
        void onResult(boolean result);

        void onError(String msg);
    }
}
