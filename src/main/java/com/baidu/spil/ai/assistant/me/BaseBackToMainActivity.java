package com.baidu.spil.ai.assistant.me;

import android.view.View;

import com.baidu.spil.ai.assistant.util.ActivityUtil;

/**
 * Replaces back navigation, both the title arrow and the system back key, with finishing this
 * screen and starting the main activity.
 */
public class BaseBackToMainActivity extends BaseActivity {


    @Override
    public View.OnClickListener getBackListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToMain();
            }
        };
    }

    private void backToMain() {
        finish();
        ActivityUtil.startMainActivity(this);
    }

    @Override
    public void onBackPressed() {
        backToMain();
    }
}
