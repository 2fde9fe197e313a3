/*
 * Click handler for the Wi-Fi popup: only when the fragment's popup is showing does it dismiss the
 * popup, clear the fragment's reference and open the system Wi-Fi settings. Otherwise it does
 * nothing.
 */
package com.baidu.spil.ai.assistant.network.ble;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

/**
 * 关闭wifi popupwindow并进入系统wifi设置
 */
class PopupSettingsClickListener implements View.OnClickListener {

    /**
     * Must be set before any click, because onClick dereferences it.
     */
    BLEChooseWiFiFragment fragment;

    @Override
    public void onClick(View v) {
        if (fragment.popupWindow != null && fragment.popupWindow.isShowing()) {
            fragment.popupWindow.dismiss();
            fragment.popupWindow = null;
            // 跳转到wifi列表
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            fragment.startActivity(intent);
        }
    }
}
