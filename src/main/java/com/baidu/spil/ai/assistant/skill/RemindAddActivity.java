/*
 * Screen for adding a reminder. Its only behaviour is the save button, which closes the activity
 * with RESULT_OK and an Intent that has no extras, so the caller can tell only that save was
 * pressed.
 */
package com.baidu.spil.ai.assistant.skill;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;

public class RemindAddActivity extends BaseActivity implements
        View.OnClickListener {


    private View saveButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remind);
        setTitleText(R.string.skill_set_remind_title);
        initViews();
    }

    private void initViews() {

        saveButton= findViewById(R.id.skill_remind_save_data);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Only the save button is registered with this listener, so no other id reaches this
        // switch.
        switch (v.getId()) {
            case R.id.skill_remind_save_data:
                Intent intent =new Intent();
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }
}
