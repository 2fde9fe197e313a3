/*
 * Runs as a sticky foreground service that owns the voice-call SDK session. It loads the native
 * library, initialises the SDK environment and account, and turns SDK callbacks delivered over
 * RxBus under the "phone_state" tag into call-state changes, tones, toasts and call records.
 * Incoming and outgoing calls both pass through phoneState. That handler writes the shared
 * PhoneState singleton and CallRecordUtil's current record, starts or stops the ring and dial-tone
 * players, and calls resetEnv when a call ends or fails. onCreate must register on the bus and set
 * mContext before the volume observer is registered, and onDestroy unregisters both and starts the
 * service again.
 */
package com.baidu.speech.spil.sdk.comm.phone;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.speech.spil.sdk.comm.PhoneConstants;
import com.baidu.speech.spil.sdk.comm.SpeechSpilVoip;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.CallRecordUtil;
import com.baidu.speech.spil.sdk.comm.utils.PermissionUtil;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.assistant.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.Timer;
import java.util.TimerTask;

public class PhoneService extends Service {
    private static final String TAG = PhoneService.class.getSimpleName();
    private static final String[] RUN_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    private Context mContext;
    /**
     * Set when a join-conference callback reports a failure code, so that the following
     * leave-conference callback with state 0 clears it instead of showing a second end-of-call
     * toast.
     */
    private boolean showToast = false;
    public static final String CALL_FILE = "call.mp3";
    public static final String INCOMING_CALL_FILE = "alarm.mp3";
    public static final String CALL_INDEX = "callIndex";
    public static final String IS_CALL = "is_call";
    /**
     * Index of the current incoming call as reported by the SDK; it is mirrored into PhoneState
     * and zeroed by resetEnv.
     */
    private int callIndex = 0;
    private boolean isCall = true;
    private int phoneState = PhoneState.getInstance().getCurrentState();

    /**
     * Two players let the outgoing dial tone and the incoming ring be started and stopped
     * independently; stopCall touches only mediaPlayer and stopRing only mediaPlayerRing.
     */
    private MediaPlayerImpl mediaPlayer = new MediaPlayerImpl();
    private MediaPlayerImpl mediaPlayerRing = new MediaPlayerImpl();
    /**
     * initEnvResult is kept across attempts so the JNI callback target is set only until it first
     * succeeds; sdkCreateResult is overwritten on every initPhoneEnv attempt that passes the
     * permission and directory checks.
     */
    private boolean initEnvResult = false;
    private boolean sdkCreateResult = false;


    static {

        // loadLibrary comes first in the same try, so if the native library cannot be loaded the
        // UnsatisfiedLinkError is caught and PhoneConstants.initInfoMap is skipped as well, while
        // the class itself still loads.
        try {
            System.loadLibrary("speechSpilVoip_app");
            PhoneConstants.initInfoMap();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }

    }
    /**
     * Observes every Settings.System change, since it is registered with descendants, and
     * re-applies the current voice-call stream volume each time.
     */
    public class SettingsContentObserver extends ContentObserver {
        Context context;

        public SettingsContentObserver(Context c, Handler handler) {
            super(handler);
            context = c;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int currentVolume = audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            LogUtil.logDebug(TAG, "音量：" + currentVolume);
            // Writes back the value just read, with flags 0 so no volume UI is shown; the stream
            // level itself does not change.
            audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currentVolume, 0);
        }
    }

    /**
     * Does nothing for a null context. On API 26 and later (SDK_INT > 25) it uses
     * startForegroundService, which obliges the service to call startForeground soon after, as
     * onCreate does.
     */
    public static void startService(Context context){

        if(context != null) {
            Intent intent = new Intent();
            intent.setClass(context, PhoneService.class);
            if (Build.VERSION.SDK_INT > 25) {
                context.startForegroundService(intent);
            }else{
                context.startService(intent);
            }
        }
    }

    /**
     * Starts the service through startService(Context), in the foreground on API 26 and later,
     * where a plain start from the background throws.
     */
    private void startSelf(Context mContext){
        LogUtil.logError(TAG, "be destroy to startSelf");
        PhoneService.startService(mContext);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        // Returning null means the service cannot be bound and is used only through start
        // requests.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Before API 26 an empty Notification is passed to startForeground; from API 26 a
        // low-importance channel whose id and name are both TAG is created, and a notification
        // with the app icon is built on it.
        Notification notification = new Notification();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(this, TAG).setSmallIcon(getApplicationInfo().icon).build();
        }
        // Comes first in onCreate because a service started with startForegroundService must enter
        // the foreground promptly.
        startForeground(1, notification);

        LogUtil.logError(TAG, "PhoneService onCreate");
        // mContext must be set before registerVolumeChangeReceiver, which reads it.
        mContext = this;
        // Registering here lets phoneState receive SDK events tagged "phone_state" on the main
        // thread; onDestroy unregisters.
        RxBus.get().register(this);
        /*
        初始化SDK相关操作
         */
        initPhoneEnv();
        registerVolumeChangeReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        LogUtil.logError(TAG, " PhoneService onStartCommand ");

        // If the SDK is not yet initialised, for example because there was no login or permission
        // when onCreate ran, initialisation is retried on each start command. The account is
        // pushed to the SDK only once that succeeds, and the result of updateAccountInfo is not
        // checked.
        if(ASApplication.getInstance().isInitialized()){
            updateAccountInfo();
        }else{
            LogUtil.logError(TAG, " PhoneService onStartCommand  initPhoneEnv");
            initPhoneEnv();
            if(ASApplication.getInstance().isInitialized()){
                updateAccountInfo();
            }else{
                LogUtil.logError(TAG, "need to initPhoneEnv");
            }
        }

        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // never read here, so a null intent on restart does not matter.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.logError(TAG, " PhoneService onDestroy ");

        RxBus.get().unregister(this);

        unregisterVolumeChangeReceiver();

        // Starts the service again right after it is destroyed, once the bus and the observer are
        // unregistered.
        startSelf(this);
    }

    /*
    phone sdk 回调事件
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("phone_state")})
    public void phoneState(PhoneEvent event) {

        CallbackType callbackType = event.getCallbackType();
        Bundle bundle = event.bundle;

        // Events without a bundle are dropped entirely, whatever their callback type.
        if (bundle != null) {

            switch (callbackType) {
                case ON_SIGNAL_REGISTED_STATUS_CALL_BACK:
                    try {
                        int state = bundle.getInt("state");
                        LogUtil.logError(TAG, "ON_SIGNAL_REGISTED_STATUS_CALL_BACK " + state);
                        // Only state 1 counts as a successful registration; any other value clears
                        // the registered flag in PhoneAccount.
                        if (state == 1) {
                            LogUtil.logError(TAG, "Register success");
                            PhoneAccount.getInstance().setRegisterSuccess(true);
                        } else {
                            LogUtil.logError(TAG, "ON_SIGNAL_REGISTED_STATUS_CALL_BACK " + getResources().getString(R.string.phone_sdk_register_failed));
                            PhoneAccount.getInstance().setRegisterSuccess(false);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    break;
                case ON_SIGNAL_UNREGISTED_CALL_BACK:
                    try {
                        int state = bundle.getInt("state");
                        LogUtil.logError(TAG, "ON_SIGNAL_UNREGISTED_CALL_BACK " + state);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;

                case ON_INCOMING_CALL_CALL_BACK:
                    LogUtil.logError(TAG,"incoming call PhoneService");
                    // The ring starts before the bundle is read, so it plays even if reading the
                    // bundle or opening the dialog throws.
                    incomingCall();
                    try {
                        callIndex = bundle.getInt("callIndex");
                        remoteUserName = bundle.getString("remoteUserName");

                        // Marks the call as incoming in the local field; the PhoneState writes
                        // below mirror it so the dialog activity can read who is calling.
                        isCall = false;

                        PhoneState.getInstance().setInComingCallName(remoteUserName);
                        PhoneState.getInstance().setCall(false);
                        PhoneState.getInstance().setCurrentState(1); // ringing: it can be accepted
                        PhoneState.getInstance().setCallIndex(callIndex);
                        // Starts a new record of type 0 for the incoming call; the caller's user
                        // name fills both the name and the phone field.
                        CallRecordUtil.getRecord().setStartDate(System.currentTimeMillis());
                        CallRecordUtil.getRecord().setType(0);
                        CallRecordUtil.getRecord().setName(remoteUserName);
                        CallRecordUtil.getRecord().setPhone(remoteUserName);
                        PhoneUtils.toPhoneDialogActivity(this);


                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                case ON_JOIN_CONF_STATUS_CALL_BACK:
                    try {
                        int state = bundle.getInt("state");
                        String sn = bundle.getString("call_sn");
                        LogUtil.logError(TAG, "ON_JOIN_CONF_STATUS_CALL_BACK " + state + "  sn  " + sn);
                        LogUtil.logError(TAG, "ON_JOIN_CONF_STATUS_CALL_BACK status" + PhoneConstants.getInfo(state));
                        // Codes 1 to 7 and 100 each show their own toast. Code 2 also marks the
                        // record with call status 2, which the leave-conference handler keeps.
                        switch (state) {
                            case 1:
                                Utils.showToast("对方忙");
                                break;
                            case 2:
                                Utils.showToast("对方已拒绝");
                                CallRecordUtil.getRecord().setCallStatus(2);
                                break;
                            case 3:
                                Utils.showToast("对方未接听");
                                break;
                            case 4:
                                Utils.showToast("用户不在线");
                                break;
                            case 5:
                                Utils.showToast("申请资源失败");
                                break;
                            case 6:
                                Utils.showToast("网络超时");
                                break;
                            case 7:
                                Utils.showToast("话筒被占用");
                                break;
                            case 100:
                                Utils.showToast("呼叫失败");
                                break;
                            default:
                                break;
                        }


                        // Any code above 0 except 8 counts as a failure toast already shown. For
                        // example, state 3 shows its toast, sets showToast, stops the dial tone
                        // and resets; the later leave callback with state 0 then clears showToast
                        // without a second toast.
                        if (state > 0 && state != 8) {
                            showToast = true;
                        }


                        // State 0 is the connect: the start time goes to the dialog and to
                        // chatStartTime, both tones stop, and PhoneState moves to 2.
                        if (state == 0) {
                            PhoneDialogActivity.setStartTime(System.currentTimeMillis());
                            chatStartTime = System.currentTimeMillis();
                            stopCall();
                            stopRing();
                            PhoneState.getInstance().setCurrentState(2);
                        } else if (state == 8) {
                            prepareCall();
                            PhoneState.getInstance().setCurrentState(1);
                        } else {
                            stopCall();
                            resetEnv();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ON_MEDIA_STOP_CALL_BACK:

                    LogUtil.logError(TAG,"ON_MEDIA_STOP_CALL_BACK");
                    // Hangs up with the index stored in PhoneState before resetEnv zeroes it, so
                    // this order matters.
                    SpeechSpilVoip.sdkHangupCall(PhoneState.getInstance().getCallIndex());
                    resetEnv();
                    break;
                case ON_LEAVE_CONF_STATUS_CALL_BACK:
                    try {
                        int state = bundle.getInt("state");
                        LogUtil.logError(TAG, "离开会议 status" + state + PhoneConstants.getInfo(state));
                        // The end-of-call toast appears only for a normal leave (state 0) when no
                        // failure toast was already shown for this call.
                        if (state == 0) {
                            if (showToast) {
                                showToast = false;
                            } else {
                                Utils.showToast("结束通话");
                            }

                        }
                        // 加入记录
                        CallRecordUtil.getRecord().setEndDate(System.currentTimeMillis());
                        // currentState is read before resetEnv below sets it to 0. Connected calls
                        // get duration end minus chatStartTime, e.g. 70 000 − 10 000 = 60 000 ms,
                        // and status 0. A call still dialing or ringing gets duration 0; status 0
                        // becomes 3 and an already set status (1 or 2) is kept. At state 0 neither
                        // branch runs.
                        if (PhoneState.getInstance().getCurrentState() == 2) {
                            CallRecordUtil.getRecord().setDuration(CallRecordUtil.getRecord().getEndDate() - chatStartTime);
                            CallRecordUtil.getRecord().setCallStatus(0);

                        } else if (PhoneState.getInstance().getCurrentState() == 1) {
                            CallRecordUtil.getRecord().setDuration(0L);
                            if(CallRecordUtil.getRecord().getCallStatus() == 0){
                                CallRecordUtil.getRecord().setCallStatus(3);
                            }
                        }
                        // The record is uploaded for every leave callback. Then the tones, the
                        // shared state, the float window and the speaker and mute preferences are
                        // reset for the next call.
                        CallRecordUtil.addRecordToServer(CallRecordUtil.getRecord());
                        stopCall();
                        stopRing();
                        resetEnv();
                        hideFloatWindow();
                        PreferenceSetting.setBoolean(this, "speak_state", false);
                        PreferenceSetting.setBoolean(this, "mute_state", false);
                        PhoneDialogActivity.toggleSpeaker(this,true);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case ON_NETWORK_STATUS_CHANGED_CALL_BACK:
                    try {
                        int state = bundle.getInt("state");
                        LogUtil.logError(TAG, "ON_NETWORK_STATUS_CHANGED_CALL_BACK " + state);
                        // State 1 is treated as network lost: a call still dialing or ringing is
                        // cancelled with index 0 and its record gets status 1. Any other state
                        // re-registers signalling if the user is logged in.
                        if (state == 1) {
                            LogUtil.logError(TAG,"net " + ASApplication.getAppContext().getString(R.string.net_not_connected));
                            if(PhoneState.getInstance().getCurrentState() == 1){
                                SpeechSpilVoip.sdkCancelCall(0);
                                CallRecordUtil.getRecord().setCallStatus(1);
                            }
                        } else {
                            LogUtil.logError(TAG,"ON_NETWORK_STATUS_CHANGED_CALL_BACK " + state + "0：网络ok");
                            if (AccountManager.getInstance().isLoggedIn()) {
                                SpeechSpilVoip.sdkRegiste();
                            }
                            LogUtil.logError(TAG,"net " +ASApplication.getAppContext().getString(R.string.net_connected));

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case ON_PARTY_STATUS_CHANGED_CALL_BACK:
                    try {
                        bundle.getInt("state");
                        bundle.getString("partyUserName");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    /*
    进入来电模式
     */
    public void incomingCall(){
        // The ring loops until stopRing. A new one-off Timer stops it after 100 000 ms (100 s),
        // and that stopRing runs on the timer thread, not the main thread. The timer of an earlier
        // call is cancelled first, so it cannot stop this call's ring.
        startRing();
        if (ringTimer != null) {
            ringTimer.cancel();
        }
        Timer timer = new Timer();
        ringTimer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            stopRing();
            }
        }, 100000);
    }

    /**
     * Latest ring timer, kept so that a new incoming call can cancel the previous one.
     */
    private Timer ringTimer;

    /**
     * Starts the incoming-call asset and makes it loop until stopRing.
     */
    public void startRing(){
        if (mediaPlayerRing != null) {
            mediaPlayerRing.playAsset(INCOMING_CALL_FILE);
            mediaPlayerRing.setLooping(true);
        }
    }

    /*

        停止铃声
         */
    public void stopRing(){
        // Runs on the main thread from phoneState and on the timer's thread from incomingCall.
        if (mediaPlayerRing != null) {
            LogUtil.logError(TAG,"stop Phone ");
            mediaPlayerRing.stop();
            mediaPlayerRing.setLooping(false);
        }
    }

    /*
    进入拨号模式
     */
    public void prepareCall(){
        // Plays the dial tone and schedules stopCall on a new Timer after 100 000 ms (100 s); that
        // stopCall runs on the timer's thread.
        LogUtil.logError(TAG,"prepareCall ");
        startCall();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                stopCall();
            }
        }, 100000);
    }



    /*
        播放拨号音
         */
    public void startCall(){
        // Loops the call.mp3 asset as the outgoing dial tone until stopCall.
        if (mediaPlayer != null) {
            mediaPlayer.playAsset(CALL_FILE );
            mediaPlayer.setLooping(true);
        }
    }

    /*
        停止拨号音
         */
    public void stopCall(){
        if (mediaPlayer != null) {
            LogUtil.logError(TAG," stopCall(); ");
            mediaPlayer.stop();
            mediaPlayer.setLooping(false);
        }
    }

    /**
     * Needs both the log directory and the phone permission; without either, nothing is
     * initialised and the method returns the app-wide flag as it was.
     */
    private boolean initPhoneEnv() {
        boolean createFileResult = PhoneUtils.makePhoneLogFile();//创建日志目录
        boolean hasPermission = PermissionUtil.hasPhonePermission(this);

        LogUtil.logError(TAG, "createFileResult " + createFileResult + " hasPermission " + hasPermission);

        //只要有一项权限不满足就不能注册信令
        if (hasPermission && createFileResult) {
            // initEnv is called only until it first returns true, while the SDK is created again
            // on every attempt that gets this far.
            initEnvResult = initEnvResult ? initEnvResult : initEnv();
            sdkCreateResult = PhoneUtils.sdkCreate();

            LogUtil.logError(TAG, "initEnvResult:  " + initEnvResult + " sdkCreateResult : " + sdkCreateResult);
            // Only when both steps succeed is the application marked initialised and an
            // "update_communicate_register" event posted.
            if (initEnvResult && sdkCreateResult) {
                ASApplication.getInstance().setInitialized(true);
                UIUtil.postEvent("update_communicate_register", "register");
            }else {
                LogUtil.logError(TAG, "initEnvResult:  " + initEnvResult + " sdkCreateResult : " + sdkCreateResult);
            }
        }
        // Returns the application-wide flag, so it can be true from an earlier success even when
        // this attempt failed.
        return ASApplication.getInstance().isInitialized();
    }





    private boolean initEnv() {
        // Hands a new SpeechSpilVoip instance to the native side as the callback target;
        // initPhoneEnv caches the boolean result.
        boolean result = SpeechSpilVoip.setJNIEnvForCallback(new SpeechSpilVoip());
        LogUtil.logError(TAG, "setJNIEnvForCallback result " + result);
        return result;
    }

    /**
     * 更新SDK中的账号信息
     */
    private boolean updateAccountInfo() {
        LogUtil.logError(TAG,"updateAccountInfo ");
        // Pushes freshly built account info to the SDK; the result is false when that info could
        // not be built.
        return PhoneUtils.sdkUpdateAccount();

    }

    private void checkPermission() {

        boolean canDraw = false;
        String pkg = ASApplication.getAppContext().getPackageName();
        PackageManager pm = ASApplication.getAppContext().getPackageManager();

        if (pm.checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW, pkg) == PackageManager.PERMISSION_GRANTED) {
            canDraw = true;
        }
        if (canDraw) {
            LogUtil.logError(TAG,"getPermission");
        } else {
            LogUtil.logError(TAG,"getPermission SYSTEM_ALERT_WINDOW fail");
        }
    }
    private void showSettingDialog() {
        DialogUtil.showSimpleDialog(this, getString(R.string.phone_permission_record), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSetting();
            }
        });
    }
    private void openSetting() {
        Uri uri = Uri.parse("package:" + getPackageName());
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));

    }
    private SettingsContentObserver mSettingsContentObserver;
    /**
     * The Handler is created on onCreate's thread, so onChange runs on that thread's looper. The
     * observer watches the whole Settings.System tree because notifyForDescendants is true.
     */
    private void registerVolumeChangeReceiver(){
        //注册音量变化监听
        mSettingsContentObserver = new SettingsContentObserver(mContext,new Handler());
        mContext.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);
    }

    private void unregisterVolumeChangeReceiver(){
        // Unregisters the observer created in registerVolumeChangeReceiver, so onCreate must have
        // run first.
        mContext.getContentResolver().unregisterContentObserver(mSettingsContentObserver);
    }

    /**
     * Returns both the shared PhoneState and this service's call fields to idle: state 0, index 0,
     * outgoing, and empty names. It leaves the tones and the call record alone.
     */
    private void resetEnv(){
        PhoneState.getInstance().setCurrentState(0);
        PhoneState.getInstance().setCallIndex(0);
        PhoneState.getInstance().setCall(true);
        PhoneState.getInstance().setCallName("");
        PhoneState.getInstance().setInComingCallName("");
        callIndex = 0;
        isCall = true;
    }

    /**
     * Stops FloatWindowService; stopping a service that is not running has no effect.
     */
    private void hideFloatWindow(){
        Intent intent = new Intent(this, FloatWindowService.class);
        stopService(intent);
    }
    /**
     * User name of the most recent incoming caller, copied into PhoneState and the call record.
     */
    private String remoteUserName;

    /*
    通话接通的时间
     */
    private long chatStartTime;
}
