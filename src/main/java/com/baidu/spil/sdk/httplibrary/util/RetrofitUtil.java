/*
 * Adds an OkHttp logging interceptor to a caller's client builder and returns that same builder
 * for chaining.
 */
package com.baidu.spil.sdk.httplibrary.util;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

public class RetrofitUtil {
    private static final String tag = RetrofitUtil.class.getSimpleName();
    public static OkHttpClient.Builder addHttpLogging(OkHttpClient.Builder client) {
        // With level NONE the interceptor logs nothing, so its LogUtil.debug output appears only
        // if this level is raised.
        HttpLoggingInterceptor.Level loggingLevel = HttpLoggingInterceptor.Level.NONE;
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        LogUtil.debug(tag, "OkHttp ==== Message: " + message);
                    }
                });
        loggingInterceptor.setLevel(loggingLevel);
        client.addInterceptor(loggingInterceptor);
        return client;
    }
}
