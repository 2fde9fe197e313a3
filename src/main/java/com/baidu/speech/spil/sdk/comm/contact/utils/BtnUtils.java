package com.baidu.speech.spil.sdk.comm.contact.utils;

import android.view.View;

/**
 * 按钮可用状态
 */
public class BtnUtils {

    /**
     * A disabled button takes no clicks; its look follows the enabled state of its background and
     * text colour selectors.
     */
    public static void setBtnEnable(View view, boolean enable) {
        if (view != null) {
            view.setEnabled(enable);
        }
    }
}
