/*
 * Callback for TV link status replies; TvLinkController calls onStatus with each "Status" payload
 * it parses.
 */
package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.protocol.dlp.bean.tvlink.TvLinkStatusPayload;

@NotProguard
public interface TvLinkObserver extends DCSDataObserver<String> {

    void onStatus(TvLinkStatusPayload status);
}
