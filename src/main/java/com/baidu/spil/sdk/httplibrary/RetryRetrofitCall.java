/*
 * Builds on CoreRetrofitCall. It supplies createHttpClient with an interceptor that repeats a
 * request after an IOException, and adds an uploadChannelId call that uses the base class's
 * service and JSON body builder.
 */
package com.baidu.spil.sdk.httplibrary;

import com.baidu.spil.sdk.httplibrary.bean.ResponseBean;

import java.io.IOException;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import retrofit2.Call;

/**
 * CoreRetrofitCall whose requests are tried again, up to MAX_TRIES times in all, when the
 * connection fails.
 */
public class RetryRetrofitCall extends CoreRetrofitCall {
    /**
     * Total attempts, including the first: 3 means one call plus up to two retries. This must stay
     * at least 1; with 0 the loop never runs and last stays null.
     */
    private static final int MAX_TRIES = 3;

    public RetryRetrofitCall(IHeaderInterceptor headerInterceptor) {
        super(headerInterceptor);
    }

    /**
     * Body is the JSON {"channelid": id}.
     */
    public Call<ResponseBean> uploadChannelId(String json) {
        return service.uploadChannelId(buildJsonBody(json));
    }

    @Override
    protected OkHttpClient createHttpClient(Cache cache, Interceptor eventIceptor) {
        return super.createHttpClient(cache, new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Only IOExceptions are caught, so an HTTP error status returns a normal response
                // and is not retried. Any other exception ends the loop at once. After three
                // failed attempts, the last IOException is rethrown.
                IOException last = null;
                for (int i = 0; i < MAX_TRIES; i++) {
                    try {
                        return chain.proceed(chain.request());
                    } catch (IOException e) {
                        last = e;
                    }
                }
                throw last;
            }
        });
    }
}
