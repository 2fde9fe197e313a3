/*
 * Shows the about screen, whose two entries each open a protocol page through ActivityUtil by a
 * key string and whose title back arrow closes the screen; the activity is the single click
 * listener for all three views.
 */
package com.baidu.spil.ai.assistant.me;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.ActivityUtil;

/**
 * 关于
 */
public class AboutActivity extends AppCompatActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView titleView = (TextView) findViewById(R.id.title_text_center);
        titleView.setText("关于");
        // Every id here must exist in activity_about, since a null from findViewById would make
        // setOnClickListener throw.
        int[] viewIds = new int[]{R.id.agreement, R.id.privacy, R.id.title_choose_back};
        for (int id : viewIds) {
            findViewById(id).setOnClickListener(this);
        }
        // On API 21 and later the divider line under the common title is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.common_title_line).setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.privacy:
                ActivityUtil.openProtocolPage(AboutActivity.this, "serviceProtocol");
                break;
            case R.id.agreement:
                ActivityUtil.openProtocolPage(AboutActivity.this, "privacyPolicy");
                break;
            case R.id.title_choose_back:
                finish();
                break;
            default:
                break;
        }
    }
}
