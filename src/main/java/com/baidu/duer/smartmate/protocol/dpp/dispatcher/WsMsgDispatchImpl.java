/*
 * Implements MsgDispatch by forwarding each kind of WebSocket message to DuerObserverManager. For
 * sync status and mute, it also updates the DeviceMessage cached in DuerApp. handleDeviceStatus is
 * the only handler that changes connection state, and it aligns the audio player's timing with the
 * message timestamp before observers see the status. The class holds no state of its own.
 */
package com.baidu.duer.smartmate.protocol.dpp.dispatcher;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.protocol.dpp.bean.BindDeviceInfo;
import com.baidu.duer.smartmate.protocol.dpp.bean.DeviceInfo;
import com.baidu.duer.smartmate.protocol.dpp.bean.DeviceStatus;
import com.baidu.duer.smartmate.protocol.dpp.bean.SyncStatusMsg;
import com.baidu.duer.smartmate.protocol.dpp.bean.WsMessage;
import com.baidu.duer.smartmate.proxy.bean.DeviceMessage;
import com.baidu.duer.smartmate.proxy.observer.DuerObserverManager;
import com.baidu.duer.smartmate.proxy.observer.NotifyState;
import com.lorvara.ford.WebSocketManager;

import java.util.List;

public class WsMsgDispatchImpl implements MsgDispatch {
    @Override
    public void setHeartbeatInterval(long heartbeatInterval) {
        // The interval is passed unchanged to WebSocketManager's syncMsgId.
        WebSocketManager.getInstance().syncMsgId(heartbeatInterval);
    }

    @Override
    public void handleDeviceStatus(WsMessage wsMessage) {
        // Any status message counts as connected, even a null one. The online flag below may then
        // switch the state to offLine.
        DuerObserverManager.getInstance().notifyState(NotifyState.connected);
        if (wsMessage != null && wsMessage.getBindDevice() != null) {
            BindDeviceInfo bindDeviceInfo = wsMessage.getBindDevice();
            DeviceInfo deviceInfo = bindDeviceInfo.getStatus();
            if (deviceInfo != null) {
                boolean online = deviceInfo.getOnlineStatus() ;
                DuerObserverManager.getInstance().notifyState(online ? NotifyState.connected : NotifyState.offLine);
                if (deviceInfo.getDeviceStatus() != null) {
                    DeviceStatus.AudioPlayerBean audioPlayerBean = deviceInfo.getDeviceStatus().getAudioPlayer();
                    if (audioPlayerBean != null) {
                        // Called before onDeviceStatus, so observers receive the audio player with
                        // its revise time already saved from the status time and the message
                        // timestamp.
                        audioPlayerBean.saveReviseTime(deviceInfo.getDeviceStatusTime(), wsMessage.getTimestamp());
                    }
                }

                // Sent whenever DeviceInfo is present, even without a DeviceStatus. Alerts are
                // forwarded only when a DeviceStatus exists.
                DuerObserverManager.getInstance().onDeviceStatus(bindDeviceInfo);
                if(deviceInfo.getDeviceStatus()!=null) {
                    DuerObserverManager.getInstance().notifyAlertMessage(deviceInfo.getDeviceStatus().getAlerts());
                }
            }
        }
    }

    @Override
    public void handleSyncStatus(WsMessage wsMessage) {
        if (wsMessage != null && wsMessage.getSyncStatusMsg() != null) {
            SyncStatusMsg syncStatusMsg = wsMessage.getSyncStatusMsg();
            if (syncStatusMsg != null && syncStatusMsg.getStatus() != null) {
                // The cached DeviceMessage is changed in place, so later readers of
                // getLastDeviceMessage see the new name, charging state and volume. It is used
                // here without a null check.
                DeviceMessage lastDeviceMessage = DuerApp.getInstance().getLastDeviceMessage();
                lastDeviceMessage.setName(syncStatusMsg.getName());
                lastDeviceMessage.setCharging(syncStatusMsg.getStatus().isCharging());
                lastDeviceMessage.setVolume(syncStatusMsg.getStatus().getVolume());
            }
        }
    }

    @Override
    public void handleDataChanged(WsMessage wsMessage) {
        if(wsMessage != null) {
            // The data is forwarded even if it is null. Only a null message is skipped.
            DuerObserverManager.getInstance().onDetailMessage(wsMessage.getData());
        }
    }

    @Override
    public void dispatchMessages(List<WsMessage> messageList) {
        // Null or empty lists produce no notification.
        if(messageList != null && !messageList.isEmpty()) {
            DuerObserverManager.getInstance().notifyCardMessages(messageList);
        }
    }

    @Override
    public void handleDataReceived(WsMessage wsMessage) {
        if(wsMessage != null) {
            DuerObserverManager.getInstance().notifyBotInfo(wsMessage.getData());
        }
    }

    @Override
    public void setMute2(boolean mute) {
        // Keeps the cached DeviceMessage and the observer manager's mute flag in step.
        DeviceMessage deviceMessage = DuerApp.getInstance().getLastDeviceMessage();
        deviceMessage.setMute(mute);
        DuerObserverManager.getInstance().setMuted(mute);
    }
}
