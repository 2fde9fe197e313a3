package com.baidu.duer.smartmate.proxy.inter;

import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;

/**
 * Told how sending one message ended; message is the message that was sent.
 */
@NotProguard
public interface ISendMessageHandler {
    void onStatus(SendMessageStatus status, String message);
}
