/*
 * Records every HTTP exchange that passes through it into a cache keyed by the request body.
 * intercept first lets the call proceed. It then builds the key from the POST body text; other
 * methods get an empty key. Finally it reads the full response body as text and stores that text
 * under the key with OkhttpCacheUtils. The response goes back to the chain still readable, because
 * only a clone of its buffered body is consumed.
 */
package com.baidu.spil.ai.assistant.player;

import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.OkhttpCacheUtils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public class CacheInterceptor implements Interceptor {

    private static final String TAG = CacheInterceptor.class.getSimpleName();


    private OkhttpCacheUtils cacheUtils = OkhttpCacheUtils.getInstance();

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response proceed = chain.proceed(request);
        request.url().toString();
        RequestBody requestBody = request.body();
        // UTF-8 is the default. For POST it is replaced by the body's declared charset, and it is
        // also the response charset when the response has no content type.
        Charset requestCharset = Charset.forName("UTF-8");
        StringBuilder key = new StringBuilder();

        if (request.method().equals("POST")) {
            MediaType mediaType = requestBody.contentType();
            if (mediaType != null) {
                requestCharset = mediaType.charset(Charset.forName("UTF-8"));
            }
            Buffer requestBuffer = new Buffer();
            try {
                // If writing fails the exception is only printed, and the key becomes whatever
                // text reached the buffer.
                requestBody.writeTo(requestBuffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
            key.append(requestBuffer.readString(requestCharset));
            requestBuffer.close();
        }
        LogUtil.logDebug(TAG, "EnhancedCacheInterceptor -> key:" + key.toString());
        ResponseBody responseBody = proceed.body();
        MediaType contentType = responseBody.contentType();
        BufferedSource source = responseBody.source();
        source.request(Long.MAX_VALUE); // Buffer the entire body.
        Buffer buffer = source.buffer();
        Charset responseCharset;
        if (contentType != null) {
            responseCharset = contentType.charset(Charset.forName("UTF-8"));
        } else {
            responseCharset = requestCharset;
        }

        String keyStr = key.toString();
        // Reading a clone leaves the original buffer intact for whoever consumes the returned
        // response.
        String json = buffer.clone().readString(responseCharset);
        cacheUtils.putValue(keyStr, json);
        LogUtil.logDebug(TAG, "put cache-> key:" + keyStr + "-> json:" + json);
        return proceed;
    }
}
