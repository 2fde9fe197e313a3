package com.baidu.spil.ai.assistant.splash;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.baidu.spil.ai.assistant.R;

/**
 * The first-use guide: a picture laid over the main screen that closes on any tap.
 */
public class MaskPicActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mask_pic);
        findViewById(R.id.mask_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
