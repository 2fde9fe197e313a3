package com.baidu.duer.smartmate.proxy.controller;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;

/**
 * Receives the device's answers to verify and pair requests (dlp.authentication).
 */
@NotProguard
public interface AuthenticationObserver extends DCSDataObserver<AuthenticationMessage> {
    void onDeviceCodePairReturn(DeviceCodePairReturnPayload payload);
}
