/*
 * Builds a client for longer-running calls on top of CoreRetrofitCall by assembling its own OkHttp
 * stack with a 20 second read timeout. It also adds an interceptor that can send every request to
 * one fixed address. setUrl stores that address in a field the interceptor reads as each request
 * runs, and leaving it null keeps each service path.
 */
package com.baidu.spil.sdk.httplibrary;

import com.baidu.spil.sdk.httplibrary.util.RetrofitUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

public class LongRetrofitCall  extends CoreRetrofitCall {
    private String url;

    public LongRetrofitCall(IHeaderInterceptor headerInterceptor) {
        super(headerInterceptor);
    }

    /**
     * Wraps mediaInfo as the string value of a params field, giving {"params":"..."}, and builds
     * the inherited service's audioStatus/get call. If the JSON put throws, the stack trace is
     * printed and null is returned, so callers must check the result before executing it.
     */
    public Call<ResponseBody> requestAudioStatus(String mediaInfo) {
        JSONObject postJson = new JSONObject();
        Call<ResponseBody> tempCall = null;
        try {
            postJson.put("params", mediaInfo);
            RequestBody body = buildJsonBody(postJson.toString());
            tempCall = service.getAudioStatus(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return tempCall;
    }

    @Override
    protected OkHttpClient createHttpClient(Cache cache, Interceptor cacheInterceptor) {
        // Builder steps apply innermost first: header setup, then timeouts, then the URL override,
        // then RetrofitUtil logging, before build.
        return RetrofitUtil.addHttpLogging(
                addUrlOverrideInterceptor(
                        applyTimeouts(
                                addHeaderInterceptor(new OkHttpClient.Builder()))))
                .build();
    }

    @Override
    protected OkHttpClient.Builder applyTimeouts(OkHttpClient.Builder builder) {
        // Connect and write are capped at 5 seconds, while reads may take up to 20.
        builder.connectTimeout(5, TimeUnit.SECONDS);
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.writeTimeout(5, TimeUnit.SECONDS);
        return builder;
    }

    public void setUrl(String urlParam) {
        this.url = urlParam;
    }

    // 设置了url时替换请求地址
    private OkHttpClient.Builder addUrlOverrideInterceptor(OkHttpClient.Builder builder) {
        return builder.addInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request originRequest = chain.request();
                        // When set, url replaces the whole request URL, path and query included,
                        // so every call of the service goes to that one address.
                        Request request = (url == null)
                                ? originRequest.newBuilder().build()
                                : originRequest.newBuilder().url(url).build();

                        return chain.proceed(request);
                    }
                }
        );
    }
}
