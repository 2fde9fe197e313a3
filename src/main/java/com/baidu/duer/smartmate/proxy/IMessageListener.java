package com.baidu.duer.smartmate.proxy;

/**
 * Receives each message a device sends, as JSON text.
 */
public interface IMessageListener {
    void onMessageReceived(String msg);
}
