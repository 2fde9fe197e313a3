package com.baidu.spil.ai.assistant.account;

import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.bean.ResponseBean;

import java.net.HttpURLConnection;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class TokenRefresher$2 implements Callback<ResponseBean> {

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
