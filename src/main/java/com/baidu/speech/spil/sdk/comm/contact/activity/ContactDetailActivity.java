/*
 * Shows one call-record contact and lets the user rename it, change its number, delete it, call
 * it, or, when opened for the user's own device, change the nickname and unbind the phone account.
 * The record arrives as an Intent extra; each dialog writes the new value into that record first,
 * and a server request then either confirms it (views and the activity result are refreshed) or
 * fails (resetInfo restores oldName and oldNum). Unbinding sends a request, then polls from a
 * background thread with short timers while also listening for an RxBus unbind event. The flags
 * hasHandled and unbindDone keep those two paths from running the success handling twice.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.SpeechSpilVoip;
import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.adapter.ClassAdapter;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;
import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactResponse;
import com.baidu.speech.spil.sdk.comm.contact.utils.DialogTools;
import com.baidu.speech.spil.sdk.comm.contact.utils.GsonUtil;
import com.baidu.speech.spil.sdk.comm.contact.utils.InputUtils;
import com.baidu.speech.spil.sdk.comm.directive.PhoneNet;
import com.baidu.speech.spil.sdk.comm.phone.CallbackType;
import com.baidu.speech.spil.sdk.comm.phone.PhoneEvent;
import com.baidu.speech.spil.sdk.comm.phone.PhoneState;
import com.baidu.speech.spil.sdk.comm.phone.PhoneUtils;
import com.baidu.speech.spil.sdk.comm.utils.CheckNameUtil;
import com.baidu.speech.spil.sdk.comm.widget.CircleTextImage;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.ActivityUtil;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.assistant.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = ContactDetailActivity.class.getSimpleName();
    private View vBlockPart;
    private View vBoxPart;
    private TextView vDisplayName;
    private TextView vBoxState;
    private TextView vName;
    private View vEditPhoneState;
    private View vSwitchPhoneState;
    private CircleTextImage vHeadIcon;
    private TextView vNum;
    private TextView vUnbind;
    private TextView vDelete;
    private View vCall;
    private Context mContext;
    private String defaultName;
    private boolean isSelf;
    /**
     * Record shown and edited here. Dialogs write the new name or number into it before the server
     * answers, so it can briefly hold unconfirmed values until resetInfo or setUpdateInfoResult
     * runs.
     */
    private CallRecord callRecord;
    private View vEditName;
    private View vEditNum;
    private View vAlertOk;
    private EditText vAlertDialogEditName;
    /**
     * Last name the server confirmed. It prefills the name dialog, detects an unchanged entry, and
     * is the value resetInfo restores; setUpdateInfoResult and setOpeResult refresh it.
     */
    private String oldName;
    private AlertDialog alertDialog;
    private AlertDialog alertDialogEditNum;
    private EditText vAlertDialogEditNum;
    /**
     * Last confirmed number, used like oldName by the number dialog and by resetInfo.
     */
    private String oldNum;
    private View vAlertEditNumOk;
    /**
     * Sent back under "is_changed". It is set as soon as an edit is submitted and is not cleared
     * if the server then rejects it.
     */
    private boolean isChanged = false;
    /**
     * Set only after a successful delete, and sent back only through setOpeResult, since
     * setEditResult does not write "is_deleted".
     */
    private boolean isDeleted = false;
    /**
     * Trimmed text from the last OK press in the name dialog; getContactListWithNew also reads it
     * for the number check.
     */
    private String name;
    /**
     * Trimmed text from the last OK press in the number dialog. It stays null until that dialog is
     * confirmed, and getContactListWithNew also reads it for the name check.
     */
    private String num;
    //接口是否响应过
    //false为未响应 true为响应过
    private boolean hasHandled = false;
    //解绑成功是否已处理
    private boolean unbindDone = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Registration lets RxBus deliver events to phoneState and updateUnbindState; onDestroy
        // removes it so a finished activity gets no more events.
        RxBus.get().register(this);
        setContentView(R.layout.activity_contract_detail);
        setTitleText(R.string.contract_detail_title);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    private void initView() {
        vName = (TextView) findViewById(R.id.contract_nick);
        vDisplayName = (TextView) findViewById(R.id.display_name);
        vHeadIcon = (CircleTextImage) findViewById(R.id.head_icon);
        vHeadIcon.setDefaultWidth(CircleTextImage.DefaultLength.DEFAULT_WIDTH_BIG);
        vNum = (TextView) findViewById(R.id.contract_phone_num);
        vBoxPart = findViewById(R.id.box_part);
        vBlockPart = findViewById(R.id.block_part);
        vEditName = findViewById(R.id.edit_nick);
        vEditNum = findViewById(R.id.edit_phone_num);
        vEditPhoneState = findViewById(R.id.edit_phone_state);
        vSwitchPhoneState = findViewById(R.id.switch_phone_state);
        vBoxState = (TextView) findViewById(R.id.box_state_text);
        vEditName.setOnClickListener(this);
        vEditNum.setOnClickListener(this);
        vEditPhoneState.setOnClickListener(this);
        vSwitchPhoneState.setOnClickListener(this);
        vCall = findViewById(R.id.btn_call);
        vCall.setOnClickListener(this);
        vUnbind = (TextView) findViewById(R.id.contract_submit);
        vUnbind.setOnClickListener(this);
        vDelete = (TextView) findViewById(R.id.contract_delete);
        vDelete.setOnClickListener(this);
        // Default mode offers delete and hides unbind; changeView swaps the two when the screen is
        // opened for the user's own device.
        vDelete.setVisibility(View.VISIBLE);
        vUnbind.setVisibility(View.GONE);
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // Read failures are only printed. If no record is read, callRecord stays null and
                // every view keeps its layout default.
                callRecord = intent.getParcelableExtra("contract_detail");
                isSelf = intent.getBooleanExtra("to_edit_self", false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (callRecord != null) {
            oldName = callRecord.getName();
            oldNum = callRecord.getPhone();
            vName.setText(callRecord.getName());
            String displayName = String.format(mContext.getString(R.string.contract_detail_name), callRecord.getName());
            vDisplayName.setText(displayName);
            vNum.setText(callRecord.getPhone());
            // Only status 1 replaces the state text with the bound label; any other status leaves
            // the layout's text.
            if (callRecord.getStatus() == 1) {
                vBoxState.setText(getString(R.string.contract_detail_bind));
            }
            if (isSelf) {
                changeView();
            }
            setHeadIconView(callRecord.getName());
        }
    }

    /**
     * 根据电话本联系人的名称设置头像
     *
     * @param callRecordName 联系人名称
     */
    private void setHeadIconView(String callRecordName) {
        // An empty or null name leaves the head icon as it is.
        if (!TextUtils.isEmpty(callRecordName)) {
            // The name is compared with four localized label strings, each with its own picture.
            // Any other name, such as "Amy", is drawn as text over a plain background.
            if (callRecordName.equals(getString(R.string.choose_label_father))) {//爸爸
                vHeadIcon.setImageResource(R.drawable.label_detail_father);
            } else if (callRecordName.equals(getString(R.string.choose_label_mother))) {//妈妈
                vHeadIcon.setImageResource(R.drawable.label_detail_mother);
            } else if (callRecordName.equals(getString(R.string.choose_label_grandfather))) {//爷爷
                vHeadIcon.setImageResource(R.drawable.label_detail_grandfather);
            } else if (callRecordName.equals(getString(R.string.choose_label_grandmother))) {//奶奶
                vHeadIcon.setImageResource(R.drawable.label_detail_grandmother);
            } else {
                vHeadIcon.setImageResource(R.drawable.label_y_detail_background);
                vHeadIcon.setText4CircleImage(callRecordName);
            }
        }
    }

    private void changeView() {
        // Self mode hides the box, block, state and number sections, so only the nickname stays
        // editable. It also replaces delete with unbind.
        if (isSelf) {
            vBoxPart.setVisibility(View.GONE);
            vBlockPart.setVisibility(View.GONE);
            vEditPhoneState.setVisibility(View.GONE);
            vSwitchPhoneState.setVisibility(View.GONE);
            vEditNum.setVisibility(View.GONE);
            defaultName = getString(R.string.contract_detail_my_box);
            vUnbind.setVisibility(View.VISIBLE);
            vDelete.setVisibility(View.GONE);
        }
    }

    private void setChanged(boolean changed) {
        isChanged = changed;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contract_submit: //解绑操作
                // Unbinding is allowed only while PhoneState reports 0; in any other state a toast
                // explains why it is refused.
                if (PhoneState.getInstance().getCurrentState() == 0) {//通话空闲部分可以解绑
                    unbind();
                } else {
                    ToastUtil.showToastById(R.string.phone_unbind_on_use_tips);
                }
                break;
            case R.id.contract_delete://删除操作
                deleteContract(v);
                break;
            case R.id.btn_call:
                // A call starts only after the account has registered successfully; otherwise a
                // toast reports the registration failure.
                if (PhoneAccount.getInstance().isRegisterSuccess()) {
                    PhoneUtils.call(this, callRecord.getName(), callRecord.getPhone());
                } else {
                    ToastUtil.showToastById(R.string.so_register_failed_tips);
                }
                break;
            case R.id.edit_nick: //修改昵称
                showEditTextDialog(v);
                break;
            case R.id.edit_phone_num: //修改电话号码
                showEditNumDialog(v);
                break;
            default:
                break;
        }
    }

    /**
     * A fresh dialog is built on every click. The view lookups come after show() because the
     * AlertDialog creates its content view only then.
     */
    private void showEditTextDialog(View v) {
        initDialog();
        alertDialog.show();
        vAlertOk = alertDialog.findViewById(R.id.dialog_ok);
        vAlertDialogEditName = (EditText) alertDialog.findViewById(R.id.dialog_add);
        InputUtils.setEditTextOnlyChineseWithNumber(vAlertDialogEditName, 10);
        // The field is prefilled with oldName, so OK stays disabled until the user edits the text.
        setOkBtnEnable(vAlertOk, false);
        vAlertDialogEditName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only input such as "  " trims to empty and keeps OK disabled.
                if (TextUtils.isEmpty(vAlertDialogEditName.getText().toString().trim())) {
                    setOkBtnEnable(vAlertOk, false);
                } else {
                    setOkBtnEnable(vAlertOk, true);
                }
            }
        });
    }

    private void initDialog() {
        alertDialog = DialogTools.buildEditDialog(this, getString(R.string.contract_edit_list_title), oldName, getString(R.string.common_ok), getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order: empty, the literal text "null", unchanged, then
                // conflicts with existing contacts. Only input that passes all four reaches the
                // server.
                name = vAlertDialogEditName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(getString(R.string.contract_edit_name_null_tips));
                } else if ("null".equals(name)) {
                    ToastUtil.showToast(getString(R.string.contract_edit_name_null_tips_null));
                } else if (name.equals(oldName)) {
                    if (alertDialog != null) {
                        alertDialog.dismiss();
                    }
                } else if (!CheckNameUtil.isNameValid(getContactListWithNew())) {
                    ToastUtil.showToast(getString(R.string.contract_detail_name_conflict));
                } else {
                    // The record changes before the request so the request carries the new name. A
                    // failure callback restores the old values through resetInfo.
                    callRecord.setName(name);
                    callRecord.setPhone(callRecord.getPhone());
                    alertDialog.dismiss();
                    // The user's own device is renamed through the account activation call; any
                    // other contact goes through the contact update request.
                    if (isSelf) {
                        activeAccount(name);
                    } else {
                        updateToServer();
                    }
                    setChanged(true);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // Cancel restores the record from the last confirmed values.
                resetInfo();
            }
        });
    }

    /**
     * A disabled button is shown pressed and an enabled one unpressed, so enable and pressed are
     * always opposite.
     */
    private void setOkBtnEnable(View btn, boolean enable) {
        btn.setEnabled(enable);
        btn.setPressed(!enable);
    }

    //改变呈现的详细信息
    private void setUpdateInfoResult() {
        // Called after the server confirms. It makes the record's current values the new confirmed
        // ones and redraws the name, number, title and head icon from them.
        oldName = callRecord.getName();
        oldNum = callRecord.getPhone();
        vName.setText(oldName);
        vNum.setText(oldNum);
        String displayName = String.format(mContext.getString(R.string.contract_detail_name), callRecord.getName());
        vDisplayName.setText(displayName);
        setHeadIconView(oldName);
    }

    /**
     * Rolls the record back to the last confirmed name and number.
     */
    private void resetInfo() {
        callRecord.setName(oldName);
        callRecord.setPhone(oldNum);
    }

    private void showEditNumDialog(View v) {
        initEditNumAlertDialog();
        alertDialogEditNum.show();
        vAlertEditNumOk = alertDialogEditNum.findViewById(R.id.dialog_ok);
        vAlertDialogEditNum = (EditText) alertDialogEditNum.findViewById(R.id.dialog_add);
        vAlertDialogEditNum.setInputType(EditorInfo.TYPE_CLASS_PHONE);
        InputUtils.setEditTextPhone(vAlertDialogEditNum);
        setOkBtnEnable(vAlertEditNumOk, false);
        vAlertDialogEditNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // OK turns on only when the trimmed text has at least 11 characters. For example,
                // ten digits keep it disabled and the eleventh enables it.
                if (!TextUtils.isEmpty(vAlertDialogEditNum.getText().toString().trim()) && vAlertDialogEditNum.getText()
                        .toString().trim().length() >= 11) {
                    setOkBtnEnable(vAlertEditNumOk, true);
                } else {
                    setOkBtnEnable(vAlertEditNumOk, false);
                }
            }
        });
    }

    private void initEditNumAlertDialog() {
        alertDialogEditNum = DialogTools.buildEditDialog(this, getString(R.string.contract_edit_list_num), oldNum, getString(R.string.common_ok), getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same check order as the name dialog, minus the "null" test; conflicts are
                // judged by CheckNameUtil.isPhoneValid on the probe list.
                num = vAlertDialogEditNum.getText().toString().trim();
                if (TextUtils.isEmpty(num)) {
                    ToastUtil.showToast(getString(R.string.contract_edit_phone_null_tips));
                } else if (num.equals(oldNum)) {
                    if (alertDialogEditNum != null) {
                        alertDialogEditNum.dismiss();
                    }
                } else if (!CheckNameUtil.isPhoneValid(getContactListWithNew())) {
                    ToastUtil.showToast(getString(R.string.contract_detail_phone_conflict));
                } else {
                    // Only the number changes here; the old name stays and is sent along with it
                    // in the update request.
                    callRecord.setPhone(num);
                    callRecord.setName(callRecord.getName());
                    alertDialogEditNum.dismiss();
                    updateToServer();
                    setChanged(true);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes this dialog. The record is changed only on a successful OK,
                // so nothing needs restoring.
                alertDialogEditNum.dismiss();
            }
        });
    }

    @Override
    public View.OnClickListener getBackListener() {
        // The toolbar back button and the system back key both end through setEditResult.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditResult();
            }
        };
    }

    @Override
    public void onBackPressed() {
        setEditResult();
    }

    /**
     * Replaces any result set earlier by setOpeResult with the current record and isChanged, then
     * finishes.
     */
    private void setEditResult() {
        Intent intent = new Intent();
        List<CallRecord> list = new ArrayList<>();
        list.add(callRecord);
        intent.putExtra("add_list", (Serializable) list);
        intent.putExtra("is_changed", isChanged);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 解绑
     */
    private void unbind() {
        // The cancel listener is empty, so dismissing the dialog leaves everything as it was.
        DialogUtil.showButtonsDialog(this, getResources().getString(R.string.phone_unbind_tips), getResources().getString(R.string.contract_common_btn_ok), getResources().getString(R.string.contract_common_btn_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(ContactDetailActivity.this, "Click_Tele_Unbind_CR", "解绑手机号确认", 1);
                // The unbind button stays disabled while the attempt runs. It is enabled again on
                // request failure or when polling gives up.
                setBtnEnable(false);
                unbindToBox();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * 解绑操作
     */
    private void unbindToBox() {
        //将响应状态重置为未响应
        hasHandled = false;
        LogUtil.logError(TAG, "unbindToBox sendDirective  hasHandled " + hasHandled);
        // Success here only means the request was accepted. Whether the device is really unbound
        // is found out later by startCheck or the RxBus event.
        PhoneNet.unbind(new ContactOperation.IActiveResult() {
            @Override
            public void success(ResponseBase responseBase) {
                startCheck();
            }

            @Override
            public void failure(String msg) {
                LogUtil.logError(TAG, "unbind failure");
                setBtnEnable(true);
            }
        });
    }

    /**
     * 开始检查是否解绑成功
     */
    private void startCheck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Up to 10 rounds run, each scheduling one check 2 seconds later and then sleeping
                // 2 seconds, so polling lasts about 20 seconds. It stops early once PhoneAccount
                // reports unbound, which handleUnbind sets.
                int count = 10;
                while (count > 0 && PhoneAccount.getInstance().isBind()) {
                    LogUtil.logError(TAG, "current count " + count);
                    count--;
                    checkUnbind();
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Still bound after all rounds means failure; the toast and the button change run
                // on the UI thread.
                if (PhoneAccount.getInstance().isBind()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.logError(TAG, "runOnUiThread 解绑失败");
                            ToastUtil.showToast("解绑失败, 请重试");
                            setBtnEnable(true);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Each call schedules one delayed query. It is skipped if a response has already been handled.
     */
    private void checkUnbind() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.logError(TAG, "unbindToBox timeout to judgeIfOpen " + hasHandled);
                // Setting the flag before querying blocks later timers until handleUnbindFailed
                // clears it again.
                if (!hasHandled) {
                    hasHandled = true;
                    judgeIfOpen();
                }
            }
        }, 2000);
    }

    /**
     * Only the registration-status callback is handled. Any state other than 1 hides the call
     * button, and nothing here shows it again.
     */
    @Subscribe(tags = {@Tag("phone_state")}, thread = EventThread.MAIN_THREAD)
    public void phoneState(PhoneEvent action) {
        CallbackType callbackType = action.getCallbackType();
        Bundle bundle = action.bundle;
        if (bundle != null) {
            switch (callbackType) {
                case ON_SIGNAL_REGISTED_STATUS_CALL_BACK:
                    try {
                        int state = bundle.getInt("state");
                        LogUtil.logError(TAG, "ON_SIGNAL_REGISTED_STATUS_CALL_BACK " + state);
                        if (state != 1) {
                            vCall.setVisibility(View.GONE);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * 解绑成功的通知
     */
    @Subscribe(tags = {@Tag("update_communicate_unbind")}, thread = EventThread.MAIN_THREAD)
    public void updateUnbindState(String s) {
        LogUtil.logError(TAG, "解绑成功  ");
        //将响应状态置为已经响应过
        hasHandled = true;
        handleUnbind();
    }

    //解绑成功后的处理
    private void handleUnbind() {
        // Both the RxBus event and a polling result can reach here; the flag makes the success
        // steps run only once.
        if (unbindDone) {
            return;
        }
        unbindDone = true;
        LogUtil.logError(TAG, "unbind success");
        ToastUtil.showToast("解绑成功");
        PhoneAccount.getInstance().resetPhoneAccountInfo();
        // Clearing the bind flag also ends the polling loop in startCheck.
        PhoneAccount.getInstance().setBind(false);
        UIUtil.postEvent("update_communicate", "unbind");
        PhoneAccount.getInstance().setHasShowSplash(false);
        ActivityUtil.openActivity(ContactDetailActivity.this, false);
        // Runs the SDK unregistration and finish on the UI thread, whichever path called
        // handleUnbind.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SpeechSpilVoip.sdkUnRegiste();
                finish();
            }
        });
    }

    private void handleUnbindFailed() {
        //将响应状态重置为未响应
        hasHandled = false;
        LogUtil.logError(TAG, "handleUnbindFailed hasHandled " + hasHandled);
    }

    /**
     * Asks the server for this account's contact entry. Code 0 with data is parsed as a Contact;
     * an empty id means unbound, and any other outcome counts as not yet unbound.
     */
    public void judgeIfOpen() {
        ContactOperation contactOperation = new ContactOperation();
        contactOperation.judgeIfOpen(new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse responseBase) {
                // A null response leaves hasHandled true, so the remaining timers skip their
                // queries.
                if (responseBase != null) {
                    LogUtil.logError(TAG, "responseBase " + responseBase.toString());
                    if (responseBase.code == 0) {
                        String json = responseBase.data != null ? responseBase.data.toString() : null;
                        if (json != null) {
                            Contact contact = GsonUtil.getGson().fromJson(json, Contact.class);
                            LogUtil.logError(TAG, "contact " + contact.toString());
                            // An empty or null id counts as unbound.
                            boolean isUnbind = TextUtils.isEmpty(contact.getId());
                            LogUtil.logError(TAG, "judgeIfOpen isBind " + !isUnbind);
                            if (isUnbind) {
                                handleUnbind();
                            } else {
                                handleUnbindFailed();
                            }
                        } else {
                            handleUnbindFailed();
                        }
                    } else {
                        handleUnbindFailed();
                    }
                }
            }

            @Override
            public void failure(String msg) {
                ToastUtil.showToast(msg);
                LogUtil.logError(TAG, "msg" + msg);
                handleUnbindFailed();
            }
        });
    }

    private void setBtnEnable(boolean enable) {
        vUnbind.setEnabled(enable);
        vUnbind.setPressed(!enable);
    }

    /**
     * After confirmation, sends a "delete" request with this record. Success sets isDeleted,
     * writes the result and finishes; failure is only logged and the screen stays open.
     */
    private void deleteContract(View view) {
        LogUtil.logError(TAG, "to delete item");
        DialogUtil.showButtonsDialog(this, getString(R.string.contract_detail_delete), getString(R.string.common_ok), getString(R.string.common_cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {//确定删除
                StatService.onEvent(ContactDetailActivity.this, "Click_Telephone_Delete_CR", "删除联系人", 1);
                List<CallRecord> list = new ArrayList<>();
                list.add(callRecord);
                updateToServer("delete", list, new ContactOperation.IResult() {
                    @Override
                    public void success(ContactResponse responseBase) {
                        ToastUtil.showToast(getResources().getString(R.string.phone_contract_delete_success));
                        isDeleted = true;
                        setOpeResult();
                        finish();
                    }

                    @Override
                    public void failure(String msg) {
                        LogUtil.logError(TAG, "更新失败： " + msg);
                    }
                });
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logError(TAG, "to delete item cancel");

            }
        });
    }

    private void updateToServer(String type, List<CallRecord> list, ContactOperation.IResult iResult) {
        // The CallRecord list is converted to Contact objects with ClassAdapter, and type selects
        // the server operation, here "update" or "delete".
        List<Contact> contactList = ClassAdapter.adapterContactList(list);
        ContactOperation contactOperation = new ContactOperation();
        contactOperation.contractUpdate(type, contactList, iResult);
    }

    private void updateToServer() {
        List<CallRecord> list = new ArrayList<>();
        list.add(callRecord);
        // On success, marks the record changed, makes its values the confirmed ones, writes the
        // result, and posts an event so other screens reload contacts from the network. On
        // failure, restores the previous values.
        ContactDetailActivity.this.updateToServer("update", list, new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse responseBase) {
                LogUtil.logError(TAG, "update Server DB  Success");
                isChanged = true;
                setUpdateInfoResult();
                setOpeResult();
                UIUtil.postEvent("update_contact_from_net", "UPDATE_CONTACT_FROM_NET");
            }

            @Override
            public void failure(String msg) {
                LogUtil.logError(TAG, "update Server DB  failure" + msg);
                resetInfo();
            }
        });
    }

    private void activeAccount(final String nickName) {
        ContactOperation activeOperation = new ContactOperation();
        // On success, the nickname is also stored in PhoneAccount so the account uses the new
        // name. On failure, the server's message is shown and the old values are restored.
        activeOperation.active(nickName, new ContactOperation.IActiveResult() {
            @Override
            public void success(ResponseBase responseBase) {
                LogUtil.logError(TAG, "update name success");
                isChanged = true;
                PhoneAccount.getInstance().setNickName(nickName);
                setUpdateInfoResult();//回显
                setOpeResult();//设置返回结果
            }

            @Override
            public void failure(String msg) {
                ToastUtil.showToast(msg);
                resetInfo();
            }
        });
    }

    /**
     * Sets the activity result without finishing. It also refreshes oldName and oldNum so later
     * edits compare against the confirmed values.
     */
    private void setOpeResult() {
        oldName = callRecord.getName();
        oldNum = callRecord.getPhone();
        Intent intent = new Intent();
        intent.putExtra("is_changed", isChanged);
        intent.putExtra("is_deleted", isDeleted);
        List<CallRecord> list = new ArrayList<>();
        list.add(callRecord);
        intent.putExtra("add_list", (Serializable) list);
        setResult(RESULT_OK, intent);
    }

    private List<CallRecord> getContactListWithNew() {
        // A probe record from name and num, each passed through InputUtils, is added to the list
        // CheckNameUtil returns, so validation sees the proposed entry beside the existing ones.
        List<CallRecord> list = CheckNameUtil.getContactList();
        CallRecord callRecord = new CallRecord();
        callRecord.setName(InputUtils.updateName(name));
        callRecord.setPhone(InputUtils.updateNumber(num));
        list.add(callRecord);
        return list;
    }
}
