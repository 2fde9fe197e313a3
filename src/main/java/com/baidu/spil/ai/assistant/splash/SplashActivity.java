/*
 * Displays the splash layout and keeps a reference to its ViewPager, looked up once in onCreate.
 */
package com.baidu.spil.ai.assistant.splash;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;

public class SplashActivity extends BaseActivity {
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        initViews();
    }

    /**
     * findViewById finds the pager only after setContentView, which is why onCreate calls this
     * afterwards.
     */
    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }
}
