/*
 * Screen for entering one contact by hand: name and number fields enable the submit button only
 * when the name is non-blank and the number is exactly 11 characters. On submit the name and
 * number are checked against the existing contact list, loading that list from the server first if
 * needed. The new contact is then imported to the server. On success it posts a refresh event and
 * returns the contact to the caller as "add_list" with "is_add" set.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.contact.adapter.ClassAdapter;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactResponse;
import com.baidu.speech.spil.sdk.comm.contact.utils.BtnUtils;
import com.baidu.speech.spil.sdk.comm.contact.utils.InputUtils;
import com.baidu.speech.spil.sdk.comm.utils.CheckNameUtil;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.assistant.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 手动添加联系人
 */

public class AddContactActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = AddContactActivity.class.getSimpleName();
    private String name;
    private String num;

    private EditText vPhoneName;
    private EditText vPhoneNum;
    private View vSubmit;
    private List<CallRecord> addList;
    private boolean isNameValid = false;
    private boolean isNumValid = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_add_new);
        setTitleText(R.string.contract_add_new_title);
        initView();
    }

    private void initView() {
        vSubmit = findViewById(R.id.contract_submit);
        vPhoneName = (EditText) findViewById(R.id.contract_phone_name);
        vPhoneNum = (EditText) findViewById(R.id.contract_phone_num);

        // Input limits for the name field come from InputUtils. Only the number field is checked
        // for length below.
        InputUtils.setEditTextOnlyChineseWithNumber(vPhoneName, 10);
        vSubmit.setOnClickListener(this);
        // Starts disabled. Only the two text watchers below can enable it.
        BtnUtils.setBtnEnable(vSubmit, false);
        vPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each watcher recomputes its own flag and pairs it with the other field's last
                // result. Name "Li" plus 10 digits keeps the button off, and the 11th digit turns
                // it on.
                if (isPhoneValid()) {
                    isNumValid = true;
                } else {
                    isNumValid = false;
                }
                if (isNameValid && isNumValid) {
                    BtnUtils.setBtnEnable(vSubmit, true);
                } else {
                    BtnUtils.setBtnEnable(vSubmit, false);
                }
            }
        });
        vPhoneName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (roleValid()) {
                    isNameValid = true;
                } else {
                    isNameValid = false;
                }
                if (isNameValid && isNumValid) {
                    BtnUtils.setBtnEnable(vSubmit, true);
                } else {
                    BtnUtils.setBtnEnable(vSubmit, false);
                }
            }
        });
    }

    // 点击事件
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contract_submit:
                setResult();
                break;
        }
    }

    /**
     * Also stores the trimmed name in the field as a side effect, and setResult and
     * getContactListWithNew read it.
     */
    private boolean roleValid() {
        name = vPhoneName.getText().toString().trim();
        return !TextUtils.isEmpty(name);
    }

    // 判断电话是否合格
    private boolean isPhoneValid() {
        num = vPhoneNum.getText().toString().trim();
        // Checks length after trimming only, so " 12345678901 " passes as 11 characters.
        return !TextUtils.isEmpty(num) && num.length() == 11;
    }

    // 保存此联系人
    private void setResult() {
        // Re-read here because setResult may run again from the network callback, after the user
        // could have edited the fields.
        name = vPhoneName.getText().toString().trim();
        num = vPhoneNum.getText().toString().trim();
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(num)) {
            ToastUtil.show(this, getString(R.string.contract_edit_phone_input_error));
        } else {
            // The literal text "null" is refused as a name.
            if ("null".equals(name)) {
                ToastUtil.show(getString(R.string.contract_edit_name_null_tips_null));
            } else if (!ContactListActivity.getDataFromNetSuccess) {
                // The contact list is loaded first, then the save runs again with it.
                new ContactOperation().contractGet(new ContactOperation.IResult() {
                    @Override
                    public void success(ContactResponse responseBase) {
                        ContactListActivity.setContactList(responseBase);
                        setResult();
                    }

                    @Override
                    public void failure(String errorDesc) {
                        // On failure the save simply stops, and the user must tap submit again.
                        ToastUtil.show(errorDesc);
                    }
                });
            } else {
                // Both checks run on the full contact list with the new entry appended, so a clash
                // with any existing name or number is rejected.
                if (CheckNameUtil.isNameValid(getContactListWithNew())) {
                    if (CheckNameUtil.isPhoneValid(getContactListWithNew())) {
                        CallRecord callRecord = new CallRecord();
                        // The values sent are the InputUtils-processed forms, the same ones used
                        // for the conflict checks.
                        callRecord.setName(InputUtils.updateName(name));
                        callRecord.setPhone(InputUtils.updateNumber(num));
                        addList = new ArrayList<>();
                        addList.add(callRecord);
                        StatService.onEvent(this, "Click_Tele_Add_Done_CR", "添加联系人保存", 1);
                        // Disabled while the import request is in flight so a second tap cannot
                        // send a duplicate. The failure callback turns it back on.
                        BtnUtils.setBtnEnable(vSubmit, false);
                        addToServer(addList);
                    } else {
                        ToastUtil.show(getString(R.string.contract_detail_phone_conflict));
                    }
                } else {
                    ToastUtil.show(getString(R.string.contract_detail_name_conflict));
                }
            }
        }
    }

    // 设置返回
    private void setFinishResult() {
        Intent intent = new Intent();
        // addList is the ArrayList built in setResult, which is Serializable, so the cast holds.
        intent.putExtra("add_list", (Serializable) addList);
        intent.putExtra("is_add", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 在已有联系人列表中加入新联系人
    private List<CallRecord> getContactListWithNew() {
        // Each call builds a new list. setResult calls this twice, once per check. The new entry
        // is appended so CheckNameUtil can detect a clash with existing contacts.
        List<CallRecord> addContactList = CheckNameUtil.getContactList();
        CallRecord callRecord = new CallRecord();
        callRecord.setName(InputUtils.updateName(name));
        callRecord.setPhone(InputUtils.updateNumber(num));
        addContactList.add(callRecord);
        return addContactList;
    }

    private void addToServer(List<CallRecord> addList) {
        List<Contact> contacts = ClassAdapter.adapterContactList(addList);
        new ContactOperation().contractImport(contacts, new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse responseBase) {
                LogUtil.logError(TAG, "ADD Server DB  Success");
                ToastUtil.show(getString(R.string.contract_add_to_server_success));
                // Tells other screens to reload contacts from the server before this one finishes
                // with its result.
                UIUtil.post("update_contact_from_net", "UPDATE_CONTACT_FROM_NET");
                setFinishResult();
            }

            @Override
            public void failure(String s) {
                ToastUtil.show(s);
                BtnUtils.setBtnEnable(vSubmit, true);
            }
        });
    }
}
