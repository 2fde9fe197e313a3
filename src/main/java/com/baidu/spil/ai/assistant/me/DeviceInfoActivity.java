/*
 * Shows the speaker's model, ROM and app versions, device ID, and Wi-Fi and Bluetooth MAC
 * addresses, read from AccountManager's cached device info. onCreate first switches between the
 * content and a network-error hint based on connectivity, then calls DeviceBindUtil.bindDevice. A
 * successful bind shows the content and fills the rows; a failed bind or an error shows the hint.
 * The hint's retry listener runs bindDevice again once the network is back, so a successful bind
 * is the only path that fills the rows.
 */
package com.baidu.spil.ai.assistant.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.account.DeviceBindUtil;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.view.HintView;
import com.baidu.spil.ai.assistant.view.InfoItemView;
import com.baidu.spil.sdk.network.bean.SpeakerResult;

public class DeviceInfoActivity extends BaseActivity {
    private InfoItemView modelItem;
    private InfoItemView systemVersionItem;
    private InfoItemView appVersionItem;
    private InfoItemView deviceIdItem;
    private InfoItemView wifiMacItem;
    private InfoItemView bluetoothMacItem;
    private HintView hintView;
    private View contentView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_device_info);
        setTitleText(R.string.set_box_device_title);
        initViews();
        // Runs even when checkNetwork found no network; the bind result then decides what is
        // shown.
        bindDevice();
    }

    private void initViews() {
        modelItem = (InfoItemView) findViewById(R.id.set_box_device_type);
        systemVersionItem = (InfoItemView) findViewById(R.id.set_box_device_system_version);
        appVersionItem = (InfoItemView) findViewById(R.id.set_box_device_app_version);
        deviceIdItem = (InfoItemView) findViewById(R.id.set_box_device_device_id);
        wifiMacItem = (InfoItemView) findViewById(R.id.set_box_device_wifi_mac);
        bluetoothMacItem = (InfoItemView) findViewById(R.id.set_box_device_bluetooth_mac);

        TextView changeDevice = (TextView) findViewById(R.id.change_device);
        changeDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DeviceInfoActivity.this, NetworkProxyActivity.class);
                startActivity(intent);
            }
        });
        // checkNetwork also looks up hintView and contentView, so it must run before any
        // showContent call, including the one in the bind callback.
        checkNetwork();
    }

    private void checkNetwork() {
        hintView = (HintView) findViewById(R.id.hint_view);
        contentView = findViewById(R.id.content);
        if (!NetworkUtils.isNetworkAvailable()) {
            showContent(false);
        } else {
            showContent(true);
        }
    }

    private void showContent(boolean isShow) {
        if (isShow) {
            contentView.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
        } else {
            contentView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
            // The retry listener is set each time the error is shown; a retry while still offline
            // does nothing.
            hintView.showNetworkError(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        bindDevice();
                    }
                }
            });
        }
    }

    private void fillDeviceInfo() {
        SpeakerResult spResult = AccountManager.getInstance().getDeviceInfo();
        // With nothing cached, the rows are left unchanged.
        if (spResult != null) {
            modelItem.setDescription(spResult.getModel());
            systemVersionItem.setDescription(spResult.getRomVersion());
            appVersionItem.setDescription(spResult.getApkVersion());
            deviceIdItem.setDescription(spResult.getDeviceId());
            wifiMacItem.setDescription(spResult.getWifiMac());
            bluetoothMacItem.setDescription(spResult.getBleMac());
        }
    }

    private void bindDevice() {
        DeviceBindUtil.bindDevice(new DeviceBindUtil.BindListener() {
            @Override
            public void onResult(boolean success) {
                LogUtil.logError("bind " + success);
                if (success) {
                    showContent(true);
                    fillDeviceInfo();
                } else {
                    showContent(false);
                }
            }

            @Override
            public void onError(String error) {
                // An error is handled like a failed bind; the error text itself is not shown.
                showContent(false);
            }
        });
    }
}
