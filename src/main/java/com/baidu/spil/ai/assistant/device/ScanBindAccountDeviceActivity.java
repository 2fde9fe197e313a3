/*
 * Shows the scan-and-bind-account screen: onCreate sets the layout and title and then calls
 * initLayout, which is empty, so the screen consists of the inflated layout alone.
 */
package com.baidu.spil.ai.assistant.device;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;

public class ScanBindAccountDeviceActivity extends BaseActivity {

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_bind_account_device);
        setTitleText(R.string.device_scan_bind_account_device_title);
        initLayout();
    }

    private void initLayout() {

    }
}
