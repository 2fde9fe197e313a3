/*
 * Builds the GET RequestCall from the builder's URL, tag, params and headers, then applies its
 * per-call connect, read and write timeouts; NetTool.cancel finds the call by this tag.
 */
package com.baidu.duer.net.request;

import com.baidu.duer.net.builder.NetBuilder;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;

/**
 *GET请求
 */
public class NetRequestGet extends NetRequest {

    public NetRequestGet(NetBuilder builder) {
        super(builder);
    }

    /**
     * 构造get mRequestCall
     */
    @Override
    protected RequestCall buildRequestCall(){
         return OkHttpUtils.get()
                .url(builder.getUrl())
                .tag(builder.getTag())
                .params(builder.getParams())
                .headers(builder.getHeaders())
                .build()
                .connTimeOut(builder.getConnTimeout())
                .readTimeOut(builder.getReadTimeout())
                .writeTimeOut(builder.getWriteTimeout());
    }

}
