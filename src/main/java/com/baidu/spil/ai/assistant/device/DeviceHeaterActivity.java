/*
 * Drives a water-heater screen through the DuerDevice held by DemoApp. onCreate sets up three
 * click items and registers logging observers for device info, alerts and speaker data on the
 * device's controller manager. It then registers this activity for authentication events and
 * connects with up to 10 reconnect attempts. Each click checks that a device exists and sends one
 * request through controllerManager; replies arrive later at the observers, which only log them as
 * pretty JSON. After connecting, an unverified session is verified with the app's pass code id,
 * and a failed verification or status event shows a toast and disconnects.
 */
package com.baidu.spil.ai.assistant.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Toast;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerDevice;
import com.baidu.duer.smartmate.protocol.dlp.bean.autentication.DeviceCodePairReturnPayload;
import com.baidu.duer.smartmate.protocol.dlp.bean.deviceinfo.DeviceInfoPayLoad;
import com.baidu.duer.smartmate.proxy.IConnectionListener;
import com.baidu.duer.smartmate.proxy.bean.AlertMessage;
import com.baidu.duer.smartmate.proxy.bean.AuthenticationMessage;
import com.baidu.duer.smartmate.proxy.bean.SpeakerMessage;
import com.baidu.duer.smartmate.proxy.controller.AuthenticationObserver;
import com.baidu.duer.smartmate.proxy.controller.ControllerManager;
import com.baidu.duer.smartmate.proxy.controller.DCSDataObserver;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.sdk.base.DemoApp;
import com.baidu.spil.ai.assistant.sdk.directive.FunctionFragment;
import com.baidu.spil.ai.assistant.sdk.util.DemoUtils;
import com.baidu.spil.ai.assistant.util.LogUtil;

/**
 * 热水器
 */
public class DeviceHeaterActivity extends BaseActivity
        implements View.OnClickListener, IConnectionListener, AuthenticationObserver {
    static final String TAG = DeviceHeaterActivity.class.getSimpleName();
    /**
     * Assigned only in registerObservers when a device exists and stays null otherwise, so each
     * request method checks it before use.
     */
    ControllerManager controllerManager;
    private View openView;
    private View timerView;
    private View tmpSetView;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_heater);
        setTitleText(R.string.device_heater_title);
        initViews();
        // registerObservers runs before connectDevice, so the data observers are already in place
        // when the connection starts.
        registerObservers();
        connectDevice();

    }

    private void initViews() {
        openView = findViewById(R.id.item_open);
        openView.setOnClickListener(this);

        tmpSetView = findViewById(R.id.item_tmp_set);
        tmpSetView.setOnClickListener(this);

        timerView = findViewById(R.id.item_timer);
        timerView.setOnClickListener(this);
    }

    @Override public void onClick(View v) {
        // Each item first confirms that a device exists; the three ids lead to the device-info,
        // volume and alert requests respectively.
        switch (v.getId()) {
            case R.id.item_open:
                if (isDeviceAvailable()) {
                    queryDeviceInfo();
                }
                break;
            case R.id.item_tmp_set:
                if (isDeviceAvailable()) {
                    setVolume();
                }
                break;
            case R.id.item_timer:
                if(isDeviceAvailable()) {
                    queryAlertStatus();
                }
                break;

        }
    }

    private void queryAlertStatus() {
        LogUtil.d(TAG, " toSendDirective");   // 定时器
        // Any reply is handled by the alert observer registered in registerObservers.
        if (controllerManager != null){
            controllerManager.getAlertStatus();
        }
    }

    private void registerObservers() {
        DuerDevice device = DemoApp.getInstance().getDevice();
        // Without a device nothing is registered and controllerManager stays null.
        if (device != null) {
            controllerManager = device.getControllerManager();
            controllerManager.registerDeviceInfoObserver(new DCSDataObserver() {
                @Override
                public void onDataChanaged(String key, Object payload) {
                    // The untyped payload is cast directly, so a payload of another type would
                    // throw ClassCastException here; the other two observers cast the same way.
                    handleDeviceInfo(key, (DeviceInfoPayLoad) payload);
                }

                public void handleDeviceInfo(final String key, final DeviceInfoPayLoad deviceInfo) {
                    // A null payload is logged as a fixed text message instead of JSON.
                    final String result = deviceInfo != null ? DemoUtils.toPrettyJson(deviceInfo) : "数据信息为空";
                    LogUtil.d(TAG, " result " + result);
                }
            });
            controllerManager.registerAlertObserver(new DCSDataObserver() {
                @Override
                public void onDataChanaged(String key, Object payload) {
                    handleAlert(key, (AlertMessage) payload);
                }

                public void handleAlert(final String key, final AlertMessage alert) {
                    final String result = alert != null ? DemoUtils.toPrettyJson(alert) : "数据信息为空";
                    LogUtil.d(TAG, " result " + result); // 定时器
                }
            });

            controllerManager.registerSpeakerObserver(new DCSDataObserver() {
                @Override public void onDataChanaged(String key, Object payload) {
                    handleSpeaker(key, (SpeakerMessage) payload);
                }

                public void handleSpeaker(final String key, final SpeakerMessage deviceInfo) {
                    final String result = deviceInfo != null ? DemoUtils.toPrettyJson(deviceInfo) : "数据信息为空";
                    LogUtil.d(TAG, " result " + result);
                }
            });
        }
    }

    private void connectDevice() {
        DuerDevice device = DemoApp.getInstance().getDevice();
        if (device == null) {
            return;
        }
        // This activity is registered before connecting, so its onDataChanaged can receive the
        // VerifyUserReturn event that onConnected triggers.
        device.getControllerManager().registerAuthenticationObserver(this);
        device.setMaxReconnectTimes(10);
        // Passes this activity for both arguments; connection events then arrive at the
        // IConnectionListener methods below.
        device.connect(this, this);

    }

    private boolean isDeviceAvailable() {
        // Checks only the device and not controllerManager; the request methods guard that
        // separately.
        boolean flag = true;
        if (DemoApp.getInstance().getDevice() == null) {
            Toast.makeText(this, "device null ", Toast.LENGTH_SHORT).show();
            flag = false;
        }
        return flag;
    }


    private void queryDeviceInfo() {
        if (controllerManager != null) {
            controllerManager.getDeviceInfoStatus();    // 热水器信息
        }
    }

    private void setVolume() {
        if (controllerManager != null) {
            // Sends the fixed value 10 to setAdjustVolume.
            controllerManager.setAdjustVolume(10);
        }
    }

    /*************************************** IConnectionListener ****************************************************/
    @Override public void onConnected() {

        Toast.makeText(ASApplication.getContext(), "onConnected", Toast.LENGTH_SHORT).show();
        ConsoleLogger.logDebug(FunctionFragment.class,"onConnected");
    // Verification runs only when the controller manager reports that none has succeeded yet; the
    // answer arrives as a VerifyUserReturn event in onDataChanaged.
    if (!DemoApp.getInstance().getDevice().getControllerManager().isVerifySucc()) {
        //如果没verify过，在连接成功后进行verify
        LogUtil.d(TAG, " 如果没verify过，在连接成功后进行verify");
        String passCodeId = DuerApp.getInstance().getPassCodeId();

        DemoApp.getInstance().getDevice().getControllerManager().verifyUser(passCodeId);
    }
    }

    @Override public void onLocalConnected() {
        LogUtil.d(TAG, "onLocalConnected");
    }

    @Override public void onConnectionFailed() {
        ConsoleLogger.logDebug(FunctionFragment.class, "onConnectionFailed");
        Toast.makeText(ASApplication.getContext(), "onConnectionFailed", Toast.LENGTH_SHORT).show();
        LogUtil.d(TAG, "onConnectionFailed");

    }

    @Override public void onDisconnected() {
        ConsoleLogger.logDebug(FunctionFragment.class, "onDisconnected");
        Toast.makeText(ASApplication.getContext(), "onDisconnected", Toast.LENGTH_SHORT).show();
        LogUtil.d(TAG, "onDisconnected");
    }

    /*************************************** AuthenticationObserver *************************************************/

    @Override
    public void onDataChanaged(String eventName, AuthenticationMessage message) {
        LogUtil.d(TAG, "onDataChanged event" + eventName  + " message " + message);
        // VerifyUserReturn answers the verifyUser call from onConnected: success is recorded with
        // setVerifySucc on the device, and a null message or failure disconnects it.
        if ("VerifyUserReturn".equals(eventName)) {

            if (message != null && message.isVerifySucc()) {
                //验证成功
                //进行自己的业务
                DemoApp.getInstance().getDevice().setVerifySucc();
                Toast.makeText(ASApplication.getContext(), "VerifyUserReturn success", Toast.LENGTH_SHORT).show();

            } else {
                Toast.makeText(this, "鉴权失败，设备已被其他人使用", Toast.LENGTH_SHORT).show();
                //验证失败
                DemoApp.getInstance().getDevice().disconnect();
            }
        } else if ("Status".equals(eventName)) {
            // A Status event with a null message or a failed verification also disconnects; events
            // with any other name are ignored.
            if (message != null && message.isVerifySucc()) {
                //验证成功
                //进行自己的业务
                LogUtil.d(TAG, "status");
            } else {
                //验证失败
                Toast.makeText(this, "鉴权失败，设备已被其他人使用", Toast.LENGTH_SHORT).show();
                DemoApp.getInstance().getDevice().disconnect();
            }
        }
    }

    /**
     * Device code pairing results are ignored on this screen.
     */
    @Override
    public void onDeviceCodePairReturn(DeviceCodePairReturnPayload deviceCodePairReturnPayload) {

    }
}
