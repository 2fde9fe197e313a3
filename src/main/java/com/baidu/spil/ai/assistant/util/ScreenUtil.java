/*
 * Returns the display width in pixels from the context's resources.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.Context;

public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

}
