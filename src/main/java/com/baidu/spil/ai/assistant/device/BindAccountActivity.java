/*
 * Lists skills to bind. Tapping the weather item opens BrandItemBaseActivity for a result. A
 * RESULT_OK reply is passed up to this screen's own caller, and the screen finishes.
 */
package com.baidu.spil.ai.assistant.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.ConstantConfig;

public class BindAccountActivity extends BaseActivity implements View.OnClickListener {

    private View lifeWeatherView;
    private static final String TAG = BindAccountActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_account);
        setTitleText(R.string.device_bind_account_title);
        initViews();
    }

    private void initViews() {
        lifeWeatherView = findViewById(R.id.skill_life_weather);
        lifeWeatherView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.skill_life_weather:
                intent = new Intent(this, BrandItemBaseActivity.class);
                startActivityForResult(intent, ConstantConfig.DEVICE.REQUEST_BRAND_BASE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConstantConfig.DEVICE.REQUEST_BRAND_BASE) {
            if (resultCode == RESULT_OK) {
                // Passing RESULT_OK up lets a successful bind unwind the whole chain of screens.
                // Any other result keeps this screen open.
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
