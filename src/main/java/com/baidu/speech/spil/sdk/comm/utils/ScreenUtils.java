/*
 * Converts dp to pixels rounded to nearest: 3 dp at density 1.5 gives 4.5, rounded to 5.
 */
package com.baidu.speech.spil.sdk.comm.utils;

import android.content.Context;

/**
 * 屏幕尺寸换算
 */
public class ScreenUtils {

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
