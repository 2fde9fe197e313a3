/*
 * First page of the device network-setup flow. It shows an animated setup image and a connect
 * button that is enabled only while Wi-Fi is on. The Wi-Fi state is read from WifiManager on
 * resume and then tracked by a receiver that is registered between onResume and onPause. Tapping
 * connect requests device info, destroys any existing BLEDeviceControler and asks the host
 * NetworkProxyActivity to check Bluetooth permission. Scanning needs both a connected
 * BLEScanService and a call to startPermitedScan, in either order. The first device reported stops
 * the scan and is handed to BLEDeviceControler.
 */
package com.baidu.spil.ai.assistant.network;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Paint;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.network.ble.GetDeviceInfoUtil;
import com.baidu.spil.ai.assistant.util.ActivityUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ScreenUtil;
import com.baidu.spil.ai.assistant.view.NetworkTipsView;
import com.baidu.spil.sdk.network.ble.BLEDeviceControler;
import com.baidu.spil.sdk.network.ble.BLEScanService;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 *
 * 配网页面第一页
 *
 */
public class NetworkHint1Fragment extends Fragment {

    private View connectButton;
    private ImageView boxImage;
    private TextView exceptionText;
    private WifiReceiver wifiReceiver;
    private NetworkTipsView tipsView;

    private BLEScanService scanService;
    private String deviceName;
    private String deviceAddress;
    /**
     * On connect, registers the scan listener, but starts a scan only if permission was already
     * granted. Otherwise, startPermitedScan starts it later.
     */
    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.logDebug("NetworkHint1Fragment", "onServiceConnected");
            scanService = ((BLEScanService.LocalBinder) service).getService();
            scanService.addBleScanListener(scanListener);
            if (scanPermitted) {
                scanService.startScan();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.logDebug("NetworkHint1Fragment", "onServiceDisconnected");
            // Unregisters the listener and clears the reference, so startPermitedScan won't call a
            // service that is gone.
            scanService.removeBleScanListener(scanListener);
            scanService = null;
        }
    };

    /**
     * Set to true on the first device found, so later results don't create another controller.
     * Nothing in this class sets it back to false.
     */
    private boolean deviceFound = false;

    private BLEScanService.BLEScanListener scanListener = new BLEScanService.BLEScanListener() {
        @Override
        public void onScanResult(int type, final BluetoothDevice device) {
            Activity activity = getActivity();
            // Results are handled on the UI thread and are dropped when the fragment is no longer
            // attached to an activity.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (device != null) {
                            LogUtil.logDebug("NetworkHint1Fragment", "onScanResulted=" + deviceFound);
                            // Stops the scan on every non-null result, including ones that arrive
                            // after the first device was taken.
                            scanService.stopScan();
                            if (!deviceFound) {
                                deviceFound = true;
                                deviceName = device.getName();
                                deviceAddress = device.getAddress();
                                // Only the first device's name and address reach the controller.
                                // The return value is not kept in this fragment.
                                BLEDeviceControler.getInstance(getActivity(), deviceName, deviceAddress, null);
                            }
                            // 蓝牙连接流程
                            LogUtil.logDebug("NetworkHint1Fragment", "new device found ,device name = " + device.getName());
                        }
                    }
                });
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
        }

        @Override
        public void onScanFailed(int errorCode) {
            LogUtil.logDebug("NetworkHint1Fragment", "onScanFailed" + errorCode);
        }

        @Override
        public void onTimeOut() {
        }
    };

    private boolean scanPermitted = false;

    public void startPermitedScan() {
        // Setting the flag first covers both orders. If the service is already bound, the scan
        // starts here; if not, onServiceConnected starts it after binding.
        scanPermitted = true;
        if (scanService != null) {
            scanService.startScan();
        }
    }

    public static void setBtnEnable(View destBtn, boolean isEnable) {
        // Pressed is always the opposite of enabled. For example, isEnable=false gives
        // enabled=false and pressed=true.
        destBtn.setEnabled(isEnable);
        destBtn.setPressed(!isEnable);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.network_hint1_fragment, container, false);
        initViews(view);
        return view;
    }

    private void initTipsView(View view) {
        tipsView = (NetworkTipsView) view.findViewById(R.id.network_tips_view);
        tipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings. When the user turns Wi-Fi on, the broadcast
                // receiver enables the connect button.
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reads the current state before registering, so the button and tips match Wi-Fi before
        // any broadcast arrives.
        refreshWifiState();
        registerWifiReceiver();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is active only while the
        // fragment is resumed.
        unregisterWifiReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scanService != null) {
            // Removes the scan listener so that later results don't reach this destroyed fragment.
            scanService.removeBleScanListener(scanListener);
        }
    }

    private void refreshWifiState() {
        int wifiState = ((WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getWifiState();
        // Any state other than WIFI_STATE_ENABLED, including enabling, disabling and unknown, is
        // treated as Wi-Fi off.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            updateConnectState(false);
        } else {
            updateConnectState(true);
        }
    }

    private void initViews(View contentView) {
        boxImage = (ImageView) contentView.findViewById(R.id.img_box);

        Glide.with(this)
                .asGif()
                .load(Integer.valueOf(R.drawable.network_wifi_config_start))
                .into(boxImage);
        ViewGroup.LayoutParams layoutParams = boxImage.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height scales with screen width. For example, a screen 1080 px wide gives 1080 ×
        // 0.7314815 ≈ 790 px after the int cast.
        layoutParams.height = (int) (ScreenUtil.getScreenWidth(getActivity()) * 0.7314815f);
        boxImage.setLayoutParams(layoutParams);

        connectButton = contentView.findViewById(R.id.start_connect);
        connectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 请求设备信息
                GetDeviceInfoUtil.requestDeviceInfo(null);
                // Any existing controller is destroyed before the permission check. The host
                // activity must be a NetworkProxyActivity, or the cast on the next line throws.
                if (BLEDeviceControler.INSTANCE != null) {
                    BLEDeviceControler.INSTANCE.onDestroy();
                }
                ((NetworkProxyActivity) getActivity()).checkBlePermission();
            }
        });
        exceptionText = (TextView) contentView.findViewById(R.id.deal_exception);
        // setFlags replaces every paint flag with underline alone, so anti-aliasing has to be
        // switched back on afterwards.
        exceptionText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        exceptionText.getPaint().setAntiAlias(true);
        exceptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.openPage(getActivity(), "netExplain");
            }
        });
        initTipsView(contentView);
    }

    private void registerWifiReceiver() {
        // One receiver instance is reused across resume cycles, while a new filter is built on
        // each registration.
        if (wifiReceiver == null) {
            wifiReceiver = new WifiReceiver();
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        getContext().registerReceiver(wifiReceiver, intentFilter);
    }

    private void unregisterWifiReceiver() {
        // Relies on onPause always following the onResume that registered the receiver.
        // Unregistering a receiver that is not registered throws IllegalArgumentException.
        if (wifiReceiver != null) {
            getContext().unregisterReceiver(wifiReceiver);
        }
    }

    private void updateConnectState(boolean wifiDisabled) {
        // True shows the Wi-Fi tips and disables connect. False hides the tips and enables
        // connect.
        if (wifiDisabled) {
            tipsView.setVisibility(View.VISIBLE);
            setBtnEnable(connectButton, false);
        } else {
            tipsView.setVisibility(View.GONE);
            setBtnEnable(connectButton, true);
        }
    }

    private class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // A missing extra defaults to disabled. As in refreshWifiState, only
                // WIFI_STATE_ENABLED enables the connect button.
                int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED);
                if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
                    updateConnectState(false);
                } else {
                    updateConnectState(true);
                }
            } else {
                LogUtil.logError("NetworkHint1Fragment", "WifiReceiver action = null");
            }
        }
    }

}
