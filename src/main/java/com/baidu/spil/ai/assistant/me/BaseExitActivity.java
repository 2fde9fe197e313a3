/*
 * Requires two back presses within two seconds to leave the app: the first shows a hint toast and
 * records the time, and the second calls ActivityUtil.exitApp.
 */
package com.baidu.spil.ai.assistant.me;

import android.view.KeyEvent;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.ActivityUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;

public class BaseExitActivity extends BaseActivity {
    private long lastBackPressTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.logMessage("onKeyDown " + System.currentTimeMillis());
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long now = System.currentTimeMillis();
            // A press at time t shows the toast; another at t+1500 ms exits, while one at t+2500
            // ms shows the toast again. As lastBackPressTime starts at 0, the first press shows
            // the toast.
            if (now - lastBackPressTime > 2000) {
                ToastUtil.showAppToast(getString(R.string.logout_tips));
                lastBackPressTime = System.currentTimeMillis();

            } else {
                ActivityUtil.exitApp(this);
            }
            // Returning true consumes the key so the system does not also finish the activity.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
