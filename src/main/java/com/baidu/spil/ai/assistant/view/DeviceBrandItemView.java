/*
 * A plain RelativeLayout subclass with no layout, attributes or behavior of its own; each
 * constructor only forwards to the superclass.
 */
package com.baidu.spil.ai.assistant.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class DeviceBrandItemView extends RelativeLayout {

    protected DeviceBrandItemView() {
        super(null);
    }

    public DeviceBrandItemView(Context context) {
        super(context);
    }

    public DeviceBrandItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
