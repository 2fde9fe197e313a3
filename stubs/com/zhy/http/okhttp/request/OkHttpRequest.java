// Stand-in for okhttputils 2.x (not served): a built request plus the key the SDK caches it under.
package com.zhy.http.okhttp.request;

import java.util.Map;

import okhttp3.Request;

public class OkHttpRequest {
    private final Request request;
    private final String cacheTag;

    public OkHttpRequest(Request.Builder builder, Map<String, String> headers, String cacheTag) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.entrySet()) {
                builder.header(e.getKey(), e.getValue());
            }
        }
        this.request = builder.build();
        this.cacheTag = cacheTag;
    }

    public Request getRequest() {
        return request;
    }

    /** The request's url with its parameters (and body for string posts): one key per request. */
    public String getCacheTag() {
        return cacheTag;
    }

    @Override
    public String toString() {
        return request.toString();
    }
}
