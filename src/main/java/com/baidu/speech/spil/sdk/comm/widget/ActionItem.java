/*
 * Holds one popup entry's title and an optional drawable in public fields; the constructor sets
 * only the title.
 */
package com.baidu.speech.spil.sdk.comm.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 弹窗中的一个条目：文字与可选的图标
 */
public class ActionItem {

    public Drawable mDrawable;
    public CharSequence mTitle;

    public ActionItem(Context context, String title) {
        this.mTitle = title;
    }
}
