/*
 * Runs the first stage of device network setup. After a login check it shows a hint fragment.
 * checkBlePermission then walks location services (1008), location permission (1006) and Bluetooth
 * enabling (1007), starts a BLE scan screen (1009), connects to the chosen device and, once its
 * services are discovered, opens the Wi-Fi choosing screen (1001). A failed scan goes to an error
 * screen (1010) that can restart the chain. Disconnects are retried on the main thread, counted by
 * retryCount, which also blocks retries after success or destroy. A Bluetooth state receiver
 * finishes the one-time adapter restart made in onResume, or abandons setup when Bluetooth goes
 * off.
 */
package com.baidu.spil.ai.assistant.network;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.spil.ai.assistant.MyLifecycleHandler;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.network.ble.BLEChooseWiFiActivity;
import com.baidu.spil.ai.assistant.network.ble.BLEScanActivity;
import com.baidu.spil.ai.assistant.network.ble.GetDeviceInfoUtil;
import com.baidu.spil.ai.assistant.network.ble.LocationManager;
import com.baidu.spil.ai.assistant.update.UpdateManager;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LoadingHelper;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.sdk.httplibrary.util.LogUtil;
import com.baidu.spil.sdk.network.WifiHelper;
import com.baidu.spil.sdk.network.ble.BLEAdapter;
import com.baidu.spil.sdk.network.ble.BLEDeviceControler;
import com.baidu.spil.sdk.network.ble.BLEService;

public class NetworkProxyActivity extends BaseActivity implements BLEDeviceControler.BleConnListener {
    public static final String CONNECT_RESULT_KEY = "connect_result";
    public static final int CONNECT_FAILED = -1;
    public static final int CONNECT_SUCCESS = 0;

    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;

    /**
     * True only between the disable() call in onResume and the off broadcast that follows, so
     * stateReceiver turns the adapter back on instead of treating the off state as a failure.
     */
    private boolean bleRestarting = false;
    private String[] locationPermissions = new String[]{
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Keeps startAppSettings from opening the settings page twice while one permission result is
     * handled; each onRequestPermissionsResult clears it.
     */
    private boolean appSettingsOpened = false;
    /**
     * Set while the activity is not in the foreground; onDisConnected uses it to skip the final
     * failure toast.
     */
    private boolean paused = false;
    /**
     * Limits the Bluetooth restart in onResume to once per activity instance; onDestroy clears it.
     */
    private boolean restartedBle = false;
    /**
     * Registered from onResume and unregistered on service discovery and in onDestroy, through
     * setStateReceiverEnabled.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra falls back to ERROR, which is handled the same way as STATE_OFF.
            final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            LogUtil.debug("NetworkProxyActivity" + "-" + BLEService.TAG, "BluetoothAdapter.ACTION_STATE_CHANGED" + state);
            if (state == BluetoothAdapter.STATE_OFF || state == BluetoothAdapter.ERROR) {
                // This off state came from our own restart, so clear the flag and turn Bluetooth
                // back on.
                if (bleRestarting) {
                    bleRestarting = false;
                    bluetoothAdapter.enable();
                } else {
                    // Any other switch-off abandons setup and shows the connection-failure mode of
                    // the error screen, since no scan_error extra is set.
                    Intent intent1 = new Intent(NetworkProxyActivity.this, WifiErrorActivity.class);
                    startActivity(intent1);
                    NetworkProxyActivity.this.finish();
                }
            }
        }
    };
    /**
     * Registered in onCreate for the whole life of the screen, so the helper's cached scan results
     * are refreshed each time the system finishes a Wi-Fi scan.
     */
    private BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.warn("NetworkProxyActivity", "wifiScanReceiver onReceive action=" + intent.getAction());
            WifiHelper.getInstance(NetworkProxyActivity.this).updateScanResults();
        }
    };
    private IntentFilter stateFilter;
    private NetworkHint1Fragment hint1Fragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_proxy);
        GetDeviceInfoUtil.requestDeviceInfo(null);
        // When not logged in the screen forces a logout and closes, and the else branch never
        // runs: bluetoothAdapter and stateFilter stay null and wifiScanReceiver is not registered.
        if (!AccountManager.getInstance().isLoggedIn()) {
            LogUtil.warn("NetworkProxyActivity", "onCreate isLogin = false");
            ToastUtil.show(getString(R.string.logout_force));
            AccountManager.getInstance().logout(AccountManager.LogoutType.USER_LOGOUT);
            finish();
        } else {
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = bluetoothManager.getAdapter();
            LogUtil.debug("NetworkProxyActivity", "Build.Module=" + Build.MODEL);
            LogUtil.warn("NetworkProxyActivity", "Build.VERSION.SDK_INT=" + Build.VERSION.SDK_INT);

            setupViews();

            UpdateManager.getInstance().checkUpdate(this);
            // Only the filter is built here; the receiver itself is registered in onResume.
            stateFilter = new IntentFilter();
            stateFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            IntentFilter filter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            registerReceiver(wifiScanReceiver, filter);
            // Results of this scan come back through wifiScanReceiver.
            WifiHelper.getInstance(this).scanWifi();

            // Cleared again in onDestroy.
            MyLifecycleHandler.getInstance().setConfiguringNetwork(true);
        }
    }

    @Override
    public void onBackPressed() {
        // In debug builds back asks for confirmation, and confirming also logs the user out.
        if (Constants.debugEnabled) {
            showGiveUpDialog();
        } else {
            super.onBackPressed();
        }
    }

    private void setupViews() {
        hint1Fragment = new NetworkHint1Fragment();
        showFragment(hint1Fragment, "hint1");
        ((ImageView) findViewById(R.id.title_choose_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If another fragment has replaced the hint, the title back button returns to the
                // hint; only from the hint does it leave the screen.
                if (getSupportFragmentManager().findFragmentByTag("hint1") == null) {
                    showFragment(hint1Fragment, "hint1");
                } else {
                    if (Constants.debugEnabled) {
                        showGiveUpDialog();
                    } else {
                        finish();
                    }
                }
            }
        });
        ((TextView) findViewById(R.id.title_text_center)).setText(getString(R.string.config_hint_title));
        if (Constants.debugEnabled) {
            hideBackButton(true);
        }
    }

    public void showFragment(Fragment fragment, String tag) {
        // replace swaps out whatever fragment is in connect_content; commit is asynchronous, so
        // the tag is found only once the transaction has run.
        getSupportFragmentManager().beginTransaction().replace(R.id.connect_content, fragment, tag).commit();
    }

    private void showGiveUpDialog() {
        // Confirming logs out and closes the screen; the cancel listener does nothing.
        DialogUtil.showConfirmDialog(NetworkProxyActivity.this, getString(R.string.give_up_config_network), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountManager.getInstance().logout(AccountManager.LogoutType.USER_LOGOUT);
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void startBleScan() {
        // Starts a fresh Wi-Fi scan; the loading indicator stays up until the scan screen returns
        // under request 1009.
        WifiHelper.getInstance(this).scanWifi();
        LoadingHelper.showLoading(this, R.drawable.progress_center_img, "正在扫描", true);
        startActivityForResult(new Intent(this, BLEScanActivity.class), 1009);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("NetworkProxyActivity", "onActivityResult requestCode=" + requestCode + "  resultCode=" + resultCode);
        switch (requestCode) {
            case 1007:
                // Back from the system enable-Bluetooth prompt; the adapter state decides, not
                // resultCode.
                if (!bluetoothAdapter.isEnabled()) {
                    ToastUtil.showToast(this, "请打开蓝牙");
                } else {
                    startBleScan();
                }
                break;
            case 1008:
                // Back from location settings; the whole permission chain is run again only if
                // location is now on.
                if (LocationManager.getInstance().isLocationEnabled(this)) {
                    checkBlePermission();
                } else {
                    ToastUtil.showToast(this, "请打开位置权限");
                }
                break;
            case 1009:
                try {
                    LogUtil.debug("NetworkProxyActivity", "REQUEST_SCAN_BLE resultCode=" + resultCode);
                    // Every result code other than RESULT_CANCELED counts as a chosen device.
                    switch (resultCode) {
                        case Activity.RESULT_CANCELED:
                            ToastUtil.showToast(this, "取消扫描");
                            LoadingHelper.hideLoading(this);
                            break;
                        default:
                            // A new device starts with retries at zero. Trace: a disconnect at 0
                            // schedules a retry and the handler raises the count to 1, and so on
                            // up to 5 and then 6; the next disconnect at 6 fails, so at most six
                            // retries follow the first attempt.
                            retryCount = 0;
                            // Missing data or extras throw here and land in the catch, which shows
                            // the scan-error screen.
                            deviceName = data.getExtras().getString("DEVICE_NAME");
                            deviceAddress = data.getExtras().getString("DEVICE_ADDRESS");
                            // The returned controller is not kept; later code reaches it through
                            // BLEDeviceControler.INSTANCE, and this activity gets its callbacks as
                            // listener.
                            BLEDeviceControler.getInstance(this, deviceName, deviceAddress, this);
                            LoadingHelper.showLoading(this, R.drawable.progress_center_img, "正在连接", true);
                            break;
                    }
                } catch (Exception e) {
                    // The error screen's rescan button answers RESULT_OK, handled under 1010.
                    Intent intent = new Intent(this, WifiErrorActivity.class);
                    intent.putExtra("scan_error", true);
                    startActivityForResult(intent, 1010);
                }
                break;
            case 1010:
                // RESULT_OK means rescan, so the chain starts again from the permission check; any
                // other result, such as exit or back, closes this screen.
                if (resultCode == Activity.RESULT_OK) {
                    LoadingHelper.hideLoading(this);
                    checkBlePermission();
                } else {
                    this.finish();
                }
                break;
            default:
                // Covers 1001 from the Wi-Fi choosing screen and any other code: the result is
                // passed up to this activity's caller, and the screen closes only on RESULT_OK.
                setResult(resultCode, data);
                if (resultCode == RESULT_OK) {
                    this.finish();
                }
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    public void checkBlePermission() {
        // On Android M and later, location services must be switched on before the permission is
        // checked at all.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !LocationManager.getInstance().isLocationEnabled(this)) {
            LogUtil.debug("NetworkProxyActivity", "setting location source");
            ToastUtil.showToast(this, "请打开位置开关");
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1008);
        } else {
            int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
            LogUtil.debug("NetworkProxyActivity", "permission result=" + permission);
            // Below M there are no runtime permissions, so the install-time grant is enough.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || permission == PackageManager.PERMISSION_GRANTED) {
                boolean check = false;
                // For models listed in Constants.excludedModels the permission grant is checked
                // again through the app-ops record before Bluetooth is used.
                for (String model : Constants.excludedModels) {
                    if (model.equals(Build.MODEL)) {
                        check = true;
                        break;
                    }
                }
                if (check) {
                    LogUtil.debug("NetworkProxyActivity", "check location twice");
                    String permissionToOp = AppOpsManagerCompat.permissionToOp(Manifest.permission.ACCESS_FINE_LOCATION);
                    // When no app-op maps to the permission, the second check is skipped and the
                    // grant alone is accepted.
                    if (!TextUtils.isEmpty(permissionToOp)) {
                        // The NoThrow variant returns a mode instead of throwing; any mode other
                        // than MODE_ALLOWED asks for the permissions again.
                        int op = AppOpsManagerCompat.noteProxyOpNoThrow(this, permissionToOp, getPackageName());
                        LogUtil.debug("NetworkProxyActivity", "AppOpsManagerCompat result = " + op);
                        if (op != AppOpsManagerCompat.MODE_ALLOWED) {
                            ActivityCompat.requestPermissions(this, locationPermissions, 1006);
                        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                            enableBluetoothAndScan();
                        } else {
                            ActivityCompat.requestPermissions(this, locationPermissions, 1006);
                        }
                    } else {
                        enableBluetoothAndScan();
                    }
                } else {
                    LogUtil.debug("NetworkProxyActivity", "has permission");
                    enableBluetoothAndScan();
                }
            } else {
                ActivityCompat.requestPermissions(this, locationPermissions, 1006);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LogUtil.debug("NetworkProxyActivity", "onRequestPermissionsResult");
        // Reset so that a new denial in this round may open the app settings page again.
        appSettingsOpened = false;
        // Starts true, so result codes other than 1006 count as granted in the branch for models
        // not in the list.
        boolean locationPermissionGranted = true;
        if (requestCode == 1006) {
            locationPermissionGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    locationPermissionGranted = false;
                    // When the rationale may not be shown after a denial, asking again shows no
                    // dialog, so the app's settings page is opened instead; appSettingsOpened
                    // keeps two denied permissions from opening it twice.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        startAppSettings(this);
                    }
                }
            }
            if (!locationPermissionGranted) {
                ToastUtil.showToast(this, "请允许位置权限");
            }
        }
        // On listed models the app-ops mode alone decides whether scanning starts, whatever
        // grantResults held.
        boolean result = false;
        for (String model : Constants.excludedModels) {
            if (model.equals(Build.MODEL)) {
                result = true;
                break;
            }
        }
        if (result) {
            String permissionToOp = AppOpsManagerCompat.permissionToOp(Manifest.permission.ACCESS_FINE_LOCATION);
            int op = AppOpsManagerCompat.noteProxyOpNoThrow(this, permissionToOp, getPackageName());
            LogUtil.debug("NetworkProxyActivity", "test result " + op);
            if (op == AppOpsManagerCompat.MODE_ALLOWED) {
                enableBluetoothAndScan();
            } else {
                LogUtil.debug("NetworkProxyActivity", "Permission error !!!");
            }
        } else {
            if (!locationPermissionGranted) {
                LogUtil.debug("NetworkProxyActivity", "Permission error !!!");
            } else {
                LogUtil.debug("NetworkProxyActivity", "enableBLE");
                enableBluetoothAndScan();
            }
        }
    }

    public void startAppSettings(Context context) {
        if (!appSettingsOpened) {
            appSettingsOpened = true;
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The package URI makes the settings page open on this app's details.
            intent.setData(Uri.parse("package:" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 11 is above the retry limit of 5, so a late disconnect or a retry message still queued
        // does nothing.
        retryCount = 11;
        retryHandler.removeCallbacksAndMessages(null);
        bleRestarting = false;
        restartedBle = false;
        // Releases the shared controller so the next screen starts with none.
        if (BLEDeviceControler.INSTANCE != null) {
            BLEDeviceControler.INSTANCE.onDestroy();
            BLEDeviceControler.INSTANCE = null;
        }
        this.setStateReceiverEnabled(false);
        try {
            // Unregistering a receiver that was never registered throws, as when onCreate ended
            // early on a logged-out user, so the error is caught.
            unregisterReceiver(wifiScanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        MyLifecycleHandler.getInstance().setConfiguringNetwork(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The state receiver must be registered before the adapter is disabled below, or the off
        // broadcast that re-enables it would be missed.
        setStateReceiverEnabled(true);
        // When BLEAdapter.canRestartBle() reports false, no restart is made.
        if (!BLEAdapter.canRestartBle()) {
            LogUtil.warn("NetworkProxyActivity", "BLEAdapter.canRestartBle() = false");
        } else {
            if (restartedBle) {
                LogUtil.warn("NetworkProxyActivity", "restartedBle = true");
            } else {
                restartedBle = true;
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
                    LogUtil.warn("NetworkProxyActivity", "restarted ble...");
                    bleRestarting = true;
                    // stateReceiver turns the adapter on again once it reports the off state.
                    bluetoothAdapter.disable();
                } else {
                    LogUtil.warn("NetworkProxyActivity", "ble is not enabled");
                }
            }
        }

    }

    private void enableBluetoothAndScan() {
        // A null adapter means the device has no Bluetooth; the toast shows the literal key text.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "error_bluetooth_not_supported", Toast.LENGTH_SHORT).show();
        } else if (!bluetoothAdapter.isEnabled()) {
            // The user's answer comes back under request 1007.
            startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1007);
        } else {
            startBleScan();
        }
    }

    /**
     * Needs a live controller: INSTANCE is null before the first connect, after onDestroy and
     * during a pending retry.
     */
    public void reConnect() {
        BLEDeviceControler.INSTANCE.reConnect();
    }

    /**
     * Makes repeated enable or disable calls harmless; the flag changes before the call, so it
     * follows the requested state even when the call throws and is only logged.
     */
    private boolean stateReceiverRegistered = false;

    private void setStateReceiverEnabled(boolean enable) {
        try {
            if (enable) {
                if (!stateReceiverRegistered) {
                    stateReceiverRegistered = true;
                    registerReceiver(stateReceiver, stateFilter);
                }
            } else {
                if (stateReceiverRegistered) {
                    stateReceiverRegistered = false;
                    unregisterReceiver(stateReceiver);
                }
            }
        } catch (Exception e) {
            LogUtil.error("NetworkProxyActivity", e.toString());
        }
    }

    /**
     * Set from the scan result and reused for every retry and for the Wi-Fi choosing screen.
     */
    private String deviceName;
    private String deviceAddress;

    /**
     * Only service discovery and disconnection drive this screen; the other connection callbacks
     * do nothing.
     */
    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnectFail() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onServicesDiscovering() {

    }

    /**
     * Shared by onDisConnected, retryHandler, onServicesDiscovered and onDestroy: 0 for a fresh
     * device, raised by one per retry, 10 after success and 11 on destroy; any value above 5 stops
     * retrying.
     */
    private long retryCount = 0;

    @Override
    public void onServicesDiscovered(long retryCount, long connectTime) {
        // Bluetooth state changes stop opening the error screen from here while the Wi-Fi screen
        // is shown; onResume registers the receiver again on return.
        setStateReceiverEnabled(false);
        LogUtil.warn("NetworkProxyActivity" + BLEService.TAG, "onServicesDiscovered retryCount=" + retryCount);
        LoadingHelper.showLoading(this, R.drawable.progress_center_img, "连接成功", true);
        Intent intent = new Intent(this, BLEChooseWiFiActivity.class);
        intent.putExtra("DEVICE_NAME", deviceName);
        intent.putExtra("DEVICE_ADDRESS", deviceAddress);
        // Sends the field, the number of retries this screen used, not the retryCount parameter,
        // which is only logged.
        intent.putExtra("BLE_RETRY_COUNT", this.retryCount);
        intent.putExtra("BLE_CONNECT_TIME", connectTime);
        startActivityForResult(intent, 1001);
        // Set after the hand-off so a later disconnect takes the failure branch instead of
        // reconnecting.
        this.retryCount = 10;
        LoadingHelper.hideLoading(this);
    }

    @Override
    public void onDisConnected() {
        if (retryCount <= 5) {
            LogUtil.warn("NetworkProxyActivity" + BLEService.TAG, "onDisConnected retry onStart connect ble=" + retryCount);
            // The old controller is dropped so the retry's getInstance call builds a new one.
            if (BLEDeviceControler.INSTANCE != null) {
                BLEDeviceControler.INSTANCE.onDestroy();
                BLEDeviceControler.INSTANCE = null;
            }
            // Clearing first keeps at most one retry pending, and the 1500 ms delay restarts with
            // each disconnect.
            retryHandler.removeCallbacksAndMessages(null);
            // 10101: retry the BLE connection
            retryHandler.sendEmptyMessageDelayed(10101, 1500);
        } else {
            LogUtil.warn("NetworkProxyActivity" + BLEService.TAG, "onDisConnected retry onFailed connect ble=" + retryCount);
            LoadingHelper.hideLoading(this);
            // The failure toast is only shown while the screen is in the foreground.
            if (!paused) {
                ToastUtil.showToast(this, "连接失败，请尝试重启蓝牙~");
            }
        }
    }

    @Override
    public void onServiceDiscoverTimeout() {

    }

    /**
     * Bound to the main looper, so retries run on the UI thread alongside the callbacks that read
     * and change retryCount.
     */
    private Handler retryHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10101:
                    LogUtil.warn("NetworkProxyActivity" + BLEService.TAG, "RetryConnectBle onStart retryCount=" + retryCount);
                    // Checked again because success or onDestroy may have raised the count while
                    // the message waited.
                    if (retryCount <= 5) {
                        BLEDeviceControler.getInstance(NetworkProxyActivity.this, deviceName, deviceAddress, NetworkProxyActivity.this);
                        retryCount++;
                    }
                    break;
            }
        }
    };
}
