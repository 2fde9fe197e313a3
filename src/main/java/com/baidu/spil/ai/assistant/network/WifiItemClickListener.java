/*
 * Handles clicks on ChooseWiFiFragment's Wi‑Fi list: the form is filled from the clicked entry
 * when the Wi‑Fi radio is on, and an error toast is shown otherwise.
 */
package com.baidu.spil.ai.assistant.network;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.Utils;

class WifiItemClickListener implements AdapterView.OnItemClickListener {
    /**
     * Must be set before the first click; every access goes through it.
     */
    ChooseWiFiFragment fragment;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.info("ChooseWiFiFragment", "onItemClick position = " + position);
        if (fragment.isWifiEnabled()) {
            WifiBean wifiBean = fragment.wifiListAdapter.getWifiBean(position);
            fragment.fillWifiInfo(wifiBean);
        } else {
            Utils.showToast(fragment.getString(R.string.error_network_hint));
        }

        // The popup closes whether or not the entry was applied, and the field is cleared so later
        // checks see no popup.
        if(fragment.popupWindow != null && fragment.popupWindow.isShowing()) {
            fragment.popupWindow.dismiss();
            fragment.popupWindow = null;
        }
    }
}
