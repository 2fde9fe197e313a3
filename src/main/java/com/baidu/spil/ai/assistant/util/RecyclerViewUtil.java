/*
 * Smoothly scrolls a RecyclerView vertically by +130 or -130 pixels per step, chosen by isForward;
 * a null view is ignored.
 */
package com.baidu.spil.ai.assistant.util;

import android.support.v7.widget.RecyclerView;

public class RecyclerViewUtil {

    /**
     * 步进滚动
     *
     * @param recyclerView
     * @param isForward    true：向前步进，false：向后步进
     */
    public static void scrollByStep(RecyclerView recyclerView, boolean isForward) {
        if(recyclerView != null) {
            int dy = isForward ? 130 : -130;
            recyclerView.smoothScrollBy(0, dy);
        }
    }

}
