package com.baidu.spil.ai.assistant.view;

import android.widget.RelativeLayout;

public class DeviceBrandItemView extends RelativeLayout {

    /**
     * Protected, so only subclasses or this package can construct it.
     */
    protected DeviceBrandItemView() {
        super(null);
    }
}
