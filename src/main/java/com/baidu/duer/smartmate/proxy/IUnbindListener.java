/*
 * Callbacks reporting a device unbind's success, or failure with code and message.
 */
package com.baidu.duer.smartmate.proxy;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * SDK解绑设备监听
 */

@NotProguard
public interface IUnbindListener {

    void onSuccess();

    void onFail(int errorCode, String errorString);

}
