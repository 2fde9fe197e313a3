/*
 * Lists the account's call records fetched from the server and lets a long press delete one after
 * confirmation. initView builds the views and attaches a floating letter popup to the window for
 * the SideBar index. initData binds a CallRecordAdapter to the static callRecordList and starts
 * the first fetch. getDataFromNet parses the PhoneResponse data string with Gson and either hands
 * the records to the adapter or shows the empty part, while a server or transport failure shows
 * the network HintView instead. A successful delete triggers a fresh fetch, and onDestroy detaches
 * the popup from the window.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.adapter.CallRecordAdapter;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.DeleteCallRecordRequest;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.GetCallRecordResponse;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.PhoneResponse;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.Record;
import com.baidu.speech.spil.sdk.comm.contact.utils.GsonUtil;
import com.baidu.speech.spil.sdk.comm.widget.SideBar;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.HintView;
import com.baidu.spil.assistant.R;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * @描述 通话记录主页
 */

public class CallRecordMainActivity extends BaseActivity implements AdapterView.OnItemLongClickListener {

    private final static String TAG = CallRecordMainActivity.class.getSimpleName();
    private ListView lvContact;

    private CallRecordAdapter adapter;
    private SideBar indexBar;

    private WindowManager mWindowManager;
    private TextView mDialogText;
    private View vNoRecordPart;
    private View vRecordPart;
    private View vContentPart;
    private HintView hintView;
    /**
     * Static, so this one list instance outlives any single activity; initData builds the adapter
     * on it.
     */
    public static ArrayList<Record> callRecordList = new ArrayList<>();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_callrecord_main);
        setTitleText(R.string.contract_list_record);
        initTopBar();
        initView();
        initData();
    }


    private void initView() {
        vNoRecordPart = findViewById(R.id.no_call_log_part);
        vRecordPart = findViewById(R.id.call_log_part);
        vContentPart = findViewById(R.id.content);
        mWindowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
        lvContact = (ListView) findViewById(R.id.call_log_list);

        // Inflated with no parent because it is attached directly to the WindowManager below
        // rather than to the layout; it stays invisible until the SideBar shows a letter in it.
        mDialogText = (TextView) LayoutInflater.from(this).inflate(R.layout.list_position, null);
        mDialogText.setVisibility(View.INVISIBLE);
        indexBar = (SideBar) findViewById(R.id.contract_side_bar);
        indexBar.setListView(lvContact);

        // Not focusable and not touchable, so the floating popup never takes input away from the
        // list underneath.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT
        );

        // This window-level view is detached in onDestroy; without that it would stay attached
        // after the activity is gone.
        mWindowManager.addView(mDialogText, lp);
        indexBar.setTextView(mDialogText);

        hintView = (HintView) findViewById(R.id.hint_view);
        // The retry handler only acts when the network is back; otherwise a tap leaves the hint
        // visible.
        hintView.showNetworkError(this, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtils.isNetworkAvailable()) {
                    getDataFromNet();
                    hintView.setVisibility(View.GONE);
                }
            }
        });

        // The initial visibility comes from connectivity alone; the fetch started in initData can
        // still switch to the hint if the request fails.
        if (!NetworkUtils.isNetworkAvailable()) {
            showListView(false);
        } else {
            showListView(true);
        }
    }

    private void initTopBar() {
        TextView tvRightTitle = (TextView) findViewById(R.id.common_title).findViewById(R.id.title_text_right);
        tvRightTitle.setText(R.string.contract_list_add_empty);
        // The right title button is styled and wired to ContactListActivity but kept invisible.
        tvRightTitle.setVisibility(View.INVISIBLE);
        tvRightTitle.setBackgroundResource(R.drawable.icon_head_comm_title);

        tvRightTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CallRecordMainActivity.this, ContactListActivity.class);
                startActivity(intent);
            }
        });
    }


    private void initData() {
        adapter = new CallRecordAdapter(this, callRecordList);
        lvContact.setAdapter(adapter);
        lvContact.setOnItemLongClickListener(this);
        getDataFromNet();
    }


    /**
     * isEmpty true shows the "no call log" part and hides the list part, and false does the
     * reverse; the content container is visible in both cases. Example: a response with zero
     * records leads to updateView(true).
     */
    private void updateView(boolean isEmpty) {
        if (!isEmpty) {
            vContentPart.setVisibility(View.VISIBLE);
            vNoRecordPart.setVisibility(View.GONE);
            vRecordPart.setVisibility(View.VISIBLE);
        } else {
            vContentPart.setVisibility(View.VISIBLE);
            vNoRecordPart.setVisibility(View.VISIBLE);
            vRecordPart.setVisibility(View.GONE);
        }
    }

    /**
     * netSucced false hides the whole content container and shows the HintView, and true does the
     * reverse; neither case touches the empty or list parts.
     */
    private void showListView(boolean netSucced) {
        if (netSucced) {
            vContentPart.setVisibility(View.VISIBLE);
            hintView.setVisibility(View.GONE);
        } else {
            vContentPart.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The row id is used as the adapter index, and returning false leaves the long press
        // unconsumed.
        Record callRecord = (Record) adapter.getItem((int) id);
        deleteCallRecord(view, callRecord);
        return false;
    }

    private void deleteCallRecord(View view, Record callRecord) {
        LogUtil.logError(TAG, "to delete item");
        DialogUtil.showButtonsDialog(this, getString(R.string.phone_call_record_delete_tips),
                getResources().getString(R.string.contract_common_btn_ok),
                getResources().getString(R.string.contract_common_btn_cancel),
                new View.OnClickListener() {//确定
                    @Override
                    public void onClick(View v) {
                        // The single record is wrapped in a list because updateToServer takes a
                        // batch.
                        List<Record> list = new ArrayList<>();
                        list.add(callRecord);
                        updateToServer(list);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.logError(TAG, "to delete item cancel");
                    }
                });
    }

    private void updateToServer(List<Record> callRecordList) {

        ContactOperation contactOperation = new ContactOperation();
        DeleteCallRecordRequest request = new DeleteCallRecordRequest();
        // One id per record in list order; for example, two records yield a two-element id array
        // sent in one delete request.
        String[] arrayId = new String[callRecordList.size()];
        int index = 0;
        for (Record callRecord : callRecordList) {
            arrayId[index] = callRecord.getId();
            index++;
        }
        request.setId(arrayId);
        contactOperation.deleteCallRecords(request, new ContactOperation.IResultV2() {
            @Override
            public void success(Response<PhoneResponse> responseBase) {
                LogUtil.logError(TAG, "delete success");
                  //还需要判断返回
                ToastUtil.showToast(getResources().getString(R.string.phone_call_record_delete_success));
                // Refetches instead of removing the row locally, so the list reflects the server
                // after each delete.
                getDataFromNet();
            }

            @Override
            public void failure(String errorMessage) {
                LogUtil.logError(TAG, "delete failure");
                ToastUtil.showToast(errorMessage);
            }
        });
    }

    private void getDataFromNet() {
        ContactOperation contactOperation = new ContactOperation();
        contactOperation.getCallRecords(new ContactOperation.IResultV2() {
            @Override
            public void success(Response<PhoneResponse> responseBase) {
                if (responseBase.isSuccessful()) {
                    LogUtil.logError(TAG, "getCallRecords " + responseBase.toString());
                    Gson gson = GsonUtil.getGson();
                    PhoneResponse phoneResponse = responseBase.body();
                    LogUtil.logError(TAG, "data " + phoneResponse.getData());
                    try{
                        // The data field is itself JSON text that is parsed a second time. A null
                        // response and a null records list both become an empty list, which leads
                        // to the empty view. A JsonSyntaxException is only logged and leaves the
                        // current views as they were.
                        GetCallRecordResponse response = gson.fromJson(phoneResponse.getData(),GetCallRecordResponse.class);
                        ArrayList<Record> recordList = response == null ? null : response.getRecords();
                        if (recordList == null) {
                            recordList = new ArrayList<>();
                        }
                        LogUtil.logError(TAG, " recordList size " + recordList.size());
                        if (recordList.size() > 0) {
                            updateView(false);
                            adapter.setRecordList(recordList);
                        } else {
                            updateView(true);
                        }
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }

                } else {
                    // An HTTP error status is handled like a transport failure and shows the
                    // network hint.
                    showListView(false);
                    LogUtil.logError(TAG, " responseBase failed " + responseBase);
                }
                LogUtil.logError(TAG, " responseBase" + responseBase);
            }

            @Override
            public void failure(String errorMessage) {
                showListView(false);
                LogUtil.logError(TAG, " getRecord failure  " + errorMessage);

            }
        });


    }

    @Override
    protected void onDestroy() {
        // After the superclass teardown, the index popup added in initView is detached from the
        // window synchronously.
        super.onDestroy();
        //移除汉语拼音首字母弹出提示框
        if (mDialogText != null) mWindowManager.removeViewImmediate(mDialogText);
    }

}
