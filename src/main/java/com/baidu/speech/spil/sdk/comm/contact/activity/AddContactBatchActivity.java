/*
 * Lists call records with checkboxes so the user can pick several at once, and returns the picks
 * to the caller as "add_list". A header row holds a select-all checkbox. The adapter reports back
 * through IUpdateCheckBox so the header and checkFlag follow the row state. A SideBar index
 * scrolls the list and shows its current letter in a floating text view added straight to the
 * window.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.adapter.AddContactBatchAdapter;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.widget.SideBar;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.assistant.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 批量添加联系
 */

public class AddContactBatchActivity extends BaseActivity implements View.OnClickListener,
        ListView.OnItemClickListener {
    private static final String TAG = AddContactActivity.class.getSimpleName();
    /**
     * The adapter is built over this public list, which starts empty.
     */
    public List<CallRecord> callRecordList = new ArrayList<>();
    public boolean checkFlag = false;
    private ListView lvContact;
    private AddContactBatchAdapter addContactBatchAdapter;
    private TextView mDialogText;
    private WindowManager mWindowManager;
    private SideBar indexBar;
    private List<CallRecord> addList;
    private CheckBox checkBox;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_add_batch);
        setTitleText(R.string.contract_add_batch_title);
        mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        initView();
        initTopBar();
        initData();
    }


    private void initView() {
        lvContact = (ListView) findViewById(R.id.contract_list);
        // Inflated without a parent because it goes into the window manager, not the layout.
        // onDestroy must remove it again.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        indexBar = (SideBar) findViewById(R.id.contract_side_bar);
        indexBar.setListView(lvContact);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        mWindowManager.addView(mDialogText, params);
        indexBar.setTextView(mDialogText);

        View headView = getLayoutInflater().inflate(R.layout.layout_head_add_batch, null);
        checkBox = (CheckBox) headView.findViewById(R.id.checkbox);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box. The flag is flipped, pushed to every row
                // through the adapter, and the box is set from the flag so the two stay in step.
                checkFlag = !checkFlag;
                addContactBatchAdapter.initCheck(checkFlag);
                addContactBatchAdapter.notifyDataSetChanged();
                checkBox.setChecked(checkFlag);
            }
        });
        // Added in initView, which runs before initData sets the adapter. On older platform
        // versions a header must be added before setAdapter.
        lvContact.addHeaderView(headView);
    }

    // 初始化标题栏
    private void initTopBar() {
        TextView title = (TextView) findViewById(R.id.common_title).findViewById(R.id.title_text_right);
        title.setText(R.string.contract_import_ok);
        title.setVisibility(View.VISIBLE);
        title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null list sets no result, so the caller gets RESULT_CANCELED. Otherwise the
                // picks are returned and their count is toasted.
                addList = addContactBatchAdapter.getAddList();
                if (addList != null) {
                    Intent intent = new Intent();
                    intent.putExtra("add_list", (Serializable) addList);
                    setResult(RESULT_OK, intent);
                    int size = addList.size();
                    ToastUtil.show(AddContactBatchActivity.this, "size " + size);
                }
                finish();
            }
        });
    }

    private void initData() {
        addContactBatchAdapter = new AddContactBatchAdapter(this, callRecordList);
        lvContact.setAdapter(addContactBatchAdapter);
        // Lets row changes update the header box and checkFlag together, for example when rows are
        // ticked one at a time.
        addContactBatchAdapter.setUpdateCheckBox(new AddContactBatchAdapter.IUpdateCheckBox() {
            @Override
            public void updateCheckBox(boolean checkFlag) {
                checkBox.setChecked(checkFlag);
                AddContactBatchActivity.this.checkFlag = checkFlag;
            }
        });
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        // Finishes without setting a result.
        switch (view.getId()) {
            case R.id.contract_submit:
                finish();
                break;
        }
    }

    /**
     * Toggles the row's checkbox view directly. Position and id are not used.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((CheckBox) view.findViewById(R.id.checkbox)).toggle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mDialogText != null) {
            // removeViewImmediate detaches the overlay before the activity goes away. A view left
            // in the window manager would outlive the activity.
            mWindowManager.removeViewImmediate(mDialogText);
        }
    }
}
