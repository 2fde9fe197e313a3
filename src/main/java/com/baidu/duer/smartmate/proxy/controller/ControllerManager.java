/*
 * Receives JSON strings from one device, queues them and parses them on a single background
 * thread. It drops repeated message IDs, routes each message by namespace and name into a typed
 * payload, and posts it to a main-looper Handler, which hands it to a per-feature controller that
 * notifies that controller's observers. In the other direction, the public command methods forward
 * requests for the stored device ID to the same controllers. Most controllers are created lazily
 * when the first observer of that feature registers. Messages outside the authentication namespace
 * are routed only after setVerifySucc(true). Player-info screen messages wait in a small cache
 * until their token matches the token of the audio currently playing.
 */
package com.baidu.duer.smartmate.proxy.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.ToastUtil;
import com.baidu.duer.smartmate.Config;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.base.NotProguard;
import com.baidu.duer.smartmate.out.DuerSDK;
import com.baidu.duer.smartmate.protocol.dlp.bean.ToClient;
import com.baidu.duer.smartmate.protocol.dlp.bean.alerts.AlertsGetStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.alerts.SetAlertPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.AudioplayerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.audioplayer.PlaybackInfoPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.debug.BotIdPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.debug.DebugStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo.DeviceInfoPayLoad;
import com.baidu.duer.smartmate.protocol.dlp.bean.location.LocationPayLoad;
import com.baidu.duer.smartmate.protocol.dlp.bean.protocol.ProtocolPayLoad;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ButtonClicked;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.HtmlViewPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ImageListCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.LinkClickedPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.ListCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RadioButtonClicked;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderActiveAlarmPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderActiveTimerPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderAirQualityPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderAlarmListPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderAlbumListPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderDatePayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderNoticeMessagePayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderStockPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderTimerListPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderTrafficRestrictionPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderType;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderVoiceInputTextPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.RenderWeatherPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.StandardCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.screen.TextCardPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.speaker.SpeakerStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.systemupdate.SystemUpdateStatusPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.tts.TTSInfoPayload;
import com.baidu.duer.smartmate.proxy.SendMessageStatus;
import com.baidu.duer.smartmate.proxy.bean.AlertMessage;
import com.baidu.duer.smartmate.proxy.bean.LocationMessage;
import com.baidu.duer.smartmate.proxy.bean.PlaybackCommand;
import com.baidu.duer.smartmate.proxy.bean.ProtocolMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayListMessage;
import com.baidu.duer.smartmate.proxy.bean.RenderPlayerMessage;
import com.baidu.duer.smartmate.proxy.bean.SpeakerMessage;
import com.baidu.duer.smartmate.proxy.filter.AlertMsgFilter;
import com.baidu.duer.smartmate.proxy.filter.LocationMsgFilter;
import com.baidu.duer.smartmate.proxy.filter.ProtocolMsgFilter;
import com.baidu.duer.smartmate.proxy.filter.SpeakerMsgFilter;
import com.baidu.duer.smartmate.proxy.inter.ISendMessageHandler;
import com.google.gson.Gson;
import com.leon.parser.JsonHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Notifications produced by dispatch always reach observers on the main thread through mHandler.
 * The public notify methods run on whatever thread calls them.
 */
@NotProguard
public class ControllerManager {
    /**
     * Values for Message.what, one per kind of payload that dispatcher posts. The Handler callback
     * switches on them to choose both the cast of msg.obj and the controller to notify. Within
     * this class they serve only as switch labels, so each value must differ from every other.
     */
    private static final int FLAG_SPEAKER_STATUS = 1;
    private static final int FLAG_AUTHENTICATION = 2;
    private static final int FLAG_ALERT_INFO = 4;
    private static final int FLAG_DEVICEINFO_STATUS = 5;
    private static final int FLAG_SCREEN = 6;
    private static final int FLAG_SCREEN_PLAYER_INFO = 7;
    private static final int FLAG_LOCATION_STATUS = 10;
    private static final int FLAG_SUPPORT_EDNAME_SPACES = 11;
    private static final int FLAG_SYSTEM_UPDATE = 12;
    private static final int FLAG_SCREEN_AUDIO_LIST = 13;
    private static final int FLAG_TV_LINK = 14;
    private static final int FLAG_TTS_INFO = 15;
    private static final int FLAG_PLAYBACK_STATUS = 16;
    private static final int FLAG_DEBUG = 17;

    /**
     * Posted only when parsing throws and the library Config reports debug mode. It shows a toast
     * instead of notifying any controller.
     */
    private static final int FLAG_JSON_PARSING_ERROR = 100;
    /**
     * Takes the value 0, which no other flag here uses. Only audio-player Status messages are
     * posted with it.
     */
    private static final int FLAG_AUDIO_PLAYER_STATUS = 0;

    /**
     * Bundle key under which sendMessageToHandler stores the message name, so the Handler callback
     * can pass the name to observers together with the payload.
     */
    private static final String FLAG_NAME = "msg_name";

    /**
     * Per-feature controllers, each null until first needed. Every method that uses one either
     * checks it for null or creates it first, so a command issued before the matching controller
     * exists does nothing.
     */
    private AudioPlayerController audioPlayerController;
    private AlertController alertController;
    private SpeakerController speakerController;
    private AuthenticationController authenticationController;
    private DeviceInfoController deviceInfoController;
    private LocationController locationController;
    private ProtocolController protocolController;
    private RenderController renderController;
    private RenderPlayListController playListController;
    private ScreenController screenController;
    private SystemUpdateController systemUpdateController;
    private TvLinkController tvLinkController;
    private PlayBackController playBackController;
    private TTSInfoController ttsInfoController;
    private DebugController debugController;

    /**
     * Holds raw JSON strings between dispatch and the worker thread. With capacity 10, an eleventh
     * pending string makes dispatch block in put until the worker takes one.
     */
    private BlockingQueue<String> mBlockingQueue = new ArrayBlockingQueue<String>(10);
    private Thread mThread;
    /**
     * Loop condition for the worker thread. It is set true just before the thread is created and
     * set false by close.
     */
    private boolean mDispatcherIsRunning = false;
    /**
     * Listeners for send results, created on the first addSendMessageHandler. A copy-on-write list
     * lets notifySendMessageHandlers iterate a snapshot while handlers are added or removed.
     */
    private List<ISendMessageHandler> mSendMessageHandlers;
    /**
     * Size cap for mLastMessageIds: once 100 IDs are stored, each new distinct ID evicts the
     * oldest.
     */
    private static int MAX_CACHED_MESSAGE_ID_NUM = 100;
    /**
     * Size cap for cachedRenderPlayerInfos, which therefore never holds more than three entries.
     */
    private static int MAX_CACHED_RENDER_PLAYER_INFO_NUM = 3;

    /**
     * Recently seen message IDs, newest at index 0, which dispatcher checks to drop repeated
     * messages.
     */
    private List<String> mLastMessageIds = new CopyOnWriteArrayList<String>();
    /**
     * Gate for every namespace except dlp.authentication. It starts false, so only authentication
     * messages are routed until setVerifySucc(true) is called.
     */
    private boolean isVerifySucc;
    private String mDeviceId;
    /**
     * Token of the audio the device reports as current. It is updated from audio_player Status and
     * PlaybackStarted messages and stays null until the first of these arrives.
     */
    private String currentAudioToken = null;
    /**
     * Player-info payloads whose token did not match currentAudioToken when they arrived, newest
     * first. Only dispatcher reads and writes this list, so only the worker thread touches it.
     */
    private List<RenderPlayerMessage> cachedRenderPlayerInfos = new ArrayList<RenderPlayerMessage>();

    /**
     * Bound to the main looper, so every payload posted by sendMessageToHandler is converted and
     * delivered on the UI thread, whichever thread parsed it.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            mHandler.obtainMessage();

            // Every message handled here comes from sendMessageToHandler, so the bundle carries
            // the message name under FLAG_NAME.
            Bundle bundle = msg.getData();
            String msgName = bundle.getString(FLAG_NAME);
            // Each cast below must match the object dispatcher posted with the same flag. A
            // mismatch throws ClassCastException on the main thread, outside dispatcher's try
            // block.
            switch (msg.what) {
                case FLAG_AUDIO_PLAYER_STATUS:
                    AudioplayerStatusPayload audioplayerInfo = (AudioplayerStatusPayload) msg.obj;
                    notifyAudioPlayerObservers(msgName, audioplayerInfo);
                    break;
                case FLAG_SPEAKER_STATUS:
                    // Speaker and alert payloads are converted to their message beans here on the
                    // main thread. Location and protocol payloads are instead filtered in
                    // dispatcher before posting, so the Handler only casts them.
                    SpeakerMessage speakerMsg = SpeakerMsgFilter.filter((SpeakerStatusPayload) msg.obj);
                    notifySpeakerObservers(msgName, speakerMsg);
                    break;
                case FLAG_AUTHENTICATION:
                    String authenticationMsg = (String) msg.obj;
                    notifyAuthenticationObservers(msgName, authenticationMsg);
                    break;
                case FLAG_ALERT_INFO:
                    AlertMessage alertMsg = AlertMsgFilter.filter((AlertsGetStatusPayload) msg.obj);
                    notifyAlertsObservers(msgName, alertMsg);
                    break;
                case FLAG_DEVICEINFO_STATUS:
                    DeviceInfoPayLoad deviceInfo = (DeviceInfoPayLoad) msg.obj;
                    notifyDeviceInfoObservers(msgName, deviceInfo);
                    break;
                case FLAG_SCREEN:
                    notifyRenderObservers(msgName, (RenderPayload) msg.obj);
                    break;
                case FLAG_SCREEN_PLAYER_INFO:
                    RenderPlayerMessage playerInfo = (RenderPlayerMessage) msg.obj;
                    notifyPlayerInfoObservers(msgName, playerInfo);
                    break;
                case FLAG_LOCATION_STATUS:
                    LocationMessage locationMsg = (LocationMessage) msg.obj;
                    notifyLocationObservers(msgName, locationMsg);
                    break;
                case FLAG_SUPPORT_EDNAME_SPACES:
                    ProtocolMessage protocolMessage = (ProtocolMessage) msg.obj;
                    notifyProtocolObservers(msgName, protocolMessage);
                    break;
                case FLAG_SYSTEM_UPDATE:
                    SystemUpdateStatusPayload newSystemUpdateMsg = (SystemUpdateStatusPayload) msg.obj;
                    notifySystemUpdateObservers(msgName, newSystemUpdateMsg);
                    break;
                case FLAG_SCREEN_AUDIO_LIST:
                    RenderPlayListMessage audioList = (RenderPlayListMessage) msg.obj;
                    notifyPlayerListObservers(msgName, audioList);
                    break;
                case FLAG_TV_LINK:
                    String tvLinkName = (String) msg.obj;
                    notifyTvlinkObservers(msgName, tvLinkName);
                    break;
                case FLAG_TTS_INFO:
                    TTSInfoPayload ttsinfo = (TTSInfoPayload) msg.obj;
                    notifyTTSInfoObserver(msgName, ttsinfo);
                    break;
                case FLAG_PLAYBACK_STATUS:
                    PlaybackInfoPayload playbackInfo = (PlaybackInfoPayload) msg.obj;
                    notifyAudioPlaybackInfoObserver(msgName, playbackInfo);
                    break;
                case FLAG_DEBUG:
                    DebugStatusPayload debugStatusPayload = (DebugStatusPayload) msg.obj;
                    notifyDebugObservers(msgName, debugStatusPayload);
                    break;
                // Reached only in debug mode after a parse failure. The toast text is fixed and
                // says nothing about which message failed.
                case FLAG_JSON_PARSING_ERROR:
                    Context context = DuerApp.getInstance().getContext();
                    ToastUtil.showToast(context, "消息解析错误");
                    break;
            }
            // Returning false lets the Handler fall through to its own handleMessage, which this
            // Handler instance does not override.
            return false;
        }
    });

    /**
     * The device ID is fixed for the life of the object. It is not checked here; checkDevice
     * rejects a null or empty value later, when a command that calls it runs.
     */
    public ControllerManager(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * The list is created on first use, and the contains check makes a repeated add of the same
     * handler a no-op.
     */
    public void addSendMessageHandler(ISendMessageHandler messageHandler) {
        if (mSendMessageHandlers == null) {
            mSendMessageHandlers = new CopyOnWriteArrayList<ISendMessageHandler>();
        }
        if (!mSendMessageHandlers.contains(messageHandler)) {
            mSendMessageHandlers.add(messageHandler);
        }
    }

    /**
     * Does nothing before the first addSendMessageHandler, because the list is still null.
     */
    public void removeSendMessageHandler(ISendMessageHandler messageHandler) {
        if (mSendMessageHandlers != null) {
            mSendMessageHandlers.remove(messageHandler);
        }
    }

    /**
     * Broadcasts a send result to every registered listener, in registration order. It does
     * nothing when none has ever been added.
     */
    public void notifySendMessageHandlers(SendMessageStatus status, String message) {
        if (mSendMessageHandlers != null) {
            for (ISendMessageHandler messageHandler : mSendMessageHandlers) {
                messageHandler.onStatus(status, message);
            }
        }
    }

    /**
     * 扬声器
     */
    public void notifySpeakerObservers(String msgName, SpeakerMessage msg) {
        // The message is dropped silently when no speaker observer has registered, because only
        // registerSpeakerObserver creates this controller.
        if (speakerController != null) {
            speakerController.notifyObservers(msgName, msg);
        }
    }

    /**
     * Unlike most register methods here, this one does not reject a null observer. The null is
     * handed on to AudioPlayerController.
     */
    public void registerAudioPlayerObserver(DCSRenderPlayerObserver audioPlayerObserver) {
        if (audioPlayerController == null) {
            audioPlayerController = new AudioPlayerController();
        }
        audioPlayerController.registerObserver(audioPlayerObserver);
    }

    public void unregisterAudioPlayerObserver(DCSRenderPlayerObserver audioPlayerObserver) {
        if (audioPlayerObserver != null) {
            if (audioPlayerController != null) {
                audioPlayerController.unregisterObserver(audioPlayerObserver);
            }
        }
    }

    /**
     * Null observers are ignored. The controller is created on the first registration and reused
     * afterwards.
     */
    public void registerPlayListObserver(DCSDataObserver<RenderPlayListMessage> observer) {
        if (observer == null) {
            return;
        }
        if (playListController == null) {
            playListController = new RenderPlayListController();
        }
        playListController.registerObserver(observer);
    }

    public void unregisterPlayListObserver(DCSDataObserver<RenderPlayListMessage> observer) {
        if (observer != null && playListController != null) {
            playListController.unregisterObserver(observer);
        }
    }

    /**
     * Each overload without a handler passes null, so no per-call send listener is attached to the
     * request.
     */
    public void getRenderPlayListStatus() {
        getRenderPlayListStatus(null);
    }

    /**
     * checkDevice runs first, so an empty device ID throws even when no observer is registered.
     * Otherwise the request is sent only if registerPlayListObserver has already created the
     * controller.
     */
    public void getRenderPlayListStatus(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (playListController != null) {
            playListController.getStatus(mDeviceId, sendMessageHandler);
        }
    }

    public void getAudioPlayerStatus() {
        getAudioPlayerStatus(null);
    }

    /**
     * Needs registerAudioPlayerObserver beforehand. Otherwise the call passes the device check and
     * then does nothing.
     */
    public void getAudioPlayerStatus(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (audioPlayerController != null) {
            audioPlayerController.getStatus(mDeviceId, sendMessageHandler);
        }
    }

    public void getRenderPlayerInfoStatus() {
        getRenderPlayerInfoStatus(null);
    }

    /**
     * Player info is requested through AudioPlayerController, not the play-list controller, so it
     * also depends on registerAudioPlayerObserver having run.
     */
    public void getRenderPlayerInfoStatus(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (audioPlayerController != null) {
            audioPlayerController.getPlayerInfoStatus(mDeviceId, sendMessageHandler);
        }
    }

    public void play(String urls, String id, long offset) {
        play(urls, id, offset, null);
    }

    /**
     * The urls, id and start offset are forwarded unchanged. The only check made here is on the
     * device ID.
     */
    public void play(String urls, String id, long offset, ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (audioPlayerController != null) {
            audioPlayerController.play(mDeviceId, urls, id, offset, sendMessageHandler);
        }
    }

    public void stop() {
        stop(null);
    }

    /**
     * Sends a stop for the stored device through AudioPlayerController, and is silently skipped
     * when that controller does not exist yet.
     */
    public void stop(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (audioPlayerController != null) {
            audioPlayerController.stop(mDeviceId, sendMessageHandler);
        }
    }

    /**
     * Null observers are ignored. The alert controller exists only after the first non-null
     * registration, and the alert commands below depend on it.
     */
    public void registerAlertObserver(DCSDataObserver<AlertMessage> observer) {
        if (observer == null) {
            return;
        }
        if (alertController == null) {
            alertController = new AlertController();
        }
        alertController.registerObserver(observer);
    }

    public void unregisterAlertObserver(DCSDataObserver<AlertMessage> observer) {
        if (observer != null && alertController != null) {
            alertController.unregisterObserver(observer);
        }
    }

    public void getAlertStatus() {
        getAlertStatus(null);
    }

    /**
     * Sent only when an alert observer has been registered, after the device check.
     */
    public void getAlertStatus(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (alertController != null) {
            alertController.getStatus(mDeviceId, sendMessageHandler);
        }
    }

    public void setAlert(String time, SetAlertPayload.AlertType alertType, String scheduledTime, String name) {
        setAlert(time, alertType, scheduledTime, name, null);
    }

    /**
     * Time, type, scheduled time and name pass through without validation. The request needs a
     * prior registerAlertObserver.
     */
    public void setAlert(String time, SetAlertPayload.AlertType alertType, String scheduledTime, String name,
            ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (alertController != null) {
            alertController.setAlert(mDeviceId, time, alertType, scheduledTime, name, sendMessageHandler);
        }
    }

    public void deleteAlert(String alertToken) {
        deleteAlert(alertToken, null);
    }

    /**
     * The alert token is passed as given. A missing alert controller makes the call a no-op after
     * the device check.
     */
    public void deleteAlert(String alertToken, ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (alertController != null) {
            alertController.deleteAlert(mDeviceId, alertToken, sendMessageHandler);
        }

    }

    /**
     * There is no null check on the observer here, unlike unregisterSpeakerObserver.
     */
    public void registerSpeakerObserver(DCSDataObserver<SpeakerMessage> observer) {
        if (speakerController == null) {
            speakerController = new SpeakerController();
        }
        speakerController.registerObserver(observer);
    }

    public void unregisterSpeakerObserver(DCSDataObserver<SpeakerMessage> observer) {
        if (observer != null && speakerController != null) {
            speakerController.unregisterObserver(observer);
        }
    }

    public void getSpeakerStatus() {
        getSpeakerStatus(null);
    }

    /**
     * Speaker requests use sendGetStatus and related sendX methods on SpeakerController, and all
     * of them need registerSpeakerObserver first.
     */
    public void getSpeakerStatus(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (speakerController != null) {
            speakerController.sendGetStatus(mDeviceId, sendMessageHandler);
        }
    }

    public void setSpeakerMute(boolean flag) {
        setSpeakerMute(flag, null);
    }

    /**
     * Sends the mute flag as given, true or false, after the device check.
     */
    public void setSpeakerMute(boolean flag, ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (speakerController != null) {
            speakerController.sendSetMute(mDeviceId, flag, sendMessageHandler);
        }
    }

    public void setAdjustVolume(int volume) {
        setAdjustVolume(volume, null);
    }

    /**
     * Accepts 0 to 100 inclusive. For example, 100 is sent, while 101 or -1 is logged and dropped
     * before checkDevice runs, so an out-of-range volume never throws even with an empty device
     * ID.
     */
    public void setAdjustVolume(int volume, ISendMessageHandler sendMessageHandler) {
        if (volume < 0 || volume > 100) {
            ConsoleLogger.printErrorInfo(DuerSDK.class, "setAdjustVolume bad volume value");
            return;
        }
        checkDevice();
        if (speakerController != null) {
            speakerController.sendAdjustVolume(mDeviceId, volume, sendMessageHandler);
        }
    }

    public void setVolume(int volume) {
        setVolume(volume, null);
    }

    /**
     * Uses the same 0 to 100 range as setAdjustVolume, but the value goes out through
     * sendSetVolume instead of sendAdjustVolume.
     */
    public void setVolume(int volume, ISendMessageHandler sendMessageHandler) {
        if (volume < 0 || volume > 100) {
            ConsoleLogger.printErrorInfo(DuerSDK.class, "setVolume  bad volume value");
            return;
        }
        checkDevice();
        if (speakerController != null) {
            speakerController.sendSetVolume(mDeviceId, volume, sendMessageHandler);
        }
    }

    public void btnClickedCommand(ButtonClicked dcsData, String token) {
        btnClickedCommand(dcsData, token, null);
    }

    /**
     * Screen commands create ScreenController on demand, so they work without prior registration.
     * This class has no register method for screen observers; it only clears them in
     * unregisterAllObservers.
     */
    public void btnClickedCommand(ButtonClicked dcsData, String token, ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (screenController == null) {
            screenController = new ScreenController();
        }
        screenController.buttonClicked(mDeviceId, dcsData, token, sendMessageHandler);
    }

    public void radioBtnClickCommand(RadioButtonClicked dcsData, String token, String isChecked) {
        radioBtnClickCommand(dcsData, token, isChecked, null);
    }

    /**
     * The isChecked state is passed as a string, unchanged, alongside the clicked radio button and
     * token.
     */
    public void radioBtnClickCommand(RadioButtonClicked dcsData, String token, String isChecked, ISendMessageHandler
            sendMessageHandler) {
        checkDevice();
        if (screenController == null) {
            screenController = new ScreenController();
        }
        screenController.radioButtonClicked(mDeviceId, dcsData, token, isChecked, sendMessageHandler);
    }

    public void linkClicked(String token, String url) {
        linkClicked(token, url, null);
    }

    /**
     * Token and url are forwarded in that order to ScreenController.linkClicked.
     */
    public void linkClicked(String token, String url, ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (screenController == null) {
            screenController = new ScreenController();
        }
        screenController.linkClicked(mDeviceId, token, url, sendMessageHandler);
    }

    public void getRenderAlarmList() {
        getRenderAlarmList(null);
    }

    /**
     * Requests the alarm list by reusing the link-click request, with Config.ALARM_URL and an
     * empty string filling its two string arguments.
     */
    public void getRenderAlarmList(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (screenController == null) {
            screenController = new ScreenController();
        }
        screenController.linkClicked(mDeviceId, Config.ALARM_URL, "", sendMessageHandler);
    }

    public void deleteRenderAlarm(String alertToken) {
        deleteRenderAlarm(alertToken, null);

    }

    /**
     * Deleting an alarm uses the same link-click request, with Config.ALARM_DELETE_URL and the
     * alert token as the two string arguments.
     */
    public void deleteRenderAlarm(String alertToken, ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (screenController == null) {
            screenController = new ScreenController();
        }
        screenController.linkClicked(mDeviceId, Config.ALARM_DELETE_URL, alertToken, sendMessageHandler);

    }

    public void getRenderTimerList() {
        getRenderTimerList(null);
    }

    /**
     * Mirrors getRenderAlarmList, with Config.TIMER_URL and an empty string.
     */
    public void getRenderTimerList(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (screenController == null) {
            screenController = new ScreenController();
        }
        screenController.linkClicked(mDeviceId, Config.TIMER_URL, "", sendMessageHandler);
    }

    public void deleteRenderTimer(String alertToken) {
        deleteRenderTimer(alertToken, null);
    }

    /**
     * Mirrors deleteRenderAlarm, with Config.TIMER_DELETE_URL and the timer's token.
     */
    public void deleteRenderTimer(String alertToken, ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (screenController == null) {
            screenController = new ScreenController();
        }
        screenController.linkClicked(mDeviceId, Config.TIMER_DELETE_URL, alertToken, sendMessageHandler);
    }

    /**
     * Null observers are ignored. This is the only place the device-info controller is created, so
     * hardReset and getDeviceInfoStatus depend on it.
     */
    public void registerDeviceInfoObserver(DCSDataObserver<DeviceInfoPayLoad> observer) {
        if (observer == null) {
            return;
        }
        if (deviceInfoController == null) {
            deviceInfoController = new DeviceInfoController();
        }
        deviceInfoController.registerObserver(observer);
    }

    public void unregisterDeviceInfoObserver(DCSDataObserver<DeviceInfoPayLoad> observer) {
        if (observer != null && deviceInfoController != null) {
            deviceInfoController.unregisterObserver(observer);
        }
    }

    public void getDeviceInfoStatus() {
        getDeviceInfoStatus(null);
    }

    /**
     * Skipped silently when no device-info observer has registered.
     */
    public void getDeviceInfoStatus(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (deviceInfoController != null) {
            deviceInfoController.getStatus(mDeviceId, sendMessageHandler);
        }
    }

    public void hardReset() {
        hardReset(null);
    }

    /**
     * hardReset is sent only when registerDeviceInfoObserver has created the controller. Otherwise
     * the call returns silently after the device check.
     */
    public void hardReset(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (deviceInfoController != null) {
            deviceInfoController.hardReset(mDeviceId, sendMessageHandler);
        }
    }

    /**
     * Receives AudioplayerStatusPayload as posted by dispatcher, without any filter step.
     */
    public void notifyAudioPlayerObservers(String msgName, AudioplayerStatusPayload msg) {
        if (audioPlayerController != null) {
            audioPlayerController.notifyObservers(msgName, msg);
        }
    }

    /**
     * Playback events go to AudioPlayerController's playback-info observers, which are kept apart
     * from its status observers.
     */
    public void notifyAudioPlaybackInfoObserver(String msgName, PlaybackInfoPayload msg) {
        if (audioPlayerController != null) {
            audioPlayerController.notifyPlaybackInfoObservers(msgName, msg);
        }
    }

    /**
     * Receives alert messages already converted by AlertMsgFilter in the Handler callback.
     */
    public void notifyAlertsObservers(String msgName, AlertMessage msg) {
        if (alertController != null) {
            alertController.notifyObservers(msgName, msg);
        }

    }

    public void notifyDeviceInfoObservers(String msgName, DeviceInfoPayLoad msg) {
        if (deviceInfoController != null) {
            deviceInfoController.notifyObservers(msgName, msg);
        }
    }

    public void notifyLocationObservers(String msgName, LocationMessage msg) {
        if (locationController != null) {
            locationController.notifyObservers(msgName, msg);
        }
    }

    /**
     * Null observers are ignored. The location controller is created here and nowhere else.
     */
    public void registerLocationObserver(DCSDataObserver<LocationMessage> observer) {
        if (observer == null) {
            return;
        }
        if (locationController == null) {
            locationController = new LocationController();
        }
        locationController.registerObserver(observer);
    }

    public void getLocationStatus() {
        getLocationStatus(null);
    }

    /**
     * Needs registerLocationObserver beforehand, like setLocation.
     */
    public void getLocationStatus(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (locationController != null) {
            locationController.getStatus(mDeviceId, sendMessageHandler);
        }
    }

    /**
     * Takes a raw DCSDataObserver, so an observer of any payload type is accepted for removal.
     */
    public void unregisterLocationObserver(DCSDataObserver observer) {
        if (observer != null && locationController != null) {
            locationController.unregisterObserver(observer);
        }
    }

    public void setLocation(double laitude, double longitude, LocationMessage.GeoCoordinateSystem system) {
        setLocation(laitude, longitude, system, null);
    }

    /**
     * Latitude, longitude and coordinate system are sent as given; no range check on the
     * coordinates happens here.
     */
    public void setLocation(double laitude, double longitude, LocationMessage.GeoCoordinateSystem system, ISendMessageHandler
            sendMessageHandler) {
        checkDevice();
        if (locationController != null) {
            locationController.setLocation(mDeviceId, laitude, longitude, system, sendMessageHandler);
        }
    }


    /**
     * Null observers are ignored. getProtocolStatus depends on the controller created here.
     */
    public void registerProtocolObserver(DCSDataObserver<ProtocolMessage> observer) {
        if (observer == null) {
            return;
        }
        if (protocolController == null) {
            protocolController = new ProtocolController();
        }
        protocolController.registerObserver(observer);
    }

    public void unregisterProtocolObserver(DCSDataObserver<ProtocolMessage> observer) {
        if (observer != null && protocolController != null) {
            protocolController.unregisterObserver(observer);
        }
    }

    public void notifyProtocolObservers(String msgName, ProtocolMessage msg) {
        if (protocolController != null) {
            protocolController.notifyObservers(msgName, msg);
        }
    }

    public void getProtocolStatus() {
        getProtocolStatus(null);
    }

    /**
     * Sent only after a protocol observer has registered.
     */
    public void getProtocolStatus(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (protocolController != null) {
            protocolController.getStatus(mDeviceId, sendMessageHandler);
        }
    }

    /**
     * Player info is delivered through the nested player-info controller owned by
     * AudioPlayerController, so it reaches observers only when both objects exist.
     */
    public void notifyPlayerInfoObservers(String msgName, RenderPlayerMessage msg) {
        if (audioPlayerController != null && audioPlayerController.getPlayerInfoController() != null) {
            audioPlayerController.getPlayerInfoController().notifyObservers(msgName, msg);
        }

    }

    /**
     * Receives RenderAudioList payloads, which dispatcher posts in addition to the general screen
     * notification.
     */
    public void notifyPlayerListObservers(String msgName, RenderPlayListMessage msg) {
        if (playListController != null) {
            playListController.notifyObservers(msgName, msg);
        }
    }

    /**
     * Null observers are ignored. Render observers receive every dlp.screen message, whatever its
     * name.
     */
    public void registerRenderObserver(DCSDataObserver<RenderPayload> dcsObserver) {
        if (dcsObserver == null) {
            return;
        }
        if (renderController == null) {
            renderController = new RenderController();
        }
        renderController.registerObserver(dcsObserver);
    }

    /**
     * Unlike most unregister methods here, a null observer is passed on to the controller rather
     * than ignored.
     */
    public void unregisterRenderObserver(DCSDataObserver<RenderPayload> dcsObserver) {
        if (renderController != null) {
            renderController.unregisterObserver(dcsObserver);
        }
    }

    public void notifyRenderObservers(String msgName, RenderPayload msg) {
        if (renderController != null) {
            renderController.notifyObservers(msgName, msg);
        }
    }

    /**
     * Throws Error rather than an Exception, so catch (Exception) blocks, including the one in
     * dispatcher, do not intercept it. Both null and "" fail the check.
     */
    private void checkDevice() {
        if (TextUtils.isEmpty(mDeviceId)) {
            throw new Error("mDeviceId  " + mDeviceId + " is empty");
        }
    }

    /**
     * Set by the caller once authentication succeeds. dispatcher reads the flag for each
     * non-authentication message, so setting it back to false stops routing of the other
     * namespaces from the next message on.
     */
    public void setVerifySucc(boolean flag) {
        isVerifySucc = flag;
    }

    public boolean isVerifySucc() {
        return isVerifySucc;
    }

    /**
     * The authentication controller exists only after this call. verifyUser and the three pair
     * methods do nothing without it.
     */
    public void registerAuthenticationObserver(AuthenticationObserver observer) {
        if (authenticationController == null) {
            authenticationController = new AuthenticationController();
        }
        authenticationController.registerObserver(observer);
    }

    public void unregisterAuthenticationObserver(AuthenticationObserver observer) {
        if (authenticationController != null) {
            authenticationController.unregisterObserver(observer);
        }
    }

    public void notifyAuthenticationObservers(String msgName, String jsonObj) {
        if (authenticationController != null) {
            authenticationController.notifyObservers(msgName, jsonObj);
        }
    }

    public void verifyUser(String userName) {
        verifyUser(userName, null);
    }

    /**
     * Does not call checkDevice, so with an empty device ID the request is still handed to the
     * controller.
     */
    public void verifyUser(String userName, ISendMessageHandler sendMessageHandler) {
        if (authenticationController != null) {
            authenticationController.verifyUser(mDeviceId, userName, sendMessageHandler);
        }
    }

    public void passportPair() {
        passportPair(null);
    }

    /**
     * The pass code is read from DuerApp on each call and is not stored here.
     */
    public void passportPair(ISendMessageHandler sendMessageHandler) {
        if (authenticationController != null) {
            String authToken = DuerApp.getInstance().getPassCode();
            authenticationController.passportPair(mDeviceId, authToken, sendMessageHandler);
        }
    }

    public void thirdPartyPair(String userName) {
        thirdPartyPair(userName, null);
    }

    /**
     * Like verifyUser, this skips the device check and sends the user name as given.
     */
    public void thirdPartyPair(String userName, ISendMessageHandler sendMessageHandler) {
        if (authenticationController != null) {
            authenticationController.thirdPartyPair(mDeviceId, userName, sendMessageHandler);
        }
    }

    public void deviceCodePair() {
        deviceCodePair(null);
    }

    /**
     * Needs only the device ID. It is dropped when no authentication observer has registered.
     */
    public void deviceCodePair(ISendMessageHandler sendMessageHandler) {
        if (authenticationController != null) {
            authenticationController.deviceCodePair(mDeviceId, sendMessageHandler);
        }
    }

    /**
     * No null check on the observer. The system-update controller is created here and nowhere
     * else.
     */
    public void registerSystemUpdateObserver(DCSDataObserver<SystemUpdateStatusPayload> dcsDataObserver) {
        if (systemUpdateController == null) {
            systemUpdateController = new SystemUpdateController();
        }
        systemUpdateController.registerObserver(dcsDataObserver);
    }

    public void unregisterSystemUpdateObserver(DCSDataObserver<SystemUpdateStatusPayload> dcsObserver) {
        if (dcsObserver != null && systemUpdateController != null) {
            systemUpdateController.unregisterObserver(dcsObserver);
        }
    }

    public void notifySystemUpdateObservers(String msgName, SystemUpdateStatusPayload msg) {
        if (systemUpdateController != null) {
            systemUpdateController.notifyObservers(msgName, msg);
        }

    }

    public void systemUpdateGetStatus() {
        systemUpdateGetStatus(null);
    }

    /**
     * Like the other system-update call, this skips checkDevice and needs
     * registerSystemUpdateObserver first.
     */
    public void systemUpdateGetStatus(ISendMessageHandler sendMessageHandler) {
        if (systemUpdateController != null) {
            systemUpdateController.sendGetStatus(mDeviceId, sendMessageHandler);
        }
    }

    public void systemUpdate() {
        systemUpdate(null);
    }

    /**
     * Asks the device to update. It is silently skipped before a system-update observer has
     * registered.
     */
    public void systemUpdate(ISendMessageHandler sendMessageHandler) {
        if (systemUpdateController != null) {
            systemUpdateController.sendUpdate(mDeviceId, sendMessageHandler);
        }
    }

    /**
     * The tv-link controller is created here. All startLink and startUnlink overloads depend on
     * it.
     */
    public void registerTvLinkObserver(TvLinkObserver observer) {
        if (tvLinkController == null) {
            tvLinkController = new TvLinkController();
        }
        tvLinkController.registerObserver(observer);
    }

    public void unregisterTvLinkObserver(TvLinkObserver observer) {
        if (observer != null && tvLinkController != null) {
            tvLinkController.unregisterObserver(observer);
        }
    }

    public void notifyTvlinkObservers(String msgName, String msg) {
        if (tvLinkController != null) {
            tvLinkController.notifyObservers(msgName, msg);
        }

    }

    public void tvLinkGetStatus() {
        tvLinkGetStatus(null);
    }

    /**
     * Skips checkDevice and needs a registered tv-link observer.
     */
    public void tvLinkGetStatus(ISendMessageHandler sendMessageHandler) {
        if (tvLinkController != null) {
            tvLinkController.sendGetStatus(mDeviceId, sendMessageHandler);
        }
    }

    /**
     * The overloads without a code send tcpCode 0.
     */
    public void startLink() {
        startLink(0);
    }

    public void startLink(ISendMessageHandler sendMessageHandler) {
        startLink(0, sendMessageHandler);
    }

    public void startLink(long tcpCode) {
        startLink(tcpCode, null);
    }

    /**
     * Every startLink overload ends here. The code and handler are passed through when the tv-link
     * controller exists.
     */
    public void startLink(long tcpCode, ISendMessageHandler sendMessageHandler) {
        if (tvLinkController != null) {
            tvLinkController.sendStartLink(mDeviceId, tcpCode, sendMessageHandler);
        }
    }

    public void startUnlink() {
        startUnlink(0);
    }

    public void startUnlink(ISendMessageHandler sendMessageHandler) {
        startUnlink(0, sendMessageHandler);
    }

    public void startUnlink(long tcpCode) {
        startUnlink(tcpCode, null);
    }

    /**
     * Every startUnlink overload ends here, with 0 as the code when none was given.
     */
    public void startUnlink(long tcpCode, ISendMessageHandler sendMessageHandler) {
        if (tvLinkController != null) {
            tvLinkController.sendStartUnlink(mDeviceId, tcpCode, sendMessageHandler);
        }
    }

    public void playbackControllerCommand(PlaybackCommand command) {
        playbackControllerCommand(command, null);
    }

    /**
     * Creates PlayBackController on demand, so playback commands need no registration. A null
     * command throws NullPointerException at the switch, and any value outside the four listed
     * cases falls to default and sends nothing.
     */
    public void playbackControllerCommand(PlaybackCommand command, ISendMessageHandler sendMessageHandler) {
        if (playBackController == null) {
            playBackController = new PlayBackController();
        }
        switch (command) {
            case PLAY:
                playBackController.play(mDeviceId, sendMessageHandler);
                break;
            case STOP:
                playBackController.stop(mDeviceId, sendMessageHandler);
                break;
            case PREVIOUS:
                playBackController.previous(mDeviceId, sendMessageHandler);
                break;
            case NEXT:
                playBackController.next(mDeviceId, sendMessageHandler);
                break;
            default:
                break;
        }
    }

    public void updateTTSInfo(TTSInfoPayload ttsInfo) {
        updateTTSInfo(ttsInfo, null);
    }

    /**
     * Needs registerTTSInfoObserver first. Unlike the tv-link and system-update commands, this one
     * does check the device ID.
     */
    public void updateTTSInfo(TTSInfoPayload ttsInfo, ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (ttsInfoController != null) {
            ttsInfoController.sendUpdateTTSInfo(mDeviceId, ttsInfo, sendMessageHandler);
        }
    }

    public void getTTSInfoStatus() {
        getTTSInfoStatus(null);
    }

    /**
     * Requests the current TTS info. The reply arrives in the dlp.tts_info namespace and is routed
     * by dispatcher.
     */
    public void getTTSInfoStatus(ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (ttsInfoController != null) {
            ttsInfoController.sendGetTTSInfo(mDeviceId, sendMessageHandler);
        }
    }

    /**
     * No null check on the observer. The TTS controller is created here and nowhere else.
     */
    public void registerTTSInfoObserver(DCSDataObserver<TTSInfoPayload> observer) {
        if (ttsInfoController == null) {
            ttsInfoController = new TTSInfoController();
        }
        ttsInfoController.registerObserver(observer);
    }

    public void unregisterTTSInfoObserver(DCSDataObserver<TTSInfoPayload> observer) {
        if (ttsInfoController != null) {
            ttsInfoController.unregisterObserver(observer);
        }
    }

    public void notifyTTSInfoObserver(String msgName, TTSInfoPayload info) {
        if (ttsInfoController != null) {
            ttsInfoController.notifyObservers(msgName, info);
        }
    }

    public void setBotId(BotIdPayload payload) {
        setBotId(payload, null);
    }

    /**
     * Sent only when a debug observer has registered, because only registerDebugObserver creates
     * the debug controller.
     */
    public void setBotId(BotIdPayload payload, ISendMessageHandler sendMessageHandler) {
        checkDevice();
        if (debugController != null) {
            debugController.setBotId(mDeviceId, payload, sendMessageHandler);
        }
    }

    public void registerDebugObserver(DCSDataObserver<DebugStatusPayload> observer) {
        if (debugController == null) {
            debugController = new DebugController();
        }
        debugController.registerObserver(observer);
    }

    public void unregisterDebugObserver(DCSDataObserver<DebugStatusPayload> observer) {
        if (debugController != null) {
            debugController.unregisterObserver(observer);
        }
    }

    public void notifyDebugObservers(String msgName, DebugStatusPayload info) {
        if (debugController != null) {
            debugController.notifyObservers(msgName, info);
        }
    }

    /**
     * Clears the observers of every controller that exists but keeps the controllers themselves,
     * so later command calls still send. Send-status handlers are cleared separately by
     * removeAllMsgSendCallback.
     */
    public void unregisterAllObservers() {
        if (audioPlayerController != null) {
            audioPlayerController.clearObservers();
        }

        if (playListController != null) {
            playListController.clearObservers();
        }

        if (alertController != null) {
            alertController.clearObservers();
        }
        if (screenController != null) {
            screenController.clearObservers();
        }
        if (speakerController != null) {
            speakerController.clearObservers();
        }
        if (deviceInfoController != null) {
            deviceInfoController.clearObservers();
        }

        if (locationController != null) {
            locationController.clearObservers();
        }
        if (protocolController != null) {
            protocolController.clearObservers();
        }
        if (renderController != null) {
            renderController.clearObservers();
        }
        if (authenticationController != null) {
            authenticationController.clearObservers();
        }
        if (systemUpdateController != null) {
            systemUpdateController.clearObservers();
        }
        if (tvLinkController != null) {
            tvLinkController.clearObservers();
        }
        if (playBackController != null) {
            playBackController.clearObservers();
        }
        if (ttsInfoController != null) {
            ttsInfoController.clearObservers();
        }
        if (debugController != null) {
            debugController.clearObservers();
        }
    }

    /**
     * Empties the send-status listener list but keeps the list object, so addSendMessageHandler
     * can refill it.
     */
    public void removeAllMsgSendCallback() {
        if (mSendMessageHandlers != null) {
            mSendMessageHandlers.clear();
        }
    }

    /**
     * Stops the worker. The flag ends the loop, and the interrupt wakes a take() that is blocked
     * on an empty queue; the worker then passes null to dispatcher, where parsing yields no
     * message, before the loop re-checks the flag.
     */
    public void close() {
        mDispatcherIsRunning = false;
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    /**
     * Queues one raw JSON message and, on the very first call, starts the single worker thread
     * that drains the queue. Null or empty strings are not queued, but the call still starts the
     * worker if needed. synchronized makes the mThread null check and the thread creation a single
     * step across callers; it also means a caller blocked in put keeps other dispatch callers
     * waiting.
     */
    public synchronized void dispatch(String data) {

        if (!TextUtils.isEmpty(data)) {
            try {
                // Blocks while the queue already holds 10 strings. If the wait is interrupted, the
                // exception is logged and this message is lost.
                mBlockingQueue.put(data);
            } catch (InterruptedException e) {
                ConsoleLogger.printException(ControllerManager.class, "dispatch()", e);
            }
        }
        if (mThread == null) {
            // The flag is raised before the thread starts, so the first pass of the loop always
            // runs.
            mDispatcherIsRunning = true;
            mThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (mDispatcherIsRunning) {
                        // Locks the Runnable itself, not the manager, so it does not contend with
                        // the lock taken by dispatch.
                        synchronized (this) {
                            String message = null;
                            try {
                                // Waits for the next message. On interrupt, message stays null,
                                // and dispatcher discards it because parsing null yields no
                                // message.
                                message = mBlockingQueue.take();
                            } catch (InterruptedException e) {
                                ConsoleLogger.printException(ControllerManager.class, "mBlockingQueue.take()", e);
                            }
                            dispatcher(message);
                        }
                    }
                }
            });
            mThread.start();
        }

    }

    /**
     * Runs only on the worker thread. It parses the envelope, rejects incomplete headers and
     * repeated IDs, then picks a flag by namespace and name, parses the payload text again into
     * the matching type, and posts it to mHandler. Names not listed for a namespace, and unknown
     * namespaces, are dropped without notice.
     */
    private void dispatcher(String data) {
        try {
            // A new JsonHelper and Gson are built for each message.
            JsonHelper helper = new JsonHelper();
            Gson gson = helper.buildGson();
            ToClient message = gson.fromJson(data, ToClient.class);
            //对重复的消息进行过滤
            if (message == null || message.getToClientPayload() == null || message.getToClientPayload()
                    .getHeader() == null) {
                // A message without a payload or header cannot be identified, so it is discarded
                // before deduplication.
                return;
            }
            String messageId = message.getToClientPayload().getHeader().getMessageId();
            // Deduplication window. For example, with 100 IDs stored, a new ID removes index 99,
            // the oldest, and is inserted at index 0, so the size stays 100. An ID still present
            // in the list makes the whole message be dropped.
            if (!mLastMessageIds.contains(messageId)) {
                if (mLastMessageIds.size() == MAX_CACHED_MESSAGE_ID_NUM) {
                    mLastMessageIds.remove(MAX_CACHED_MESSAGE_ID_NUM - 1);
                }
                mLastMessageIds.add(0, messageId);
            } else {
                return;
            }

            String namespace = message.getToClientPayload().getHeader().getNamespace();
            String msgName = message.getToClientPayload().getHeader().getName();
            // The payload defaults to an empty JSON object, so the typed parses below still
            // produce an object, with its fields unset.
            String jsonObj = "{}";

            if (message.getToClientPayload().getPayload() != null) {
                // The payload object is turned back into JSON text by toString, then parsed again
                // into a specific class in each branch below.
                jsonObj = message.getToClientPayload().getPayload().toString();
            }

            // Authentication payloads are forwarded as raw JSON text, whatever the message name.
            if ("dlp.authentication".equals(namespace)) {
                //认证消息总是处理，其他消息需认证成功后才处理
                sendMessageToHandler(FLAG_AUTHENTICATION, jsonObj, msgName);
            } else if (isVerifySucc()) {

                // Only Status, MuteChanged and VolumeChanged reach speaker observers; other
                // speaker names are ignored.
                if ("dlp.speaker_controller".equals(namespace)) { //音量等信息
                    if ("Status".equals(msgName) || "MuteChanged".equals(msgName) || "VolumeChanged".equals
                            (msgName)) {
                        SpeakerStatusPayload speakerInfo = gson.fromJson(jsonObj, SpeakerStatusPayload
                                .class);
                        sendMessageToHandler(FLAG_SPEAKER_STATUS, speakerInfo, msgName);
                    }
                } else if ("dlp.audio_player".equals(namespace)) { //音乐播放的相关信息
                    if ("Status".equals(msgName)) {
                        AudioplayerStatusPayload audioplayerInfo = gson.fromJson(jsonObj,
                                AudioplayerStatusPayload.class);
                        sendMessageToHandler(FLAG_AUDIO_PLAYER_STATUS, audioplayerInfo, msgName);
                        // The status is posted before the token update, so the status notification
                        // is queued on the main thread ahead of any cached player info that
                        // currentAudioTokenUpdated releases.
                        currentAudioTokenUpdated(audioplayerInfo.getToken());
                    } else if ("PlaybackFailed".equals(msgName) || "PlaybackPaused".equals(msgName) || "PlaybackFinished".equals(msgName)
                            || "PlaybackStarted".equals(msgName) || "PlaybackStopped".equals(msgName) || "PlaybackResumed".equals(msgName)
                            || "PlaybackNearlyFinished".equals(msgName) || "PlaybackStutterStarted".equals(msgName)
                            || "PlaybackStutterFinished".equals(msgName) || "ProgressReportIntervalElapsed".equals(msgName)) {

                        // Ten playback event names share one payload type and one flag. Only
                        // PlaybackStarted also moves the current audio token.
                        PlaybackInfoPayload playbackInfo = gson.fromJson(jsonObj,
                                PlaybackInfoPayload.class);
                        sendMessageToHandler(FLAG_PLAYBACK_STATUS, playbackInfo, msgName);
                        if ("PlaybackStarted".equals(msgName)){
                            currentAudioTokenUpdated(playbackInfo.getToken());
                        }

                    }
                } else if ("dlp.alerts".equals(namespace)) { //闹钟的相关信息
                    // Status, AlertStarted and AlertStopped share AlertsGetStatusPayload. The
                    // payload is converted to an AlertMessage later, on the main thread.
                    if ("Status".equals(msgName) || "AlertStarted".equals(msgName) || "AlertStopped".equals(msgName)) {
                        AlertsGetStatusPayload alertInfo = gson.fromJson(jsonObj, AlertsGetStatusPayload
                                .class);
                        sendMessageToHandler(FLAG_ALERT_INFO, alertInfo, msgName);
                    }
                } else if ("dlp.system_information".equals(namespace)) { //设备信息
                    if ("Status".equals(msgName)) {
                        // Only Status messages of the system-information namespace are forwarded.
                        DeviceInfoPayLoad deviceInfo = gson.fromJson(jsonObj, DeviceInfoPayLoad.class);
                        sendMessageToHandler(FLAG_DEVICEINFO_STATUS, deviceInfo, msgName);
                    }
                } else if ("dlp.screen".equals(namespace)) {
                    //渲染的信息
                    RenderType type = RenderPayload.getRenderType(msgName, jsonObj);

                    RenderPayload payload = null;
                    //根据不同的类型进行进行json解析
                    switch (type) {
                        case HTML_VIEW:
                            payload = gson.fromJson(jsonObj, HtmlViewPayload.class);
                            break;
                        case LINK_CLICKED:
                            payload = gson.fromJson(jsonObj, LinkClickedPayload.class);
                            break;
                        case VOICE_INPUT_TEXT:
                            payload = gson.fromJson(jsonObj, RenderVoiceInputTextPayload.class);
                            break;
                        case TEXT_CARD:
                            payload = gson.fromJson(jsonObj, TextCardPayload.class);
                            break;
                        case STANDARD_CARD:
                            payload = gson.fromJson(jsonObj, StandardCardPayload.class);
                            break;
                        case LIST_CARD:
                            payload = gson.fromJson(jsonObj, ListCardPayload.class);
                            break;
                        case IMAGE_LIST_CARD:
                            payload = gson.fromJson(jsonObj, ImageListCardPayload.class);
                            break;
                        case RENDER_PLAYER_INFO:
                            payload = gson.fromJson(jsonObj, RenderPlayerMessage.class);
                            break;
                        case RENDER_AUDIO_LIST:
                            payload = gson.fromJson(jsonObj, RenderPlayListMessage.class);
                            break;
                        case RENDER_DATE:
                            payload = gson.fromJson(jsonObj, RenderDatePayload.class);
                            break;
                        case RENDER_WEATHER:
                            payload = gson.fromJson(jsonObj, RenderWeatherPayload.class);
                            break;
                        case RENDER_AIR_QUALITY:
                            payload = gson.fromJson(jsonObj, RenderAirQualityPayload.class);
                            break;
                        case RENDER_TRAFFIC_RESTRICTION:
                            payload = gson.fromJson(jsonObj, RenderTrafficRestrictionPayload.class);
                            break;
                        case RENDER_STOCK:
                            payload = gson.fromJson(jsonObj, RenderStockPayload.class);
                            break;
                        case RENDER_NOTICE_MESSAGE:
                            payload = gson.fromJson(jsonObj, RenderNoticeMessagePayload.class);
                            break;
                        case RENDER_ALBUM_LIST:
                            payload = gson.fromJson(jsonObj, RenderAlbumListPayload.class);
                            break;
                        case REDNER_ALARM_LIST:
                            payload = gson.fromJson(jsonObj, RenderAlarmListPayload.class);
                            break;
                        case RENDER_ACTIVE_ALARM:
                            payload = gson.fromJson(jsonObj, RenderActiveAlarmPayload.class);
                            break;
                        case RENDER_TIMER_LIST:
                            payload = gson.fromJson(jsonObj, RenderTimerListPayload.class);
                            break;
                        case RENDER_ACTIVE_TIMER:
                            payload = gson.fromJson(jsonObj, RenderActiveTimerPayload.class);
                            break;
                        default:
                            break;
                    }

                    // A null payload, from the default branch, becomes a plain RenderPayload, so
                    // render observers still receive the type and the raw JSON.
                    if (payload == null) {
                        payload = new RenderPayload();
                    }
                    //保存当前Content的类型
                    payload.setRenderType(type);
                    //使用一个变量来保存返回的payload的jsonObject
                    payload.setJson(jsonObj);

                    // Every screen message, Status included, goes to render observers first. The
                    // checks below add the player-info and play-list channels for the two matching
                    // names.
                    sendMessageToHandler(FLAG_SCREEN, payload, msgName);
                    if (!"Status".equals(msgName)) {
                        if ("RenderPlayerInfo".equals(msgName)) {
                            // The JSON is parsed a second time as RenderPlayerMessage, and the
                            // result goes through the token check instead of being posted
                            // directly.
                            RenderPlayerMessage renderPlayerMsg = gson.fromJson(jsonObj, RenderPlayerMessage.class);
                            renderPlayerInfoUpdated(renderPlayerMsg);
                        } else if ("RenderAudioList".equals(msgName)) {
                            RenderPlayListMessage audioList = gson.fromJson(jsonObj, RenderPlayListMessage.class);
                            // Play lists are posted at once, with no token matching, on their own
                            // flag.
                            sendMessageToHandler(FLAG_SCREEN_AUDIO_LIST, audioList, msgName);

                        }
                    }
                } else if ("dlp.location".equals(namespace)) {
                    if ("Status".equals(msgName)) {
                        LocationPayLoad locationInfo = gson.fromJson(jsonObj, LocationPayLoad.class);
                        // Filtered into a LocationMessage here on the worker thread, so the
                        // Handler only casts it.
                        sendMessageToHandler(FLAG_LOCATION_STATUS, LocationMsgFilter.filter(locationInfo),
                                msgName);
                    }
                } else if ("dlp.protocol".equals(namespace)) {
                    if ("SupportedNamespaces".equals(msgName)) {
                        ProtocolPayLoad protocol = gson.fromJson(jsonObj, ProtocolPayLoad.class);
                        // Converted by ProtocolMsgFilter on the worker thread, as with location.
                        // Only SupportedNamespaces messages are handled.
                        sendMessageToHandler(FLAG_SUPPORT_EDNAME_SPACES, ProtocolMsgFilter.filter(protocol),
                                msgName);
                    }
                } else if ("dlp.system_update".equals(namespace)) {
                    if ("Status".equals(msgName)) {
                        SystemUpdateStatusPayload newSystemUpdate = gson.fromJson(jsonObj,
                                SystemUpdateStatusPayload.class);
                        // Only Status messages of the system-update namespace are forwarded.
                        sendMessageToHandler(FLAG_SYSTEM_UPDATE, newSystemUpdate, msgName);
                    }
                } else if ("dlp.extensions.tv_link".equals(namespace)) {
                    // Every tv-link message name is forwarded, as raw JSON text.
                    sendMessageToHandler(FLAG_TV_LINK, jsonObj, msgName);
                } else if ("dlp.tts_info".equals(namespace)) {
                    // Every TTS info message is parsed and forwarded, with no check on its name.
                    TTSInfoPayload ttsInfo = gson.fromJson(jsonObj, TTSInfoPayload.class);
                    sendMessageToHandler(FLAG_TTS_INFO, ttsInfo, msgName);
                } else if ("dlp.debug".equals(namespace)) {
                    if ("Status".equals(msgName)) {
                        DebugStatusPayload debugStatusPayload = gson.fromJson(jsonObj, DebugStatusPayload.class);
                        // Only debug Status messages are forwarded; other debug names are ignored.
                        sendMessageToHandler(FLAG_DEBUG, debugStatusPayload, msgName);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while parsing or routing lands here. A toast is posted only in
            // debug mode, while the raw data is always logged, and the worker loop continues with
            // the next message.
            if (com.baidu.duer.libcore.Config.isDebug()) {
                sendMessageToHandler(FLAG_JSON_PARSING_ERROR, "", "");
            }
            ConsoleLogger.printException(ControllerManager.class, "parser json error: " + data, e);
        }

    }

    /**
     * Takes a message from mHandler's pool and queues it for the main thread. The payload goes in
     * obj, and the name travels in the data bundle under FLAG_NAME.
     */
    private void sendMessageToHandler(int what, Object obj, String msgName) {
        Message msg = mHandler.obtainMessage();
        msg.obj = obj;
        msg.what = what;
        Bundle bundle = msg.getData();
        bundle.putString(FLAG_NAME, msgName);
        msg.sendToTarget();
    }

    /**
     * Called after a current-token report. When the token differs from the stored one, it replaces
     * it and releases at most one cached player info with that token, removing it from the cache.
     * For example, with infos for tokens B and C cached, a PlaybackStarted for C posts C's info
     * and leaves B cached.
     */
    private void currentAudioTokenUpdated(String token) {
        if (token != currentAudioToken) {
            currentAudioToken = token;
            Iterator<RenderPlayerMessage> iterator = cachedRenderPlayerInfos.iterator();
            while (iterator.hasNext()) {
                RenderPlayerMessage message = iterator.next();
                if (message.getToken().equals(currentAudioToken)) {
                    sendMessageToHandler(FLAG_SCREEN_PLAYER_INFO, message, "RenderPlayerInfo");
                    iterator.remove();
                    break;
                }
            }
        }
    }

    private void renderPlayerInfoUpdated(RenderPlayerMessage msg) {
        // Player infos without a token are dropped, since they could never match a current token.
        if (msg == null || msg.getToken() == null) {
            return;
        }
        // A match with the current audio posts the info immediately, and the cache is left
        // untouched.
        if (msg.getToken().equals(currentAudioToken)) {
            sendMessageToHandler(FLAG_SCREEN_PLAYER_INFO, msg, "RenderPlayerInfo");
        } else {
            Iterator<RenderPlayerMessage> iterator = cachedRenderPlayerInfos.iterator();
            while (iterator.hasNext()) {
                RenderPlayerMessage message = iterator.next();
                // An older cached entry with the same token is removed, so each token appears at
                // most once.
                if (message.getToken().equals(msg.getToken())) {
                    iterator.remove();
                }
            }

            // Example: the cache holds [C, B, A] and D arrives for a different current token. No
            // entry is removed by token, the size is 3, so A at index 2 is evicted and D goes to
            // index 0, giving [D, C, B].
            if (cachedRenderPlayerInfos.size() == MAX_CACHED_RENDER_PLAYER_INFO_NUM) {
                cachedRenderPlayerInfos.remove(MAX_CACHED_RENDER_PLAYER_INFO_NUM - 1);
            }
            cachedRenderPlayerInfos.add(0, msg);
        }
    }
}
