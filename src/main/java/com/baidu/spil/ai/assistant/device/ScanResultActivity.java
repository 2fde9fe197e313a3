/*
 * Shows the scan result screen: it sets the layout and title and then fills the tip text's format
 * placeholder with the count 1.
 */
package com.baidu.spil.ai.assistant.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;

public class ScanResultActivity extends BaseActivity {
    private static final String TAG = ScanResultActivity.class.getSimpleName();

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_result);
        setTitleText(R.string.device_scan_result);
        initTips();
    }

    private void initTips() {
        TextView titleView = (TextView) findViewById(R.id.scan_tips);
        // getString resolves the resource before formatting, so the 1 is inserted into whichever
        // placeholder the localized string holds.
        titleView.setText(String.format(getString(R.string.device_scan_result_tips), 1));
    }


}
