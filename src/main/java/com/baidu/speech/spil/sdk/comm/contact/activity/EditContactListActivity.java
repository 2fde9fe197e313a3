/*
 * Shows a list of contact records passed in under "contract_list", lets the user edit them, and
 * returns the adapter's edited list as the activity result. onCreate builds the views, then the
 * title bar, then the data, because initData attaches the adapter to the list view and its
 * observer toggles the finish button. The finish button stays unclickable until the adapter's
 * DataObserver reports a change. A floating TextView is added to the window at start and removed
 * on destroy.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.adapter.EditContactListAdapter;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.widget.SideBar;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.assistant.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EditContactListActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = EditContactListActivity.class.getSimpleName();
    /**
     * Public and static, so it outlives the activity; it holds the incoming list after initData
     * and the adapter's list once finish is pressed.
     */
    public static List<CallRecord> callRecordList;
    private ListView lvContact;
    private EditContactListAdapter adapter;
    private TextView mDialogText;
    private WindowManager mWindowManager;
    private SideBar indexBar;

    private TextView btnFinish;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_contract_list);
        setTitleText(R.string.contract_edit_list_title);
        initView();
        initTopBar();
        initData();
    }


    private void initView() {
        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        lvContact = (ListView) findViewById(R.id.contract_list);
        // Inflated without a parent because it is attached straight to the WindowManager below,
        // not to this activity's layout; it starts invisible and is handed to the side bar.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        indexBar = (SideBar) findViewById(R.id.contract_side_bar);
        indexBar.setListView(lvContact);
        // Not touchable and not focusable, so the overlay never takes taps or key focus from the
        // list beneath it.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);
        indexBar.setVisibility(View.INVISIBLE);
    }

    private void initTopBar() {
        View topbar = findViewById(R.id.common_title);
        btnFinish = (TextView) topbar.findViewById(R.id.title_text_right);
        btnFinish.setText(R.string.contract_edit_ok);
        btnFinish.setVisibility(View.VISIBLE);
        btnFinish.setClickable(false);
        btnFinish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast to Serializable throws unless the adapter's list is serializable;
                // ImportContactActivity reads this list back under "add_list" in onActivityResult,
                // with RESULT_OK and "is_changed" set to true.
                callRecordList = adapter.getCallRecordList();
                Intent data = new Intent();
                data.putExtra("add_list", (Serializable) callRecordList);
                data.putExtra("is_changed", true);
                setResult(RESULT_OK, data);
                finish();
            }
        });
        btnFinish.setClickable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialogText != null) {
            // The overlay was added to the WindowManager directly, so it is not removed with the
            // activity's views and must be taken off here.
            mWindowManager.removeViewImmediate(mDialogText);
        }
    }

    private void initData() {
        callRecordList = new ArrayList<>();
        Intent i = getIntent();
        if (i != null) {
            callRecordList = (List<CallRecord>) i.getSerializableExtra("contract_list");
        }
        adapter = new EditContactListAdapter(this, callRecordList);
        lvContact.setAdapter(adapter);

        adapter.setDataObserver(new EditContactListAdapter.DataObserver() {

            @Override
            public void onChanged(boolean isChanged) {
                btnFinish.setClickable(isChanged);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }
}
