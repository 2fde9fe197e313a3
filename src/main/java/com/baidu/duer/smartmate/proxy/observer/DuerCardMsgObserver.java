/*
 * Callback receiving a batch of card push messages; ChatMessageManager queues each batch for
 * storage.
 */
package com.baidu.duer.smartmate.proxy.observer;

import com.baidu.duer.smartmate.protocol.dpp.bean.WsMessage;

import java.util.List;

public interface DuerCardMsgObserver {
    void onCardMessages(List<WsMessage> messages);
}
