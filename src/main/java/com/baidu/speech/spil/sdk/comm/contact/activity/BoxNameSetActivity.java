/*
 * Lets the user pick a display name and then binds this account to the box. Submitting stores the
 * name in PhoneAccount, sends a bind directive through PhoneNet, and starts a background thread
 * that asks the server through judgeIfOpen every 2 s. If the server returns a contact id, the
 * account is marked bound, the phone service starts and ImportContactActivity opens. If no check
 * confirms the bind, a failure toast appears and the button is re-enabled. The flags hasHandled
 * and bindConfirmed are shared by the UI thread, the check thread, the per-check Timer threads and
 * the network callbacks.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.bean.CallRecord;
import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactResponse;
import com.baidu.speech.spil.sdk.comm.contact.utils.InputUtils;
import com.baidu.speech.spil.sdk.comm.directive.PhoneNet;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.assistant.R;
import com.baidu.spil.sdk.httplibrary.directive.phone.Constants;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BoxNameSetActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = BoxNameSetActivity.class.getSimpleName();
    private Context mContext;
    /**
     * Replaced by the trimmed input on every submit, so this starting value is never saved.
     */
    private String nickName = "AAA";
    private EditText vName;
    private View vSubmit;
    /**
     * Written from Timer threads and API callbacks, so volatile keeps every reader on the latest
     * value. It stays true after a bound result, so the remaining checks skip the query.
     * handleBindFailed and a failure() callback set it back to false so that the next check retries.
     */
    private volatile boolean hasHandled = false;
    /**
     * 2000 ms, used both as the check thread's sleep and as each Timer's delay, so every round
     * takes about 4 s from start to query.
     */
    private long delay = 2 * 1000;
    /**
     * Set once judgeIfOpen finds the bind confirmed; the check thread then stops without a failure.
     */
    private volatile boolean bindConfirmed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_box_set_name);
        RxBus.get().register(this);
        setTitleText("");
        initView();
        mContext = this;

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    private void initView() {
        vSubmit = findViewById(R.id.contract_submit);
        vSubmit.setOnClickListener(this);
        vName = (EditText) findViewById(R.id.contract_phone_name);
        vName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text of only spaces trims to empty and makes the button unclickable. This is
                // separate from setEnabled, which setBtnEnable controls.
                String name = vName.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    vSubmit.setClickable(false);
                } else {
                    vSubmit.setClickable(true);
                }
            }
        });
        InputUtils.setEditTextRule(vName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.contract_submit:
                // The button is disabled before the save attempt; only the polling thread in
                // synchronizedDataToBox or a rejected name turns it back on.
                nickName = vName.getText().toString().trim();
                setBtnEnable(false);
                saveName(nickName);

                break;
            default:
                break;
        }

    }

    private void setBtnEnable(boolean enable) {
        // A disabled button is also shown as pressed, so the user sees a request in progress.
        vSubmit.setEnabled(enable);
        vSubmit.setPressed(!enable);
    }

    private boolean checkName(String nickName) {
        boolean isNull = false;
        // Returns true only for non-empty text that is not the literal word "null". The word
        // "null" gets its own toast here; an empty name returns false quietly, and saveName shows
        // its toast.
        if (!TextUtils.isEmpty(nickName) && !"null".equals(nickName)) {
            isNull = true;
        } else if ("null".equals(nickName)) {
            ToastUtil.showToast(getString(R.string.contract_edit_name_null_tips_null));
        }
        return isNull;
    }

    private void toImport() {
        // Finishing before the import screen starts takes this screen off the back stack, so Back
        // does not return to name entry after a successful bind.
        finish();
        Intent startImport = new Intent(this, ImportContactActivity.class);
        startActivity(startImport);

    }


    private void synchronizedDataToBox() {
        // The directive is sent once; the following checks only read the server state and do not
        // send it again.
        PhoneNet.sendDirective(Constants.Directives.Bind.NAME);
        LogUtil.logInfo(TAG, "bindToBox sendDirective  hasHandled " + hasHandled);

        // Four rounds, each sleeping 2 s and then scheduling a check 2 s later, so checks fire at
        // about 4, 6, 8 and 10 s. A confirmed bind ends the loop; otherwise the failure toast and
        // button re-enable run once the last check has fired and no query is still pending.
        Thread checkTimer = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int count = 4; count > 0 && !bindConfirmed; count--) {
                    try {
                        Thread.sleep(delay);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    LogUtil.logInfo(TAG, "current count " + count);
                    checkState();

                }
                try {
                    Thread.sleep(delay);
                    // A true hasHandled means a query is still outstanding, so the thread waits in
                    // 2 s steps until it resolves or confirms the bind before it decides on
                    // failure.
                    while (hasHandled && !bindConfirmed) {
                        Thread.sleep(delay);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (bindConfirmed) {
                    return;
                }
                // The toast and the button change touch views, so they are posted to the UI thread
                // from this background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.logInfo(TAG, "runOnUiThread 绑定失败");
                        ToastUtil.showToast(BoxNameSetActivity.this, "绑定失败, 请重试");
                        setBtnEnable(true);
                    }
                });
            }
        });
        checkTimer.start();

    }

    private void checkState() {
        // Each check creates its own one-shot Timer. Cancelling it inside run ends that Timer's
        // thread once its single task has fired.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                LogUtil.logInfo(TAG, "timeout to judgeIfOpen hasHandled : " + hasHandled);
                // The flag lets only one server query run at a time. A Timer that fires while a
                // query is still pending only logs.
                if (!hasHandled) {
                    hasHandled = true;
                    judgeIfOpen();
                }
            }
        }, delay);
    }


    private void saveName(String name) {
        if (checkName(name)) {
            // The local name is set before binding starts. On a confirmed bind, judgeIfOpen
            // replaces it with the nickname the server returns.
            PhoneAccount.getInstance().setNickName(name);
            synchronizedDataToBox();
        } else {
            ToastUtil.showToast("Name null ");
            setBtnEnable(true);
        }
    }

    /**
     * Records a successful bind locally with the given name and net id, then posts
     * update_communicate so subscribers refresh their bind state.
     */
    private void saveNameLocalDB(String userName, String netId) {
        //保存昵称，绑定成功
        PhoneAccount.getInstance().setNickName(userName);
        PhoneAccount.getInstance().setNetId(netId);
        PhoneAccount.getInstance().setBind(true);
        UIUtil.postEvent("update_communicate", "bind ");
    }

    private void saveNameToServerContact(final String userName) {

        // Sends a single record made from this account's phone number and the given name, with an
        // empty net id, to the server contact list.
        List<CallRecord> contacts = new ArrayList<>();
        CallRecord contact1 = new CallRecord();
        contact1.setName(userName);
        contact1.setPhone(PhoneAccount.getInstance().getPhone());
        contact1.setNetId("");
        contacts.add(contact1);
        PhoneNet.addToServer(contacts, new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse responseBase) {
                LogUtil.logInfo(TAG, "添加用户到自己的通讯录成功");
                ToastUtil.showToast("添加用户到自己的通讯录成功");
            }

            @Override
            public void failure(String errorDesc) {
                ToastUtil.showToast(errorDesc);
            }
        });
    }


    public void judgeIfOpen() {
        ContactOperation opOperation = new ContactOperation();

        opOperation.judgeIfOpen(new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse responseBase) {
                LogUtil.logInfo(TAG, "judgeIfOpen responseBase " + responseBase.toString());
                if (responseBase != null) {
                    // errorCode is compared as the string "200"; any other code counts as not
                    // bound and lets a later check retry.
                    if (responseBase.errorCode.equals("200")) {
                        String json = responseBase.data.toString();
                        // The response data is turned back into a JSON string with toString and
                        // parsed by Gson into a Contact.
                        Contact contact = new Gson().fromJson(json, Contact.class);
                        LogUtil.logInfo(TAG, "contact " + contact.toString());
                        LogUtil.logInfo(TAG, "judgeIfOpen isBind " + !TextUtils.isEmpty(contact.getId()));

                        // An empty contact id means the server has no binding yet.
                        // handleBindFailed then clears hasHandled so the next scheduled check
                        // queries again.
                        if (TextUtils.isEmpty(contact.getId())) {
                            handleBindFailed();
                        } else {
                            // Set first so that the check thread stops its loop and skips the
                            // failure toast.
                            bindConfirmed = true;
                            PhoneAccount.getInstance().setBind(true);
                            PhoneAccount.getInstance().setNickName(contact.getNickName());
                            PhoneAccount.getInstance().setPhone(contact.getTelephone());
                            PhoneAccount.getInstance().setNetId(contact.getId());
                            // The server's nickname, phone and id are stored before the phone
                            // service starts, so it starts with the bound identity.
                            ASApplication.getInstance().startPhoneServiceIfBound();
                            toImport();
                        }

                    } else {
                        handleBindFailed();
                    }
                    // Posted for both outcomes of a non-null response, so listeners refresh the
                    // bind state either way.
                    UIUtil.postEvent("update_communicate", "bind ");
                }
            }

            @Override
            public void failure(String errorDesc) {
                ToastUtil.showToast(errorDesc);
                LogUtil.logInfo(TAG, "errorDesc" + errorDesc);
                // A failed request releases the flag, so the next Timer check can query again.
                hasHandled = false;
            }
        });
    }

    private void handleBindFailed() {
        hasHandled = false;
        // Clears the bound state in PhoneAccount, and the flag reset above lets the next check
        // start a new query.
        PhoneAccount.getInstance().setBind(false);
        LogUtil.logInfo(TAG, "handleBindFailed hasHandled" + hasHandled);

    }
}
