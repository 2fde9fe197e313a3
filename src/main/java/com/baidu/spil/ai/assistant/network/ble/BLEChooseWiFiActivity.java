/*
 * Hosts the Bluetooth Wi-Fi setup flow. It shows the network-choice fragment, binds BLEScanService
 * to find the speaker, and keeps the BLEDeviceControler that sends Wi-Fi data to it. The first
 * scanned device creates the controller, and an adapter shutdown is forwarded to that controller
 * as a read result. A local broadcast receiver handles networking results; it defers success and
 * failure while the app is in the background and replays them in onResume, and fragment changes
 * requested while stopped are likewise held until onStart. onDestroy unbinds the service, destroys
 * and clears the shared controller, and unregisters both receivers.
 */
package com.baidu.spil.ai.assistant.network.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.MyLifecycleHandler;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccessTokenFetcher;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.account.BindingChecker;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.network.Constants;
import com.baidu.spil.ai.assistant.network.WifiErrorActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.httplibrary.bean.DeviceInfoBean;
import com.baidu.spil.sdk.httplibrary.bean.SpeakerBean;
import com.baidu.spil.sdk.network.bean.SpeakerResult;
import com.baidu.spil.sdk.network.bean.SpeakerToken;
import com.baidu.spil.sdk.network.ble.BLEDeviceControler;
import com.baidu.spil.sdk.network.ble.BLEScanService;
import com.baidu.spil.sdk.network.ble.BLEService;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class BLEChooseWiFiActivity extends BaseActivity {

    private static final String logTag = "BLEChooseWiFiActivity";
    /**
     * Created in initViews and handed to the controller when the first device is found.
     */
    private BLEChooseWiFiFragment chooseWiFiFragment;
    /**
     * Set by onStop and cleared in onStart; volatile, so a read on any thread sees the latest
     * write.
     */
    private volatile boolean stopped = false;
    /**
     * Holds only the latest fragment requested through showFragmentSafely while stopped; onStop
     * clears it, so only requests made after stopping survive to onStart.
     */
    private Fragment pendingFragment;
    private TextView titleText;
    /**
     * Starts as the shared BLEDeviceControler.INSTANCE, which may be null, and is replaced by the
     * first scan result.
     */
    private BLEDeviceControler bleDeviceControler;
    private NetworkingReceiver networkingReceiver;
    /**
     * Latches on the first scan result and is never reset here, so only that device becomes the
     * controller's target.
     */
    private boolean deviceFound = false;
    private String deviceName;
    private String deviceAddress;
    /**
     * Non-null only while the scan service is bound and connected.
     */
    private BLEScanService bleScanService;
    private CoreRetrofitCall coreRetrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    private Gson gson = new Gson();

    public void reScan() {
        LogUtil.logDebug(logTag, "reScan bleScanService=" + bleScanService);
        // Restarts scanning by stopping and then starting; while the service is not connected,
        // both this and stopScan do nothing.
        if (bleScanService != null) {
            bleScanService.stopScan();
            bleScanService.startScan();
        }
    }

    public void stopScan() {
        LogUtil.logDebug(logTag, "reScan bleScanService=" + bleScanService);
        if (bleScanService != null) {
            bleScanService.stopScan();
        }
    }

    /**
     * Added to the service in onServiceConnected and removed on disconnect or destroy; only
     * onScanResult and onScanFailed react.
     */
    private BLEScanService.BLEScanListener scanListener = new BLEScanService.BLEScanListener() {
        @Override
        public void onTimeOut() {

        }

        @Override
        public void onScanResult(int callbackType, BluetoothDevice result) {
            final BluetoothDevice device = result;
            //在UI线程中更新UI
            BLEChooseWiFiActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any non-null result stops the scan, but only the first one in this
                    // activity's life sets the device name, address and controller. Later results,
                    // including those after reScan, change nothing else.
                    if (device != null) {
                        LogUtil.logDebug(logTag, "onScanResulted=" + deviceFound);
                        bleScanService.stopScan();
                        if (!deviceFound) {
                            deviceFound = true;
                            deviceName = device.getName();
                            deviceAddress = device.getAddress();
                            bleDeviceControler = BLEDeviceControler.getInstance(BLEChooseWiFiActivity.this,
                                    deviceName, deviceAddress, chooseWiFiFragment);
                        }
                        LogUtil.logDebug(logTag, "new device found ,device name = " + device.getName());
                    }
                }
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {

        }

        @Override
        public void onScanFailed(int errorCode) {
            //请具体错误请参照android.bluetooth.le.ScanCallback
            LogUtil.logDebug(logTag, "onScanFailed" + errorCode);
        }
    };

    /**
     * Links the scan listener to the service. The bindService call in onCreate triggers it, and
     * unbindService in onDestroy ends it.
     */
    private final ServiceConnection serviceConnection =  new ServiceConnection() {

        private BLEScanService.LocalBinder localBinder;

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.logDebug(logTag, "onServiceConnected");

            // The binder is expected to be BLEScanService's LocalBinder, whose getService returns
            // the running service object.
            localBinder = (BLEScanService.LocalBinder) iBinder;

            bleScanService = localBinder.getService();

            bleScanService.addBleScanListener(scanListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.logDebug(logTag, "onServiceDisconnected");
            // After this, reScan and stopScan are no-ops until the service connects again.
            bleScanService.removeBleScanListener(scanListener);
            bleScanService = null;
        }
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_base);

        initViews();
        // Picks up a controller already held in the shared INSTANCE; otherwise the field stays
        // null until a device is found.
        bleDeviceControler = BLEDeviceControler.INSTANCE;

        // Both receivers registered here are undone in onDestroy.
        register();
        setBluetoothReceiverEnabled(true);
        // The scan service stays bound until onDestroy, for reScan and stopScan.
        bindService(new Intent(this, BLEScanService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onBackPressed() {
        // While Constants.debugEnabled is set, leaving asks for confirmation. A success result
        // clears the flag, after which back simply closes.
        if (Constants.debugEnabled) {
            showGiveUpDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void initViews() {
        // Missing extras default to -1 and are passed to the fragment unchanged.
        long retryCount = getIntent().getLongExtra("BLE_RETRY_COUNT", -1);
        long connectTime = getIntent().getLongExtra("BLE_CONNECT_TIME", -1);
        chooseWiFiFragment = new BLEChooseWiFiFragment();
        chooseWiFiFragment.retryCount = retryCount;
        chooseWiFiFragment.connectTime = connectTime;
        showFragment(chooseWiFiFragment);
        stopped = false;
        ImageView back = (ImageView) findViewById(R.id.title_choose_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constants.debugEnabled){
                    showGiveUpDialog();
                } else {
                    finish();
                }
            }
        });

        titleText = (TextView) findViewById(R.id.title_text_center);
        titleText.setText(getString(R.string.choose_wifi_hint));
    }

    private void showGiveUpDialog() {
        DialogUtil.showOkCancelDialog(BLEChooseWiFiActivity.this,
                getString(R.string.give_up_config_network),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming logs the user out with USER_LOGOUT before closing; the cancel
                        // handler does nothing itself.
                        AccountManager.getInstance().logout2(AccountManager.LogoutType.USER_LOGOUT);
                        finish();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
    }

    public void sendWifiData(String ssid, int type, String connectXmlStr, SpeakerToken speakerToken, Headers headers) {
        LogUtil.logDebug(logTag, "sendWifiData bleDeviceControler=" + bleDeviceControler);
        // Re-reads the shared INSTANCE instead of relying on the field, so the field follows the
        // current controller; with none, the data is not sent.
        bleDeviceControler = BLEDeviceControler.INSTANCE;
        if (bleDeviceControler != null) {
            bleDeviceControler.sendWifiData(ssid, type, connectXmlStr, speakerToken, headers);
        }
    }

    public boolean reConnect() {
        if (bleDeviceControler != null) {
            // Returns false when no controller exists yet.
            return bleDeviceControler.reConnect();
        }
        return false;
    }

    public void showFragmentSafely(Fragment baseWiFiFragment) {

        // While stopped, no transaction is committed; the fragment waits in pendingFragment for
        // onStart, and a newer request replaces an older waiting one.
        if (!stopped) {
            LogUtil.logDebug(BLEChooseWiFiActivity.logTag, "showFragment stopped = false");
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.connect_content, baseWiFiFragment)
                    .commit();
        } else {
            LogUtil.logDebug(BLEChooseWiFiActivity.logTag, "showFragment stopped = true");
            pendingFragment = baseWiFiFragment;
        }
    }

    public void showFragment(Fragment baseWiFiFragment) {
        LogUtil.logDebug(BLEChooseWiFiActivity.logTag, "showFragment stopped = false");
        // Adds rather than replaces, so each new fragment stacks on earlier ones in
        // connect_content. It commits regardless of the stopped state.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.connect_content, baseWiFiFragment)
                .commit();
    }

    public void updateTitle(String title) {
        setTitleText(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any child activity's result, whatever its request code, is passed straight up as this
        // activity's result before it closes.
        setResult(resultCode, data);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.logDebug(BLEChooseWiFiActivity.logTag, "onStart");
        LogUtil.logDebug(BLEChooseWiFiActivity.logTag, "stopped = " + stopped);
        // Shows the fragment that waited while the activity was stopped.
        if (stopped && pendingFragment != null) {
            //change fragments
            stopped = false;
            showFragment(pendingFragment);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LogUtil.logDebug(BLEChooseWiFiActivity.logTag, "onStop");
        stopped = true;
        pendingFragment = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.logDebug(BLEChooseWiFiActivity.logTag, "onDestroy");
        // The listener is removed only if the service is still connected; unbindService runs
        // either way.
        if (bleScanService != null) {
            bleScanService.removeBleScanListener(scanListener);
        }
        unbindService(serviceConnection);
        // Destroys and clears the shared controller so a later instance of this activity does not
        // pick it up in onCreate.
        if (BLEDeviceControler.INSTANCE != null) {
            BLEDeviceControler.INSTANCE.onDestroy();
            BLEDeviceControler.INSTANCE = null;
        }

        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkingReceiver);
        // Cancels any token fetch still in flight, such as one started by a success result.
        AccessTokenFetcher.getInstance().cancel();
        setBluetoothReceiverEnabled(false);
    }

    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing state extra yields Integer.MIN_VALUE, which is treated the same as
            // STATE_OFF.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
            com.baidu.spil.sdk.httplibrary.util.LogUtil.debug(BLEChooseWiFiActivity.logTag +"-" + BLEService.TAG, "BluetoothAdapter.ACTION_STATE_CHANGED" + blueState);
            if (blueState == BluetoothAdapter.STATE_OFF || blueState == Integer.MIN_VALUE) {
                // Reports "900" to the controller as a read result when the adapter goes off, once
                // a controller exists.
                if (bleDeviceControler != null) {
                    bleDeviceControler.onReadCompleted("900");
                }
            }
        }
    };

    private IntentFilter bleFilter;

    /**
     * Each enable builds a fresh filter. Unregistering a receiver that is not registered throws
     * IllegalArgumentException, which the catch turns into a log line.
     */
    private void setBluetoothReceiverEnabled(boolean enabled) {
        try {
            if (enabled) {
                bleFilter = new IntentFilter();
                bleFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                registerReceiver(bluetoothStateReceiver, bleFilter);
            } else {
                unregisterReceiver(bluetoothStateReceiver);
            }
        } catch (Exception e) {
            com.baidu.spil.sdk.httplibrary.util.LogUtil.error(BLEChooseWiFiActivity.logTag, e.toString());
        }
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // Replays the one networking result that arrived while the app was in the background, then
        // clears it so it runs only once.
        if (pendingIntent != null) {
            executeNetworkingResult(pendingIntent);
            pendingIntent = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (bleDeviceControler != null) {
            // Forwards the pause to the controller whenever one exists.
            bleDeviceControler.onPause();
        }
    }

    /**
     * May return null until a device is found.
     */
    public BLEDeviceControler getBleDeviceControler() {
        return bleDeviceControler;
    }

    /**
     * 注册联网广播接收器
     */
    public void register() {
        // Local broadcasts only; undone in onDestroy.
        networkingReceiver = new NetworkingReceiver();
        IntentFilter filter = new IntentFilter("networking_action_success");
        filter.addAction("networking_action_fail");
        filter.addAction("networking_action_state_change");
        LocalBroadcastManager.getInstance(this).registerReceiver(networkingReceiver, filter);
    }

    /**
     * Holds only the latest success or failure broadcast received in the background; a later one
     * overwrites an earlier one.
     */
    private Intent pendingIntent = null;

    /* config result broadcast */
    final class NetworkingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            LogUtil.logWarn(BLEChooseWiFiActivity.logTag, "onReceive " + intent.getAction());

            // Speaker-id updates are stored at once, even in the background; success and failure
            // wait until the app is in the foreground.
            if ("networking_action_state_change".equals(intent.getAction())) {
                String speakerId = intent.getStringExtra("speakerId");
                LogUtil.logWarn(BLEChooseWiFiActivity.logTag, "speakerId=" + speakerId);
                if (!TextUtils.isEmpty(speakerId)) {
                    AccountManager.getInstance().setSpeakerId(speakerId);
                }
            } else if (!MyLifecycleHandler.getInstance().isInForeground()) {
                pendingIntent = intent;
            } else {
                executeNetworkingResult(intent);
            }
        }
    }

    private void executeNetworkingResult(final Intent intent) {
        LogUtil.logDebug(logTag, "executeNetworkingResult");
        // The analytics map gets one entry whose value differs between success and failure; both
        // outcomes report the same event id with count 1.
        Map<String,String>map = new HashMap<String,String>();
        if ("networking_action_success".equals(
                intent.getAction())) {
            map.put("\u8054\u7f51\u662f\u5426\u6210\u529f", "\u662f");
            StatService.onEvent(this, "Click_BLEnet_Finish_Connect_RR", "\u8054\u7f51\u7ed3\u679c", 1, map);
            AccountManager.getInstance().setAccessUsed(true);
            // The token is refetched only when one is already held.
            if (AccountManager.getInstance().getAccessTokenBean() != null) {
                AccessTokenFetcher.getInstance().fetchAccessToken(
                        AccountManager.getInstance().getBduss(), null);
            }

            final SpeakerResult speakerResult = intent.getParcelableExtra("device_id");
            if(speakerResult != null) {
                LogUtil.logDebug(logTag, speakerResult.getDeviceId());

                // Here the configuring flag is cleared before the device info is stored, and only
                // when the device_id extra is present.
                MyLifecycleHandler.getInstance().setConfiguringNetwork(false);

                AccountManager.getInstance().setDeviceInfo(speakerResult);

                // Sends the speaker id last stored by a state-change broadcast together with the
                // device id the speaker reported.
                SpeakerBean speakerBean = new SpeakerBean(AccountManager.getInstance().getSpeakerId(), speakerResult.getDeviceId());

                coreRetrofitCall.postSpeaker(speakerBean).enqueue(new retrofit2.Callback<DeviceInfoBean>() {
                    @Override
                    public void onResponse(Call<DeviceInfoBean> call, Response<DeviceInfoBean> response) {
                        DeviceInfoBean body = response.body();
                        if (body != null && body.getCode() == 0 && body.getData() != null) {
                            LogUtil.logDebug(logTag, body.getData().toString());
                            // Converts the server's speaker object into a SpeakerResult by
                            // serializing and re-parsing it, so only fields with matching JSON
                            // names carry over.
                            SpeakerResult speaker = gson.fromJson(gson.toJson(body.getData().getSpeaker()), SpeakerResult.class);
                            LogUtil.logDebug(logTag, "===" + gson.toJson(speaker));
                            AccountManager.getInstance().setDeviceInfo(speaker);
                            UIUtil.notifyUi("ui_refresh_wifi_name", "");
                            UIUtil.notifyUi("ui_refresh_name", "");
                        } else {
                            LogUtil.logError(logTag, "getDeviceInfo body or body data is null");
                        }
                    }

                    @Override
                    public void onFailure(Call<DeviceInfoBean> call, Throwable t) {
                        t.printStackTrace();
                        LogUtil.logError(logTag, "getDeviceInfo error");
                    }
                });
            } else {
                LogUtil.logError(logTag, "speakerResult = null");
            }

            // Called on every success path before the binding check, whether or not device info
            // arrived.
            DeviceSynchronizer.getInstance().stopAll();

            // 检查 speaker 绑定状态
            Constants.debugEnabled = false;
            // Clearing the flag above also makes onBackPressed and the back button close without
            // the dialog. When the check finishes, the received broadcast intent is returned as
            // this activity's result with connect_result 0.
            BindingChecker.getInstance().checkBindWithCallback(this,
                    new BindingChecker.ICheckFinish() {
                        @Override
                        public void onFinish() {
                            UIUtil.notifyUi("ui_logout", "logout");
                            if (Constants.debugEnabled) {
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            } else {
                                intent.putExtra("connect_result", 0);
                                setResult(Activity.RESULT_OK, intent);
                                finish();
                            }
                        }
                    });

        } else if ("networking_action_fail".equals(intent.getAction())) {
            map.put("\u8054\u7f51\u662f\u5426\u6210\u529f", "\u5426");
            StatService.onEvent(this, "Click_BLEnet_Finish_Connect_RR", "\u8054\u7f51\u7ed3\u679c", 1, map);
            // Failure path: opens the error screen, returns the broadcast intent with
            // connect_result -1, then closes and clears the configuring flag.
            Intent step1Intent = new Intent(BLEChooseWiFiActivity.this, WifiErrorActivity.class);
            startActivity(step1Intent);
            intent.putExtra("connect_result", -1);
            setResult(Activity.RESULT_OK, intent);
            finish();

            MyLifecycleHandler.getInstance().setConfiguringNetwork(false);
        }
    }
}
