package com.baidu.duer.net.request;

import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;

/**
 * One executable request: asynchronously with a callback, or synchronously.
 */
public interface RequestInter {
    void execute2(NetResultCallBack callback);

    SyncResponse executeSync();
}
