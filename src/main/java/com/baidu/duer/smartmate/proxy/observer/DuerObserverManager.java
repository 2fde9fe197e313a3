/*
 * Singleton hub that fans protocol events out to registered observers and keeps one shared
 * AudioMessage describing what the device is playing. Audio state arrives from directives
 * (onDetailMessage), explicit updates (updatePlayback, setMuted) and periodic device status
 * reports (onDeviceStatus). Directive changes, explicit updates and accepted token switches all
 * end in notifyMsgObservers. That call pushes the AudioMessage and opens a 5-second window in
 * which device status reports are dropped. Every public notify method is synchronized on the
 * instance, so observer callbacks run while the lock is held.
 */
package com.baidu.duer.smartmate.proxy.observer;

import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.protocol.dpp.bean.AudioItem;
import com.baidu.duer.smartmate.protocol.dpp.bean.BindDeviceInfo;
import com.baidu.duer.smartmate.protocol.dpp.bean.DetailMessage;
import com.baidu.duer.smartmate.protocol.dpp.bean.DeviceStatus;
import com.baidu.duer.smartmate.protocol.dpp.bean.Directive;
import com.baidu.duer.smartmate.protocol.dpp.bean.Header;
import com.baidu.duer.smartmate.protocol.dpp.bean.MessageResult;
import com.baidu.duer.smartmate.protocol.dpp.bean.Payload;
import com.baidu.duer.smartmate.protocol.dpp.bean.WsMessage;
import com.baidu.duer.smartmate.protocol.dpp.dispatcher.SongEnqueue;
import com.baidu.duer.smartmate.protocol.dpp.parser.WsMsgParser;
import com.baidu.duer.smartmate.proxy.bean.AlertMessage;
import com.baidu.duer.smartmate.proxy.bean.AudioMessage;
import com.baidu.duer.smartmate.proxy.bean.BotInfo;
import com.baidu.duer.smartmate.proxy.bean.DeviceMessage;
import com.baidu.duer.smartmate.proxy.filter.DeviceMsgFilter;

import java.util.ArrayList;
import java.util.List;

public class DuerObserverManager {

    /**
     * Volatile so the double-checked locking in getInstance cannot hand out a partly constructed
     * instance.
     */
    private static volatile DuerObserverManager instance;
    /**
     * Counts device status reports with a new token that were held back; every notifyMsgObservers
     * call resets it to zero.
     */
    private int tokenChangeCount;
    /**
     * Epoch-millisecond end of the window, set 5000 ms after each notifyMsgObservers call, during
     * which handleDeviceStatus drops reports.
     */
    private static long lastCooldownEnd;
    /**
     * Number of changed-token reports to hold back before one is accepted; with 2, the third such
     * report goes through.
     */
    private static int maxTokenChangeCount = 2;

    /**
     * Last state passed to notifyState; it starts at none, so a first none is not forwarded.
     */
    private NotifyState notifyState = NotifyState.none;
    private List<DuerObserver> observers;
    private List<PlayModeExchangeObserver> playModeObservers;
    /**
     * The one AudioMessage handed to observers; it is changed in place, so observers receive the
     * same object each time.
     */
    private AudioMessage audioMessage = new AudioMessage();
    /**
     * Created lazily by getDeviceMessage and filled by DeviceMsgFilter from each status report.
     */
    private DeviceMessage deviceMessage = null;

    private DuerObserverManager() {
    }

    /**
     * Creates the list on first use and ignores null or already registered observers, so each
     * observer is called once per event.
     */
    public synchronized void registerObserver(DuerObserver observer) {
        if (observers == null) {
            observers = new ArrayList<>();
        }
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    /**
     * Does nothing before any observer has been registered.
     */
    public synchronized void unregisterObserver(DuerObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * Same rules as registerObserver, but in a separate list that only notifyBotInfo reads.
     */
    public synchronized void registerPlayModeObserver(PlayModeExchangeObserver observer) {
        if (playModeObservers == null) {
            playModeObservers = new ArrayList<>();
        }
        if (observer != null && !playModeObservers.contains(observer)) {
            playModeObservers.add(observer);
        }
    }

    public synchronized void unregisterPlayModeObserver(PlayModeExchangeObserver observer) {
        if (playModeObservers != null) {
            playModeObservers.remove(observer);
        }
    }

    public static DuerObserverManager getInstance() {
        if (instance == null) {
            synchronized (DuerObserverManager.class) {
                if (instance == null) {
                    instance = new DuerObserverManager();
                }
            }
        }
        return instance;
    }

    /**
     * Forwards the state to every observer only when it differs from the previous one. The stored
     * state is updated after the loop, so all observers see the same comparison. With no observers
     * the state is still recorded, so a later repeat is not forwarded.
     */
    public synchronized void notifyState(NotifyState state) {

        // Losing the network or the connection marks playback as stopped and pushes that to
        // message observers, which also restarts the status cooldown.
        if (NotifyState.netError.equals(state) || NotifyState.appOffLine.equals(state)
                || NotifyState.offLine.equals(state) || NotifyState.connectError.equals(state)) {
            if (audioMessage != null) {
                audioMessage.setPlaying(false);
                notifyMsgObservers();
            }
        }

        ConsoleLogger.logInfo(DuerObserverManager.class, state.name());

        if (observers == null || observers.size() == 0) {
            this.notifyState = state;
            return;
        }

        for (DuerObserver observer : observers) {
            if (observer != null && this.notifyState != state) {
                observer.onStateChanged(state);
            }
        }

        this.notifyState = state;
    }

    /**
     * Only observers that also implement DuerAlertMsgObserver receive alerts; the others are
     * skipped.
     */
    public synchronized void notifyAlertMessage(AlertMessage message) {

        if (observers == null || observers.size() == 0) {
            return;
        }

        for (DuerObserver observer : observers) {
            if (observer != null && (observer instanceof DuerAlertMsgObserver)) {
                ((DuerAlertMsgObserver) observer).onAlert(message);
            }
        }
    }

    /**
     * Notifies only when the mute flag actually changes, so repeated calls with the same value are
     * silent.
     */
    public synchronized void setMuted(boolean muted) {
        if (audioMessage.isMuted() != muted) {
            audioMessage.setMuted(muted);
            notifyMsgObservers();
        }
    }

    /**
     * Builds one BotInfo from the result resource and hands that same object to every play mode
     * observer. A missing level anywhere in the message ends the call quietly.
     */
    public synchronized void notifyBotInfo(DetailMessage detailMessage) {
        if (playModeObservers == null || detailMessage == null
                || detailMessage.getResult() == null || detailMessage.getResult().getResource() == null) {
            return;
        }
        BotInfo info = WsMsgParser.buildBotInfo(detailMessage.getResult().getResource());
        for (PlayModeExchangeObserver observer : playModeObservers) {
            if (observer != null) {
                observer.onBotInfo(info);
            }
        }
    }

    /**
     * Applies the first AudioPlayer directive to the shared AudioMessage and notifies only if the
     * parser reports a change. handleDeviceStatus also calls this while already holding the lock,
     * which Java's reentrant monitors allow.
     */
    public synchronized  void onDetailMessage(DetailMessage message) {
        boolean isAudioDirective = handleAudioDirectives(message);
        if (isAudioDirective) {
            notifyMsgObservers();
        }
    }

    /**
     * Overwrites every playback field and notifies unconditionally, which restarts the cooldown
     * and resets the token change count.
     */
    public synchronized void updatePlayback(BotInfo botInfo, String token, long offset, boolean playing, boolean muted) {
        audioMessage.setPlaying(playing);
        audioMessage.setOffset(offset);
        audioMessage.setToken(token);
        audioMessage.setBotInfo(botInfo);
        audioMessage.setMuted(muted);
        notifyMsgObservers();
    }

    /**
     * Because of this reset, handleDeviceStatus accepts a new token only after seeing it in three
     * more reports.
     */
    private synchronized void notifyMsgObservers() {
        tokenChangeCount = 0;
        if (audioMessage == null) {
            return;
        }
        ConsoleLogger.logWarn(DuerObserverManager.class, "播放token: " + audioMessage.getToken());
        // For 5000 ms after this push, handleDeviceStatus drops every status report, so none can
        // overwrite the state just sent.
        lastCooldownEnd = System.currentTimeMillis()
                + 5000;

        if (observers != null && observers.size() != 0) {
            for (DuerObserver observer : observers) {
                if (observer != null && observer instanceof DuerMsgObserver) {
                    ((DuerMsgObserver) observer).onAudioMessage(audioMessage);
                }
            }
        }
        ConsoleLogger.logDebug(DuerObserverManager.class, "notifyMsgObservers ===============" + audioMessage.toString());
    }


    /**
     * Only the first directive whose namespace is AudioPlayer is applied; the loop returns on it,
     * so later directives in the same message are never looked at. Directives without a header are
     * skipped.
     */
    private boolean handleAudioDirectives(DetailMessage detailMessage) {
        MessageResult result = detailMessage.getResult();
        if (result == null) {
            return false;
        }
        List<Directive> directives = result.getDirectives();
        if (directives == null || directives.isEmpty()) {
            return false;
        }
        if (directives == null || directives.isEmpty()) {
            return false;
        }
        for (Directive directive : directives) {
            Header header = directive.getHeader();
            if (header == null) {
                continue;
            }

            if ("AudioPlayer".equals(header.getNamespace())) {
                Payload payload = directive.getPayload();
                return WsMsgParser.applyAudioDirective(header, payload, result.getResource(), audioMessage);
            }
        }
        return false;
    }

    /**
     * 如果没有AudioPlayer directive，默认返回""
     */
    private String findPlayToken(DetailMessage detailMessage) {
        MessageResult result = detailMessage.getResult();
        if (result == null) {
            return "";
        }
        List<Directive> directives = result.getDirectives();
        if (directives == null || directives.isEmpty()) {
            return "";
        }
        // AudioPlayer directives that are not play, or that lack a payload or audio item, are
        // skipped and the search goes on; the first play match returns its audio item id.
        for (Directive directive : directives) {
            Header header = directive.getHeader();
            if (header == null) {
                continue;
            }

            if ("AudioPlayer".equals(header.getNamespace())) {
                Payload payload = directive.getPayload();
                if (Header.HeaderEnum.play.value().equals(header.getName()) && payload != null) {
                    AudioItem audioItem = payload.getAudioItem();
                    if (audioItem != null) {
                        return audioItem.getAudioItemId();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Never returns null: the first call creates an empty DeviceMessage that later calls reuse.
     */
    public DeviceMessage getDeviceMessage() {
        if (deviceMessage == null) {
            deviceMessage = new DeviceMessage();
        }
        return deviceMessage;
    }

    /**
     * Passes the whole list unchanged to observers implementing DuerCardMsgObserver; the others
     * are skipped.
     */
    public synchronized void notifyCardMessages(List<WsMessage> wsMessages) {
        if (observers == null || observers.size() == 0) {
            return;
        }

        for (DuerObserver observer : observers) {
            if (observer != null && observer instanceof DuerCardMsgObserver) {
                ((DuerCardMsgObserver) observer).onCardMessages(wsMessages);
            }
        }
    }

    public synchronized void onDeviceStatus(BindDeviceInfo bindDeviceInfo) {
        handleDeviceStatus(bindDeviceInfo);
    }



    /**
     * Reconciles a device status report with the local AudioMessage. A report with the current
     * token refreshes offset, play state and mute, or, when the song has finished, moves on to the
     * next queued song. A report with another token is dropped if it is a late report about the
     * previous song. Otherwise it is held back until seen a third time, and then applied only when
     * bot info is known.
     */
    private synchronized void handleDeviceStatus(BindDeviceInfo bindDeviceInfo) {
        if (System.currentTimeMillis() < lastCooldownEnd) {
            ConsoleLogger.logDebug(DuerObserverManager.class, "冷却时间内忽略device_status消息");
            return;
        }

        if (bindDeviceInfo == null || bindDeviceInfo.getStatus() == null || bindDeviceInfo.getStatus().getDeviceStatus() == null) {
            return;
        }

        // The device message is filled before the audio checks, so it is updated even when the
        // report carries no usable player token.
        DeviceMsgFilter.fillDeviceMessage(bindDeviceInfo, getDeviceMessage());

        DeviceStatus.AudioPlayerBean audioPlayer = bindDeviceInfo.getStatus().getDeviceStatus().getAudioPlayer();
        if (audioPlayer == null || TextUtils.isEmpty(audioPlayer.getToken())) {
            return;
        }

        // Same song as before: the report only refreshes progress, and nothing changes while no
        // observer is registered.
        if (audioPlayer.getToken().equals(audioMessage.getToken())) {
            ConsoleLogger.logDebug(DuerObserverManager.class, "token not changed: "
                    + "token=" + audioPlayer.getToken()
                    + " offset=" + audioPlayer.getOffsetMs());

            if (observers != null && observers.size() != 0) {
                DeviceStatus.State deviceState = audioPlayer.getPlayerActivity();
                // The song ended: if the queue yields a next directive with an audio item, it is
                // replayed through onDetailMessage under the current bot info, which pushes the
                // new song to observers.
                if (DeviceStatus.State.STATE_FINISHED.equals(deviceState)) {
                    ConsoleLogger.logDebug(DuerObserverManager.class, "当前歌曲播放完成，token=" + audioPlayer.getToken() + " state＝" + deviceState);
                    Directive nextDirective = SongEnqueue.getInstance().prefetch();
                    if (nextDirective != null && nextDirective.getPayload() != null
                            && nextDirective.getPayload().getAudioItem() != null) {
                        ConsoleLogger.logDebug(DuerObserverManager.class, "预取成功" + nextDirective);
                        DetailMessage msg = WsMsgParser.buildDetailMessage(audioMessage.getBotInfo(), nextDirective);
                        onDetailMessage(msg);
                    }
                } else {
                    // These updates reach observers only through onDeviceMessage, not
                    // onAudioMessage, and they do not restart the cooldown.
                    audioMessage.setOffset(audioPlayer.getOffsetMs());
                    audioMessage.setPlaying(audioPlayer.getPlaystate());

                    audioMessage.setMuted(bindDeviceInfo.getStatus().isMute());
                    for (DuerObserver observer : observers) {
                        if (observer != null && observer instanceof DuerMsgObserver) {
                            ((DuerMsgObserver) observer).onDeviceMessage(getDeviceMessage());
                        }
                    }

                }
            }
            return;
        }

        // A different token: late reports about the previous song must not switch playback back to
        // it.
        DeviceStatus.State curDeviceState = audioPlayer.getPlayerActivity();
        if (audioPlayer.getToken().equals(audioMessage.getLastToken())) {
            if (DeviceStatus.State.STATE_PLAYING.equals(curDeviceState)) {
                // A previous-song PLAYING report is dropped once its offset reaches 20000 ms;
                // below that it counts as a new token, so an offset of 5000 falls through to the
                // counter.
                if (audioPlayer.getOffsetMs() >= 20000) {

                    ConsoleLogger.logDebug(DuerObserverManager.class, "忽略上一首迟来的playing状态，token=" + audioPlayer.getToken() +
                            " offset=" + audioPlayer.getOffsetMs());
                    return;
                }
            } else if (DeviceStatus.State.STATE_STOPPED.equals(curDeviceState) || DeviceStatus.State.STATE_FINISHED.equals(curDeviceState)) {

                ConsoleLogger.logDebug(DuerObserverManager.class, "忽略上一首的stopped/finished状态，token=" + audioPlayer.getToken() +
                        " state=" + curDeviceState);
                return;
            }
        }
        // 切歌了，判断是否需要更新
        if (tokenChangeCount < maxTokenChangeCount) {
            // With the limit at 2, the first two changed-token reports move the count from 0 to 1
            // and from 1 to 2, and the third passes; only notifyMsgObservers resets it.
            tokenChangeCount++;
            return;
        }

        ConsoleLogger.logDebug(DuerObserverManager.class, "token changed: " + "current:" + audioMessage.getToken()
                + " changed to=" + audioPlayer.getToken()
                + " offset=" + audioPlayer.getOffsetMs());
        // Without bot info the switch is not applied and observers are not told. The counter stays
        // at its limit, so the next changed-token report is tried again.
        if (audioMessage.getBotInfo() != null) {

            audioMessage.setOffset(audioPlayer.getOffsetMs());
            audioMessage.setPlaying(audioPlayer.getPlaystate());
            audioMessage.setToken(audioPlayer.getToken());
            audioMessage.setMuted(bindDeviceInfo.getStatus().isMute());

            // The local queue is cleared if the next queued song's play token differs from the
            // token the device now reports.
            Directive directive = SongEnqueue.getInstance().prefetch();
            if (directive != null && directive.getPayload() != null
                    && directive.getPayload().getAudioItem() != null) {
                DetailMessage detailMessage = WsMsgParser.buildDetailMessage(audioMessage.getBotInfo(), directive);
                String nextToken = findPlayToken(detailMessage);
                if (!nextToken.equals(audioMessage.getToken())) {
                    ConsoleLogger.logDebug(DuerObserverManager.class, "device_status中的token和本地队列中的不一致，清除本地失效队列");
                    SongEnqueue.getInstance().clear();
                }
            }

            // 通知
            notifyMsgObservers();
        }
    }

}
