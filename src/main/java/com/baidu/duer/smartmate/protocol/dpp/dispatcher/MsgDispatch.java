/*
 * Declares the operations a WebSocket message dispatcher supplies: heartbeat interval, device
 * status, batched messages, mute state, sync status and data events.
 */
package com.baidu.duer.smartmate.protocol.dpp.dispatcher;

import com.baidu.duer.smartmate.protocol.dpp.bean.WsMessage;

import java.util.List;

public interface MsgDispatch {

    void setHeartbeatInterval(long interval);

    void handleDeviceStatus(WsMessage wsMessage);

    void dispatchMessages(List<WsMessage> messageList);

    void setMute2(boolean mute);

    void handleSyncStatus(WsMessage wsMessage);

    void handleDataChanged(WsMessage wsMessage);

    void handleDataReceived(WsMessage wsMessage);
}
