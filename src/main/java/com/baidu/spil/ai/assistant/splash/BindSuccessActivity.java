/*
 * Last screen of binding: the finish button ends the bind flow, but it is enabled only while the
 * agreement checkbox is ticked. The two protocol links open the privacy policy and service
 * protocol pages. The button and both links share one onClick switch keyed by view id.
 */
package com.baidu.spil.ai.assistant.splash;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.utils.BtnUtils;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.ActivityUtil;

public class BindSuccessActivity extends BaseActivity implements View.OnClickListener {
    private Button finishButton;
    private CheckBox checkBox;
    private TextView privacyPolicyView;
    private TextView serviceProtocolView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bindsuccess);

        initViews();
    }

    private void initViews() {
        finishButton = (Button) findViewById(R.id.bt_finish);
        finishButton.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.check_box);
        privacyPolicyView = (TextView) findViewById(R.id.protocol2);
        serviceProtocolView = (TextView) findViewById(R.id.protocol4);

        // Unchecking happens before the listener is attached, so this call does not fire it. From
        // then on, every change sets the finish button's enabled state to match the checkbox.
        checkBox.setChecked(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BtnUtils.setBtnEnable(finishButton, isChecked);
            }
        });
        privacyPolicyView.setOnClickListener(this);
        serviceProtocolView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_finish:
                // ActivityUtil closes the rest of the bind flow first, and then this screen
                // finishes itself.
                ActivityUtil.finishBindFlow(this);
                finish();
                break;
            case R.id.protocol2:
                // The cast requires the clicked view's context to be an Activity; any other
                // context throws ClassCastException.
                Activity activity = (Activity) v.getContext();
                ActivityUtil.openProtocolPage(activity, "privacyPolicy");
                break;
            case R.id.protocol4:
                activity = (Activity) v.getContext();
                ActivityUtil.openProtocolPage(activity, "serviceProtocol");
                break;
        }
    }

}
