/*
 * Creates its own Retrofit client for the user-info endpoint, apart from the other clients in this
 * package, with a Gson converter and a base URL passed through EnvUtil.resolveUrl. getUserInfo
 * turns a BDUSS value into a Cookie header and fixes operation_system to android.
 */
package com.baidu.spil.sdk.httplibrary;

import com.baidu.spil.sdk.httplibrary.util.EnvUtil;
import com.baidu.spil.sdk.httplibrary.util.LogUtil;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UserRetrofitCall {
    private UserApi userApi;

    public UserRetrofitCall() {
        OkHttpClient okHttpClient = addLoggingInterceptor(new OkHttpClient.Builder()).build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(EnvUtil.resolveUrl("https://user-service.example/"))
                .build();
        userApi = retrofit.create(UserApi.class);
    }

    public Call<ResponseBody> getUserInfo(String bduss, String appVersion) {
        // A null bduss becomes the literal text BDUSS=null, because Java string concatenation
        // prints null.
        String cookie = "BDUSS=" + bduss;
        Call<ResponseBody> call = userApi.getUserInfo(cookie, appVersion, "android");
        return call;
    }

    private OkHttpClient.Builder addLoggingInterceptor(OkHttpClient.Builder builder) {
        // At NONE the interceptor logs nothing, and raising the level sends each line to
        // LogUtil.debug after the OkHttp marker.
        HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.NONE;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        String tag = "UserRetrofitCall";
                        String logMessage = "OkHttp ==== Message: ";
                        LogUtil.debug(tag, logMessage + message);
                    }
                });
        interceptor.setLevel(logLevel);
        builder.addInterceptor(interceptor);
        return builder;
    }
}
