/*
 * Screen for picking an alarm time. The TimePicker reports each change to onTimeChanged, which
 * only logs it, and the save button closes the activity with RESULT_OK. The returned Intent has no
 * extras, so the caller learns only that save was pressed, not which time was picked.
 */
package com.baidu.spil.ai.assistant.skill;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.view.TimePicker;

public class AlarmAddActivity extends BaseActivity implements
        View.OnClickListener, TimePicker.OnTimeChangedListener {

    TimePicker timePicker;
    private View saveButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_alarm);
        setTitleText(R.string.skill_alarm_set_title);
        initViews();
    }

    private void initViews() {

        timePicker = (TimePicker) findViewById(R.id.time_picker);
        // Registering this activity sends every hour or minute change to onTimeChanged.
        timePicker.setOnTimeChangedListener(this);

        saveButton= findViewById(R.id.alarm_save_data);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.alarm_save_data:
                Intent intent =new Intent();
                // An empty Intent with RESULT_OK is the result the list fragment's
                // onActivityResult tests for under request code 1003.
                setResult(RESULT_OK, intent);
                finish();
                break;
        }

    }
    @Override
    public void onTimeChanged(int hour, int minute) {
        LogUtil.logDebug("AlarmAddActivity", "hour = " + hour + ", minute = " + minute);
    }

}
