/*
 * Handles a tap on a row of the fragment's Wi-Fi list. With Wi-Fi enabled, the WifiBean for that
 * row, taken from the fragment's adapter, fills in the SSID, password and hidden flag. Otherwise a
 * toast is shown. In both cases a showing popup is then dismissed and the fragment's reference
 * cleared.
 */
package com.baidu.spil.ai.assistant.network.ble;

import android.view.View;
import android.widget.AdapterView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.network.WifiBean;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.Utils;

class WifiItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * Must be set before the first tap, because every callback reads the fragment's state.
     */
    BLEChooseWiFiFragment fragment;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtil.info("BLEChooseWiFiFragment", "onItemClick position = " + position);
        if (fragment.isWifiEnabled()) {
            WifiBean bean = fragment.wifiListAdapter.getWifiBean(position);
            fragment.fillWifiInfo(bean);
        } else {
            Utils.showToast(fragment.getString(R.string.error_network_hint));
        }

        if (fragment.popupWindow != null && fragment.popupWindow.isShowing()) {
            fragment.popupWindow.dismiss();
            fragment.popupWindow = null;
        }
    }
}
