/*
 * Shows a full-screen dialog for one VoIP call and drives it through SpeechSpilVoip, with outgoing
 * or incoming layout chosen by PhoneState.isCall(). The buttons send cancel, hang-up, accept or
 * reject for the call index held in the shared PhoneState. RxBus events on the "phone_state" tag
 * either close the dialog or, on a successful join, record the start time and switch to the
 * in-call view. A once-per-second Timer shows the elapsed time from the static startTime. The Home
 * key, the recent-apps key or the scale button hand the call to FloatWindowService and close the
 * dialog. Mute and hands-free choices are stored in PreferenceSetting and restored into the check
 * boxes when the dialog is next created.
 */
package com.baidu.speech.spil.sdk.comm.phone;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.PhoneConstants;
import com.baidu.speech.spil.sdk.comm.SpeechSpilVoip;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.CallRecordUtil;
import com.baidu.speech.spil.sdk.comm.core.VolumeManager;
import com.baidu.speech.spil.sdk.comm.utils.FloatWindowPermissionChecker;
import com.baidu.speech.spil.sdk.comm.utils.PermissionUtils;
import com.baidu.speech.spil.sdk.comm.widget.CircleTextImage;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.assistant.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class PhoneDialogActivity extends Activity implements SensorEventListener, View.OnClickListener,
        CompoundButton.OnCheckedChangeListener {
    
    /**
     * Preference keys under which the mute and hands-free choices are stored; initView reads them
     * to preset the two check boxes.
     */
    public static final String PHONE_MUTE = "mute_state";
    public static final String PHONE_SPEAK = "speak_state";
    private static final String TAG = PhoneDialogActivity.class.getSimpleName();
    /**
     * Static so the TimerTask in startChat, which holds no activity reference, can compute elapsed
     * seconds; it is set when a join callback reports status 0.
     */
    private static long startTime;
    private SensorManager mManager ;
    /**
     * True only when bindService in showFloatWindow returned true; onDestroy unbinds only in that
     * case.
     */
    private boolean isConnected = false;
    public static long getStartTime() {
        return startTime;
    }
    public static void setStartTime(long startTime) {
        PhoneDialogActivity.startTime = startTime;
    }

    private TextView vTips;
    private ImageView vAccept;
    private ImageView vReject;
    private View vOkPart;
    private CircleTextImage vHeadIcon;
    private View vCancelPart;
    private View vMute;
    private View vHandFree;
    private CheckBox vMuteIcon;
    private CheckBox vHandFreeIcon;
    private TextView vNickName;
    private TextView vTimeTips;
    private ImageView vScale;
    private InnerReceiver innerReceiver;
    /**
     * Null until the float service connects. Once it is set, showFloatWindow and onResume talk to
     * the existing window instead of starting and binding the service.
     */
    private FloatWindowService.ServiceBinder serviceBinder;
    private FloatServiceConnection serviceConnection;
    private PowerManager localPowerManager = null;
    private PowerManager.WakeLock localWakeLock = null;
    private boolean isMuted = false;
    /**
     * Starts as true and is recomputed only for outgoing calls in initView.
     */
    private boolean isOnlyCallBox = true;

    /**
     * Read fresh from the shared PhoneState on each use, so every button sends the index of the
     * current call.
     */
    private int getCallIndex() {
        return PhoneState.getInstance().getCallIndex();
    }
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.logInfo(TAG, "onCreate");
        setContentView(R.layout.service_popup_window);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().setGravity(Gravity.CENTER);
        // Registration lets phoneState receive "phone_state" events; onDestroy undoes it.
        RxBus.get().register(this);
        // 监听 Home 键和多任务键
        registerKeyBroadcast();
        serviceConnection = new FloatServiceConnection();
        initData();
        initView();
        initSensor();
    }
    
    @Override
    protected void onResume() {
        LogUtil.logInfo(TAG, "onResume");
        super.onResume();
        // When the user returns from the floating window, it is hidden while the full dialog is
        // showing.
        if (serviceBinder != null) {
            serviceBinder.hidFloatingWindow();
        }
        // The listener is added on each resume but removed only in onDestroy.
        registerSensorListener() ;
    }
    
    @Override
    protected void onDestroy() {
        LogUtil.logInfo(TAG, "onDestroy");
        super.onDestroy();
        RxBus.get().unregister(this);
        if (serviceConnection != null && isConnected) {
            unbindService(serviceConnection);
        }
        unRegisterKeyBroadcast();
        unregisterSensorListener() ;
        // Stops the per-second timer so it no longer posts text updates to this destroyed view.
        cancelChat(vTimeTips);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.logInfo(TAG, "onStart");
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
        LogUtil.logInfo(TAG, "onRestart");
    }
    
    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logInfo(TAG, "onStop");
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LogUtil.logInfo(TAG, "onSaveInstanceState");
    }
    
    private void initData() {
        
    }

    private void initSensor () {
        mManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        localPowerManager = (PowerManager) getSystemService(POWER_SERVICE);
        localWakeLock = this.localPowerManager.newWakeLock(32, "MyPower");
        // Without reference counting, one release frees the lock however many acquire calls came
        // before it.
        localWakeLock.setReferenceCounted (false) ;
    }

    private void registerSensorListener () {
        this.mManager.registerListener(this, this.mManager.getDefaultSensor(Sensor.TYPE_PROXIMITY), 3);
    }

    private void unregisterSensorListener() {
        if (this.mManager != null) {
            // The wake lock is released before unregistering so the screen is not left held once
            // the activity is gone.
            if (this.localWakeLock.isHeld()) {
                this.localWakeLock.release();
            }
            this.mManager.unregisterListener(this);
        }
    }
    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading of exactly 0 acquires the wake lock and any other reading releases it. For
        // example, values[0] = 0.0 acquires it, and a later 5.0 releases it.
        float[] its = event.values;
        if (its != null && event.sensor.getType() == 8) {
            System.out.println("its[0]:" + its[0]);
            if (its[0] == 0.0) {
                LogUtil.logInfo(TAG,"hands up in calling activity");
                if (!this.localWakeLock.isHeld()) {
                    this.localWakeLock.acquire();
                }
            } else{
                LogUtil.logInfo(TAG,"hands moved in calling activity");
                if (this.localWakeLock.isHeld()) {
                    this.localWakeLock.setReferenceCounted(false);
                    this.localWakeLock.release();
                }
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    private void initView() {
        vMute = findViewById(R.id.dialog_mute_part);
        vMuteIcon = (CheckBox) findViewById(R.id.dialog_mute);
        vMuteIcon.setOnClickListener(this);
        vMuteIcon.setChecked(PreferenceSetting.getBoolean(this, PHONE_MUTE, false));
        
        vHandFree = findViewById(R.id.dialog_hand_free_part);
        vHandFreeIcon = (CheckBox) findViewById(R.id.dialog_hand_free);
        vHandFreeIcon.setOnClickListener(this);
        LogUtil.logInfo(TAG, " PHONE_SPEAK " + PreferenceSetting.getBoolean(this,
                PHONE_SPEAK, false));
        vHandFreeIcon.setChecked(PreferenceSetting.getBoolean(this,
                PHONE_SPEAK, false));
        vOkPart = findViewById(R.id.dialog_ok_part);
        vOkPart.setOnClickListener(this);
        vCancelPart = findViewById(R.id.dialog_cancel_part);
        vCancelPart.setOnClickListener(this);
        vAccept = (ImageView) findViewById(R.id.dialog_ok);
        vReject = (ImageView) findViewById(R.id.dialog_cancel);
        vTips = (TextView) findViewById(R.id.display_tips);
        vTimeTips = (Chronometer) findViewById(R.id.dialog_cancel_tips_top);
        vNickName = (TextView) findViewById(R.id.display_name);
        vHeadIcon = (CircleTextImage) findViewById(R.id.head_icon);
        vHeadIcon.setDefaultWidth(CircleTextImage.DefaultLength.DEFAULT_WIDTH_BIG);
        vScale = (ImageView) findViewById(R.id.dialog_scale);
        vScale.setOnClickListener(this);
        // Outgoing call. A call to the speaker (the account's own number) shows the fixed name and
        // default icon, any other the callee's name; the accept button is hidden.
        if (PhoneState.getInstance().isCall()) {
            // Compares the phone number of the current call record with the account's own number.
            isOnlyCallBox = TextUtils.equals(CallRecordUtil.getRecord().getPhone(), PhoneAccount.getInstance().getPhone());
            if (isOnlyCallBox) {
                vNickName.setText("我的音箱");
                vHeadIcon.setImageResource(R.drawable.label_call_default);
            } else {
                vNickName.setText(PhoneState.getInstance().getCallName());
                setHeadIcon(PhoneState.getInstance().getCallName());
            }
            vAccept.setVisibility(View.GONE);
            vOkPart.setVisibility(View.GONE);
            vTips.setText(R.string.c_phone_coming_tip_wait_accept);
            vReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.logInfo(TAG, "currentState " + PhoneState.getInstance().getCurrentState());
                    // In state 0 or 1 the call is cancelled and the record marked with status 1.
                    // In state 2 the call is hung up. In any other state the dialog only closes.
                    if (PhoneState.getInstance().getCurrentState() == 1
                            || PhoneState.getInstance().getCurrentState() == 0) {
                        SpeechSpilVoip.sdkCancelCall(getCallIndex());
                        CallRecordUtil.getRecord().setCallStatus(1);
                    } else if (PhoneState.getInstance().getCurrentState() == 2) {
                        SpeechSpilVoip.sdkHangupCall(getCallIndex());
                    }
                    finishAndHideDialog();
                }
            });
        } else {
            vNickName.setText(PhoneState.getInstance().getInComingCallName());
            setHeadIcon(PhoneState.getInstance().getInComingCallName());
            vAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtil.logInfo(TAG, "click vOK  " + PhoneState.getInstance().getCurrentState());
                    // State 1 accepts the call, changes the tip and hides the reject part. It also
                    // swaps the accept image to the cancel icon, so a later tap on the same button
                    // in state 2 hangs up and closes the dialog.
                    if (PhoneState.getInstance().getCurrentState() == 1) {
                        SpeechSpilVoip.sdkAcceptCall(getCallIndex());
                        vTips.setText(R.string.c_phone_coming_tips_calling);
                        vReject.setVisibility(View.GONE);
                        vCancelPart.setVisibility(View.GONE);
                        vAccept.setImageResource(R.drawable.icon_cancel);
                    } else if (PhoneState.getInstance().getCurrentState() == 2) {
                        SpeechSpilVoip.sdkHangupCall(getCallIndex());
                        finishAndHideDialog();
                    }
                }
            });
            vReject.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the record is marked with status 2 and the
                    // reject is sent.
                    finishAndHideDialog();
                    CallRecordUtil.getRecord().setCallStatus(2);
                    SpeechSpilVoip.sdkRejectCall(getCallIndex());
                }
            });
        }
        // Sets the visibility of the in-call controls and starts the timer if the call is already
        // in state 2.
        updateView();
        
        LogUtil.logInfo(TAG, "createWindow end");
        
    }
    
    /**
     * Also stops the float service, so a floating window opened earlier does not outlive the call.
     */
    private void finishAndHideDialog() {
        finish();
        hideFloatWindow();
    }
    
    /**
     * 关闭窗口
     */
    public void dismissWindow() {
        finish();
    }
    
    @Subscribe(
            tags = {
                    @Tag("phone_state")
            },
            thread = EventThread.MAIN_THREAD
            
    )
    public void phoneState(PhoneEvent event) {
        // Events with a null bundle are ignored entirely, whatever their callback type.
        CallbackType callbackType = event.getCallbackType();
        Bundle bundle = event.bundle;
        if (bundle != null) {
            LogUtil.logInfo(TAG, "callbackType " + callbackType);
            switch (callbackType) {
                case ON_MEDIA_STOP_CALL_BACK:
                case ON_LEAVE_CONF_STATUS_CALL_BACK:
                    try {
                        // Both of these callbacks close the dialog whatever the status; the status
                        // is only logged.
                        int status = bundle.getInt("state");
                        LogUtil.logInfo(TAG, "离开会议 status" + status + PhoneConstants.getInfo(status));
                        finishAndHideDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case ON_JOIN_CONF_STATUS_CALL_BACK:
                    try {
                        int status = bundle.getInt("state");
                        
                        LogUtil.logInfo(TAG, "ON_JOIN_CONF_STATUS_CALL_BACK status" + PhoneConstants.getInfo(status));
                        // Status 0 marks the moment the call started and switches to the in-call
                        // layout. Status 8 and all other statuses are only logged.
                        if (status == 0) {
                            PhoneDialogActivity.setStartTime(System.currentTimeMillis());
                            updateView();
                        } else if (status == 8) {
                            LogUtil.logInfo(TAG, "ON_JOIN_CONF_STATUS_CALL_BACK status" + PhoneConstants.getInfo(status));
                            
                        } else {
                            LogUtil.logDebug(TAG, PhoneConstants.getInfo(status));
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    }
    
    private void updateView() {
        // In state 2 the timer replaces the tip and the mute and hands-free controls appear.
        // Otherwise INVISIBLE hides those controls while keeping their space in the layout.
        if (PhoneState.getInstance().getCurrentState() == 2) {
            vTips.setText(R.string.c_phone_coming_tips_calling);
            vTips.setVisibility(View.GONE);
            vTimeTips.setVisibility(View.VISIBLE);
            vMute.setVisibility(View.VISIBLE);
            vHandFree.setVisibility(View.VISIBLE);
            startChat(vTimeTips);
            LogUtil.logInfo(TAG, "vTimeTips " + vTimeTips.getContentDescription());
        } else {
            vMute.setVisibility(View.INVISIBLE);
            vHandFree.setVisibility(View.INVISIBLE);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            
            // Consuming Back means the dialog cannot be dismissed with it.
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                // 小于20时用此方法控制通话音量
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                    int currentVolume = VolumeManager.getInstance(this).getPhoneVolume();
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_VOLUME_DOWN:
                            VolumeManager.getInstance(this).setPhoneVolume(--currentVolume);
                            return true;
                        case KeyEvent.KEYCODE_VOLUME_UP:
                            VolumeManager.getInstance(this).setPhoneVolume(++currentVolume);
                            return true;
                        default:
                            break;
                    }
                    
                }
                return super.onKeyDown(keyCode, event);
        }
        
    }
    
    /**
     * Every second, on the main thread, shows the elapsed time in state 2, or otherwise a waiting
     * tip for outgoing or incoming calls. The Timer is kept on the view, and a later call for the
     * same view cancels the earlier one.
     */
    public static void startChat(final TextView vTimeTips) {
        // Cancelling first keeps repeated calls, such as one from updateView on each join, from
        // stacking timers on the same view.
        cancelChat(vTimeTips);
        Timer timer = new Timer();
        vTimeTips.setTag(R.id.dialog_cancel_tips_top, timer);
        TimerTask timerTask = new TimerTask() {
            int cnt = 0;
            
            @Override
            public void run() {
                // TimerTask runs on the Timer's own thread, so the text change is posted to the
                // main looper where views may be touched.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        long endTime = System.currentTimeMillis();
                        if (PhoneState.getInstance().getCurrentState() == 2) {
                            // For example, a startTime 125000 ms ago gives 125 seconds, which is
                            // shown as "02:05".
                            vTimeTips.setText(getStringTimer((endTime - startTime) / 1000));
                        } else {
                            if (PhoneState.getInstance().isCall()) {
                                vTimeTips.setText(R.string.c_phone_coming_tip_wait_accept_short_1);
                            } else {
                                vTimeTips.setText(R.string.c_phone_coming_tips);
                            }
                        }
                        
                    }
                });
            }
        };
        // The first tick runs immediately and the rest follow every 1000 ms until cancelChat
        // cancels the Timer.
        timer.schedule(timerTask, 0, 1000);
    }

    private static void cancelChat(TextView vTimeTips) {
        // A null view is tolerated, and the tag is cleared afterwards so the next startChat finds
        // no stale Timer.
        if (vTimeTips == null) {
            return;
        }
        Object timer = vTimeTips.getTag(R.id.dialog_cancel_tips_top);
        if (timer instanceof Timer) {
            ((Timer) timer).cancel();
        }
        vTimeTips.setTag(R.id.dialog_cancel_tips_top, null);
    }
    
    /**
     * Hours appear only when nonzero. For example, 3725 gives h=1, m=2, s=5, formatted as
     * "01:02:05", while 125 gives "02:05".
     */
    private static String getStringTimer(long time) {
        String st = null;
        long h = time / 3600;
        long m = time % 3600 / 60;
        long s = time % 60;
        if (h > 0) {
            st = String.format(Locale.CHINA, "%02d:%02d:%02d", h, m, s);
        } else {
            st = String.format(Locale.CHINA, "%02d:%02d", m, s);
        }
        return st;
    }
    
    private void setHeadIcon(String nick) {
        // An empty or null nickname leaves the icon unchanged. The four fixed family labels get
        // their own drawables, and any other name is drawn as text over a background.
        if (!TextUtils.isEmpty(nick)) {
            if (nick.equals(getString(R.string.choose_label_father))) {
                vHeadIcon.setImageResource(R.drawable.label_call_father);
            } else if (nick.equals(getString(R.string.choose_label_mother))) {
                vHeadIcon.setImageResource(R.drawable.label_call_mother);
            } else if (nick.equals(getString(R.string.choose_label_grandfather))) {
                vHeadIcon.setImageResource(R.drawable.label_call_grandfather);
            } else if (nick.equals(getString(R.string.choose_label_grandmother))) {
                vHeadIcon.setImageResource(R.drawable.label_call_grandmother);
            } else {
                vHeadIcon.setImageResource(R.drawable.label_y_detail_background);
                vHeadIcon.setText4CircleImage(nick);
            }
        }
        
    }
    
    @Override
    public void onClick(View v) {
        // The scale button moves the call to the floating window, and the two check boxes toggle
        // mute and the speaker.
        switch (v.getId()) {
            case R.id.dialog_scale:
                checkPermissionOverLay();
                break;
            case R.id.dialog_mute:
                vMuteIcon.setChecked(vMuteIcon.isChecked());
                toggleMute(this);
                break;
            case R.id.dialog_hand_free:
                vHandFreeIcon.setChecked(vHandFreeIcon.isChecked());
                toggleSpeaker(this);
                break;
            
        }
    }
    
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        LogUtil.logInfo(TAG, "onCheckedChanged " + isChecked);
        // Handles the same two check boxes in the same way as onClick.
        switch (buttonView.getId()) {
            case R.id.dialog_mute:
                vMuteIcon.setChecked(vMuteIcon.isChecked());
                toggleMute(this);
                break;
            case R.id.dialog_hand_free:
                vHandFreeIcon.setChecked(vHandFreeIcon.isChecked());
                toggleSpeaker(this);
                break;
            
        }
        
    }
    
    /**
     * 申请悬浮窗权限
     */
    private void checkPermission() {
        // Requests SYSTEM_ALERT_WINDOW with request code 1. Granting shows the floating window,
        // while denying shows a toast and PermissionUtils' tips dialog; results arrive through
        // onRequestPermissionsResult.
        String[] permissionList = new String[]{
                Manifest.permission.SYSTEM_ALERT_WINDOW
        };
        PermissionUtils.requestPermissionsResult(this, 1, permissionList, new PermissionUtils.OnPermissionListener() {
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPermissionGranted() {
                LogUtil.logInfo(TAG, " onPermissionGranted");
                showFloatWindow();
            }
            
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            @Override
            public void onPermissionDenied() {
                LogUtil.logInfo(TAG, " onPermissionDenied");
                ToastUtil.showToast("请打开悬浮窗权限");
                PermissionUtils.showTipsDialog(PhoneDialogActivity.this);
            }
        });
    }
    
    // 检查悬浮窗权限并显示悬浮框
    private void checkPermissionOverLay() {
        checkPermissionAndShowWindow();
    }
    
    /**
     * 检查权限 并显示悬浮框
     */
    private void checkPermissionAndShowWindow() {
        
        // Without overlay permission, it asks for it and leaves the dialog open. With permission,
        // it shows the floating window, which also closes this dialog.
        if (!FloatWindowPermissionChecker.checkFloatWindowPermission()) {
            FloatWindowPermissionChecker.askForFloatWindowPermission(this);
        } else {
            showFloatWindow();
        }
        
    }
    
    
    /**
     * 显示悬浮框并关闭当前窗口
     */
    private void showFloatWindow() {
        Intent intent = new Intent(PhoneDialogActivity.this, FloatWindowService.class);
        // The first time, the service is started and then bound, and the binder arrives later
        // through FloatServiceConnection. Later calls reuse the binder to show the window again.
        if (serviceBinder == null) {
            startService(intent);
            isConnected = bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            serviceBinder.showFloatingWindow();
        }
        // The dialog closes right away, whatever bindService returned.
        dismissWindow();
    }
    
    private void hideFloatWindow() {
        Intent intent = new Intent(PhoneDialogActivity.this, FloatWindowService.class);
        stopService(intent);
    }
    
    public class FloatServiceConnection implements ServiceConnection {
        public FloatServiceConnection() {
            super();
        }
        
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Storing the binder switches showFloatWindow and onResume to the binder path.
            serviceBinder = (FloatWindowService.ServiceBinder) service;
        }
        
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
        
    }
    
    /**
     * 切换到通话模式，扬声器打开时将其关闭
     *
     * @param context
     * @param enable 未使用
     */
    public static void toggleSpeaker(Context context, boolean enable) {
        // Switches to in-call audio mode and can only turn the speaker off, never on.
        AudioManager am = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_CALL);
        boolean isSpeakerOn = am.isSpeakerphoneOn();
        if (isSpeakerOn) {
            am.setSpeakerphoneOn(!isSpeakerOn);
        }
    }
    
    /**
     * 开关扬声器
     *
     * @param context
     */
    private void toggleSpeaker(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(AUDIO_SERVICE);
        // The mode is set before the speaker state is read. The value sent to the SDK and stored
        // is what AudioManager reports after the flip.
        am.setMode(AudioManager.MODE_IN_CALL);
        boolean isSpeakerOn = am.isSpeakerphoneOn();
        LogUtil.logInfo(TAG, "am.isSpeakerphoneOn() " + am.isSpeakerphoneOn());
        am.setSpeakerphoneOn(!isSpeakerOn);
        LogUtil.logInfo(TAG, "am.isSpeakerphoneOn() " + am.isSpeakerphoneOn());
        //音频硬件置扬声器
        SpeechSpilVoip.sdkaudiospeakerout(am.isSpeakerphoneOn());
        PreferenceSetting.setBoolean(this, PHONE_SPEAK, am.isSpeakerphoneOn());
    }
    
    /**
     * 开关mute
     *
     * @param context
     */
    private void toggleMute(Context context) {
        // The stored preference is read instead of the field, so each toggle flips the persisted
        // state that initView also displays. For example, a stored false sends true to the SDK and
        // stores true.
        isMuted = PreferenceSetting.getBoolean(this, PHONE_MUTE, false);
        isMuted = !isMuted;
        LogUtil.logInfo(TAG, "isMuted " + isMuted);
        SpeechSpilVoip.sdkaudiomute(isMuted);
        PreferenceSetting.setBoolean(this, PHONE_MUTE, isMuted);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwarded so PermissionUtils can call back the listener passed in checkPermission.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        
    }
    
    /**
     * 注册广播
     */
    private void registerKeyBroadcast() {
        innerReceiver = new InnerReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra, which onReceive uses to tell Home
        // presses from recent-apps presses.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(innerReceiver, intentFilter);
    }
    
    private void unRegisterKeyBroadcast() {
        // Pairs with registerKeyBroadcast in onCreate.
        unregisterReceiver(innerReceiver);
    }
    
    class InnerReceiver extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // Either reason moves the call to the floating window; other reasons, or a missing
                // extra, are ignored.
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        checkPermissionOverLay();
                        LogUtil.logInfo(TAG, "Home键被监听");
                        
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        checkPermissionOverLay();
                        LogUtil.logInfo(TAG, "多任务键被监听");
                    }
                }
            }
        }
    }
}
