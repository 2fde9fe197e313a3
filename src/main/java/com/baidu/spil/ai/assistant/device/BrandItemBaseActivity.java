/*
 * Shows the brand entry. Tapping it opens AddBrandItemActivity for a result. When the scan screen
 * finishes with RESULT_OK, this screen returns RESULT_OK to BindAccountActivity and finishes.
 */
package com.baidu.spil.ai.assistant.device;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.ConstantConfig;

public class BrandItemBaseActivity extends BaseActivity implements View.OnClickListener {

    private View brandAddView;
    private static final String TAG = BrandItemBaseActivity.class.getSimpleName();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_base);
        setTitleText(R.string.device_bind_brand_bat_title);
        initViews();
    }


    private void initViews() {
        brandAddView = findViewById(R.id.brand_add);
        brandAddView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.brand_add:
                intent = new Intent(this, AddBrandItemActivity.class);
                // The request code ties the reply to this launch in onActivityResult.
                startActivityForResult(intent, ConstantConfig.DEVICE.REQUEST_ADD_BRAND);

                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ConstantConfig.DEVICE.REQUEST_ADD_BRAND) {
            if (resultCode == RESULT_OK) {
                // Relays success upward so BindAccountActivity can close in turn. A cancelled or
                // failed scan leaves this screen showing.
                setResult(RESULT_OK);
                finish();
            }
        }
    }

}
