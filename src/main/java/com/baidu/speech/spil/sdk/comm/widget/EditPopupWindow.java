/*
 * Popup built on BasePopupWindow whose width is fixed at 870 pixels after the superclass
 * constructor runs.
 */
package com.baidu.speech.spil.sdk.comm.widget;

import android.content.Context;

public class EditPopupWindow extends BasePopupWindow {

    private static final int DEFAULT_WINDOW_WIDTH = 870;

    public EditPopupWindow(Context context) {
        super(context);
        setWidth(DEFAULT_WINDOW_WIDTH);
    }
}
