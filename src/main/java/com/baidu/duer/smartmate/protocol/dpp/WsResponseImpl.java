/*
 * Receives connection events from the websocket channel and turns them into app-wide state
 * notifications through DuerObserverManager. Connect and disconnect flip the connected flag read
 * by isConnected; a custom message triggers a bind-device-info request through a lazily created
 * InitStatusApi; plain messages go unparsed into WsMsgDispatcher's queue. The callback built by
 * createBindDeviceCallback restores playback state and device information from the response, then
 * reports the device as connected or offline.
 */
package com.baidu.duer.smartmate.protocol.dpp;

import android.content.Context;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.protocol.dpp.bean.BindDeviceInfo;
import com.baidu.duer.smartmate.protocol.dpp.bean.DeviceStatus;
import com.baidu.duer.smartmate.protocol.dpp.bean.Resource;
import com.baidu.duer.smartmate.protocol.dpp.data.InitStatusApi;
import com.baidu.duer.smartmate.protocol.dpp.dispatcher.WsMsgDispatcher;
import com.baidu.duer.smartmate.protocol.dpp.parser.WsMsgParser;
import com.baidu.duer.smartmate.proxy.bean.BotInfo;
import com.baidu.duer.smartmate.proxy.filter.DeviceMsgFilter;
import com.baidu.duer.smartmate.proxy.observer.DuerObserverManager;
import com.baidu.duer.smartmate.proxy.observer.NotifyState;
import com.lorvara.ConnRespCallback;

/**
 * ws连接状态回调
 */

public class WsResponseImpl implements ConnRespCallback {

    /**
     * Taken from DuerApp once, when this object is created, and passed to each device info request
     * and to the error toast.
     */
    private Context context = DuerApp.getInstance().getContext();
    private InitStatusApi initStatusApi;

    /**
     * Set only by onConnected and onDisconnect; onError and onKick leave it unchanged.
     */
    private boolean connected;

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public void onConnected(String sessionId, String value) {
        connected = true;
        ConsoleLogger.logDebug(WsResponseImpl.class, "onConnected\uff1a\uff1a\uff1a\uff1a\uff1a"+value);
        DuerObserverManager.getInstance().notifyState(NotifyState.appConnnecting);

    }


    @Override
    public void onDisconnect(String sessionId, String value) {
        connected = false;
        ConsoleLogger.logDebug(WsResponseImpl.class, "disConnect\uff1a\uff1a\uff1a\uff1a\uff1a"+value);
        DuerObserverManager.getInstance().notifyState(NotifyState.appOffLine);
    }

    /**
     * The device info request starts after login, which the channel reports as a custom message,
     * not on connect. The API object is created on the first login and reused on later ones.
     */
    @Override
    public void onCustomMessage(String sessionId, String value) {

        ConsoleLogger.logDebug(WsResponseImpl.class, "onCustomMessage\uff1a\uff1a\uff1a\uff1a\uff1a"+value);
        // Connecting is reported first; the bind callback sends connected, offLine or connectError
        // once the response has been handled.
        DuerObserverManager.getInstance().notifyState(NotifyState.connecting);
        // A fresh callback is built for every request below, so each request keeps its own
        // lastResponseTime.
        if (initStatusApi == null) {
            initStatusApi = new InitStatusApi();
        }
        //请求设备绑定信息
        initStatusApi.requestDeviceInfo(context, createBindDeviceCallback());
    }

    @Override
    public void onMessage(String sessionId, String message) {
        ConsoleLogger.logDebug(WsResponseImpl.class, "onMessage\uff1a\uff1a\uff1a\uff1a\uff1a"+message);
        // Parsing and dispatch happen in WsMsgDispatcher; this method only logs and queues the raw
        // text.
        WsMsgDispatcher.getInstance().enqueue(message);
    }

    @Override
    public void onError(String sessionId, String value) {
        DuerObserverManager.getInstance().notifyState(NotifyState.connectError);
    }

    @Override
    public void onKick(String s, String s1) {
        ConsoleLogger.logDebug(DuerApp.class, "被踢掉了");
    }

    /**
     * Builds the handler for one device info response. arrivedResponseTime has to run before
     * doSuccess for playback correction: lastResponseTime starts at 0, and if it is still 0 when
     * saveReviseTime runs, getOffsetMs adds no correction whenever the device status time is not
     * negative.
     */
    public NetResultCallBack<BindDeviceInfo> createBindDeviceCallback() {
        return new NetResultCallBack() {
            long lastResponseTime = 0;

            @Override
            public void doSuccess(int type, boolean isFromCache, Object data) {
                // The callback is untyped, so data is cast here; anything other than a
                // BindDeviceInfo or null would throw ClassCastException.
                BindDeviceInfo bindDeviceInfo = (BindDeviceInfo) data;
                handleBindResult(type, isFromCache, bindDeviceInfo);
            }

            @Override
            public void arrivedResponseTime(long mResponseTime) {
                lastResponseTime = mResponseTime;
            }

            public void handleBindResult(int type, boolean isFromCache, BindDeviceInfo bindDeviceInfo) {
                // A null response is ignored entirely: no device message is filled and no state is
                // sent.
                if (bindDeviceInfo != null) {
                    //初始化时服务器告诉我的播放器状态信息
                    if (bindDeviceInfo.getStatus().getDeviceStatus() != null) {
                        // When player data exists, saveReviseTime below stores the device status
                        // time and this callback's response time and stamps the local arrival
                        // time, so getOffsetMs can add the time passed since the status was taken.
                        final DeviceStatus.AudioPlayerBean audioPlayer = bindDeviceInfo.getStatus().getDeviceStatus().getAudioPlayer();
                        if (audioPlayer == null) {
                            // Without player data the device message is still filled and the final
                            // state is still sent before returning.
                            DeviceMsgFilter.fillDeviceMessage(bindDeviceInfo, DuerObserverManager.getInstance().getDeviceMessage());
                            DuerObserverManager.getInstance().notifyState(bindDeviceInfo.getStatus().getOnlineStatus() ? NotifyState.connected : NotifyState.offLine);
                            return;//无播放数据
                        }
                        //记录用于修正播放进度的时间
                        audioPlayer.saveReviseTime(bindDeviceInfo.getStatus().getDeviceStatusTime(), lastResponseTime);

                        if (bindDeviceInfo.getResource() != null) {
                            if (bindDeviceInfo.getResource().getAudioPlayer() != null) {

                                Resource resource = bindDeviceInfo.getResource().getAudioPlayer().getResource();
                                // Playback is broadcast only when the whole chain of resource,
                                // audio player resource and its data is present; otherwise only
                                // the device message and state follow.
                                if (resource != null && resource.getData() != null) {
                                    BotInfo botInfo = WsMsgParser.buildBotInfo(resource);
                                    ConsoleLogger.logDebug(WsResponseImpl.class, "-----------broadcast current message-----");
                                    // getOffsetMs is evaluated at this moment, so the reported
                                    // position includes the time passed since the response
                                    // arrived.
                                    DuerObserverManager.getInstance().updatePlayback(botInfo, audioPlayer.getToken(), audioPlayer.getOffsetMs(), audioPlayer.getPlaystate(), bindDeviceInfo.getStatus().isMute());
                                }
                            }
                        }
                    }
                    //初始化设备状态信息
                    DeviceMsgFilter.fillDeviceMessage(bindDeviceInfo, DuerObserverManager.getInstance().getDeviceMessage());
                    // Reached for every non-null response whose device status is absent or whose
                    // player data was present.
                    DuerObserverManager.getInstance().notifyState(bindDeviceInfo.getStatus().getOnlineStatus() ? NotifyState.connected : NotifyState.offLine);
                }

            }

            @Override
            public void doError(int type, int errorCode, String message) {
                // The server's error message is shown as a toast before the state turns to
                // connectError.
                ToastUtil.showToast(context, message);
                DuerObserverManager.getInstance().notifyState(NotifyState.connectError);
            }
        };

    }
}
