/*
 * Handles the Retrofit reply to a bound-device request. onResponse accepts a reply only when the
 * parsed body exists and its response code is the string "200"; it then logs the speaker count and
 * visits each speaker's device id. A reply with any other code is logged and dropped. onFailure
 * prints the throwable's stack trace and logs the failure, and neither path hands a result back to
 * a caller.
 */
package com.baidu.spil.ai.assistant.device;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.bean.BindDeviceBean;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class DeviceBindCallback implements Callback<BindDeviceBean> {
    @Override
    public void onResponse(@NonNull Call<BindDeviceBean> call, @NonNull Response<BindDeviceBean> response) {
        BindDeviceBean bean = response.body();
        // Retrofit leaves the body null for non-2xx responses, so those end here without any log.
        if (bean != null) {
            String respCode = bean.getRespCode();
            if (!TextUtils.isEmpty(respCode) && respCode.equals("200")){
                LogUtil.i(DeviceFragment.TAG, "getBindDevice success");
                List<BindDeviceBean.Speaker> speakerList = bean.getData().getSpeaker();
                if (speakerList!=null && speakerList.size()>0){
                    LogUtil.i(DeviceFragment.TAG, "speakerList count = " + speakerList.size());
                    for (BindDeviceBean.Speaker speaker : speakerList){
                        speaker.getDeviceId().trim();
                    }
                }
            } else {
                LogUtil.d(DeviceFragment.TAG, "respCode is empty or != 200");
            }
        }
    }

    @Override
    public void onFailure(@NonNull Call<BindDeviceBean> call, @NonNull Throwable t) {
        t.printStackTrace();
        LogUtil.d(DeviceFragment.TAG, "onFailure");
    }
}
