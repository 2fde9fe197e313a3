/*
 * Closes ChooseWiFiFragment's popup and sends the user to the system Wi‑Fi settings.
 */
package com.baidu.spil.ai.assistant.network;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;

class PopupDismissListener implements OnClickListener {
    /**
     * Must be set before a click arrives. Only a showing popup triggers anything, and clearing the
     * field makes a second click do nothing.
     */
    ChooseWiFiFragment fragment;
    @Override
    public void onClick(View v) {
        if(fragment.popupWindow != null && fragment.popupWindow.isShowing()) {
            fragment.popupWindow.dismiss();
            fragment.popupWindow = null;
            //需要跳转去系统设置
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            fragment.startActivity(intent);
        }
    }
}
