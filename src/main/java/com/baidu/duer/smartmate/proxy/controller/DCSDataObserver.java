package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * Receives the messages of one kind that a device sends; name is the message name.
 */
@NotProguard
public interface DCSDataObserver<T> {
    void onDataChanaged(String name, T data);
}
