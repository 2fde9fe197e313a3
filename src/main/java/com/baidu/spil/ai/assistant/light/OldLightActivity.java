/*
 * Hosts LightMainFragment in the frame layout. The fragment is added only on a fresh start; when
 * savedInstanceState is non-null, the fragment manager restores the fragment itself, and adding it
 * again would create a duplicate.
 */
package com.baidu.spil.ai.assistant.light;

import android.os.Bundle;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;

public class OldLightActivity extends BaseActivity {
    private LightMainFragment mainFragment = new LightMainFragment();
    private static final String logTag = OldLightActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_light);
        if (savedInstanceState == null) {
            showMainFragment();
        }
    }

    private void showMainFragment() {
        getSupportFragmentManager().beginTransaction().add(R.id.framelayout, mainFragment, LightMainFragment.class.getSimpleName()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtil.log(logTag, "onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
