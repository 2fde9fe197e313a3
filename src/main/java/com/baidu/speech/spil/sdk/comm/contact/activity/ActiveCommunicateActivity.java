/*
 * Runs the screen where a user turns on intercom by registering a phone number for the device.
 * Typing an 11-character number triggers judgeIfBind, which asks PhoneEntryUtils whether the
 * number is free. If it is free, the get-code button is enabled; if not, a dialog offers a new
 * number or an unbind flow with its own code dialog. Submitting verifies the 6-digit SMS code,
 * stores the phone in PhoneAccount and calls PhoneNet.open, then polls the server through
 * judgeIfOpen until PhoneAccount reports bound or ten tries pass. The hasHandled flag is shared by
 * Timer threads and the main-thread RxBus handler, so those two paths do not both query in one
 * round. RxBus registration in onCreate is undone in onDestroy.
 */
package com.baidu.speech.spil.sdk.comm.contact.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;
import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactResponse;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.PhoneResponse;
import com.baidu.speech.spil.sdk.comm.contact.net.verifycode.PhoneCodeFetcher;
import com.baidu.speech.spil.sdk.comm.contact.net.verifycode.PhoneNumResponseBean;
import com.baidu.speech.spil.sdk.comm.contact.utils.BtnUtils;
import com.baidu.speech.spil.sdk.comm.contact.utils.GsonUtil;
import com.baidu.speech.spil.sdk.comm.contact.utils.NumUtils;
import com.baidu.speech.spil.sdk.comm.contact.utils.PhoneEntryUtils;
import com.baidu.speech.spil.sdk.comm.contact.utils.UIThreadUtils;
import com.baidu.speech.spil.sdk.comm.directive.PhoneNet;
import com.baidu.speech.spil.sdk.comm.widget.CodeEditView;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.assistant.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

/**
 * 开通对讲
 */
public class ActiveCommunicateActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = ActiveCommunicateActivity.class.getSimpleName();

    /**
     * isPhoneNumValid requires the trimmed text to be exactly this long; only the length is
     * checked, not the characters.
     */
    public static final int PHONE_LENGTH = 11;
    /**
     * The code watcher enables submit only when the trimmed code has exactly this length and the
     * phone field is also valid.
     */
    public static final int VERIFY_CODE_LENGTH = 6;
    /**
     * Sixty seconds, shared by both countdown timers and by the delayed re-enable in
     * resetGetVerifyBtn.
     */
    public static final long DELAY_TIME = 1000L * 60;
    public static final boolean GET_PASS_NUM = false;

    /** 非绑定模块 ----**/
    private View vPhoneCodePart;
    /** 绑定模块------**/
    private View vPhonePart;
    /**
     * Shows the masked bound number; only getBindNum writes it.
     */
    private TextView vBindNum;
    private View vChangeNum;
    // 提交按钮共有
    private View vSubmit;

    /**
     * Guards judgeIfOpen so the delayed Timer check and the RxBus event do not both query the
     * server for the same round. It is volatile because it is read on Timer threads. It is cleared
     * again in synchronizedDataToBox, handleBindFailed and a failed query so a later round can
     * query again.
     */
    private volatile boolean hasHandled = false;

    // 是否采用绑定的号码
    private boolean useBind = true;


    /**
     * The two inputs of manual mode; onClick copies their trimmed text into phone and verifyCode
     * at submit time.
     */
    private EditText vPhoneCode;
    private EditText vPhoneNum;
    private TextView vGetCode;
    private String verifyCode;
    private String phone;

    /**
     * Counts the get-code label down once per second for DELAY_TIME. For example, at 42,300 ms
     * left, integer division gives 42, so the label reads 42 followed by the seconds character.
     */
    private CountDownTimer getCodeDownTimer = new CountDownTimer(DELAY_TIME, 1000) {

        public void onTick(long millisUntilFinished) {
            vGetCode.setText(millisUntilFinished / 1000 + "秒");
        }

        public void onFinish() {
            // Only restores the label text; the button is enabled separately, by resetGetVerifyBtn
            // or by a failed send.
            vGetCode.setText(getString(R.string.contract_active_tips_4));
        }
    };
    /**
     * Refreshed by the phone watcher and by every isPhoneNumValid call; toUnbind and the dialog
     * resend use it as the number in manual mode.
     */
    private String phoneNum;
    /**
     * Set only by getBindNum after decryption; savePhone and toUnbind use it when useBind is true.
     */
    private String bindPhoneNum;

    /**
     * Overwritten by each judgePhoneValid callback with the name of the box that holds the number;
     * toUnbind falls back to "BOX" when it is empty.
     */
    private String bindBoxName = "ABC";

    //----解绑ok提示变化------
    private TextView vCodeOk;
    private TextView vCodeCancel;
    private AlertDialog codeDialog;
    /**
     * While true, tapping the dialog's OK label does not send another code; the timer's finish and
     * both unbind results clear it.
     */
    private boolean isOnCheck = false;
    /**
     * Set when the dialog countdown ends; resetOk(true) restarts the countdown only after that has
     * happened.
     */
    private boolean isTimeEnd = false;
    /**
     * Drives the unbind dialog's OK label as a gray countdown; when it finishes, the label turns
     * blue and a tap on it resends the code.
     */
    private CountDownTimer getCodeDownTimer2 = new CountDownTimer(DELAY_TIME, 1000) {

        public void onTick(long millisUntilFinished) {
            String ok = String.format(getString(R.string.phone_code_tips_1), millisUntilFinished / 1000);
            vCodeOk.setText(ok);
            vCodeOk.setTextColor(getResources().getColor(R.color.common_text_gray));
        }

        public void onFinish() {
            isTimeEnd =true;
            isOnCheck =false;
            vCodeOk.setText(R.string.phone_code_tips_2);
            vCodeOk.setTextColor(ActiveCommunicateActivity.this.getResources().getColor(R.color.common_blue));
        }
    };

    //-------------------------------------------

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets updateBindState receive the bind-state event; onDestroy unregisters, so a finished
        // screen stops reacting.
        RxBus.get().register(this);
        setContentView(R.layout.activity_active_communicate);
        setTitleText(R.string.contract_active_title);
        initView();
        // Hides the bound-number section and sets useBind to false, so the screen always opens in
        // manual-entry mode with submit disabled.
        useNewNum(); // 先自行输入手机, 默认是绑定的手机
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    private void initView() {
        vPhoneCodePart = findViewById(R.id.phone_code_part);
        vPhonePart = findViewById(R.id.phone_part);
        vBindNum = (TextView) findViewById(R.id.bind_num);
        vChangeNum = findViewById(R.id.num_change);
        vChangeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                useNewNum();
            }
        });

        vSubmit = findViewById(R.id.contract_submit);
        vPhoneCode = (EditText) findViewById(R.id.contract_phone_code);
        vPhoneNum = (EditText) findViewById(R.id.contract_phone_num);
        vGetCode = (TextView) findViewById(R.id.get_code);
        vGetCode.setOnClickListener(this);

        vSubmit.setOnClickListener(this);

        // The code button stays disabled until a valid number passes the judgeIfBind lookup.
        updateGetVerifyCodeBtn(false);


        vPhoneCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Submit turns on only when both fields qualify. For example, code 12345 keeps it
                // off, while 123456 with an 11-character phone turns it on. Later edits to the
                // phone field do not re-run this check.
                if (TextUtils.isEmpty(vPhoneCode.getText().toString().trim())) {
                    updateSubmitBtn(false);
                } else {
                    if (vPhoneCode.getText().toString().trim().length() == VERIFY_CODE_LENGTH && isPhoneNumValid()) {
                        updateSubmitBtn(true);
                    } else {
                        updateSubmitBtn(false);
                    }
                }
            }
        });

        vPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field disables only submit. Any length other than 11 disables both
                // buttons. Exactly 11 starts a server lookup on every such edit.
                phoneNum = vPhoneNum.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNum)) {
                    updateSubmitBtn(false);
                } else {
                    if (isPhoneNumValid()) {
                        judgeIfBind(phoneNum);
                    } else {
                        updateGetVerifyCodeBtn(false);
                        updateSubmitBtn(false);
                    }
                }
            }
        });
    }

    /**
     * Enabling also resets the label, but a running countdown keeps ticking and overwrites it on
     * its next tick.
     */
    private void updateGetVerifyCodeBtn(boolean enable) {
        BtnUtils.setBtnEnable(vGetCode, enable);
        if (enable) {
            vGetCode.setText(getString(R.string.contract_active_tips_4));
        }
    }

    private void updateSubmitBtn(boolean enable) {
        BtnUtils.setBtnEnable(vSubmit, enable);
    }

    /**
     * Has a side effect: it rewrites phoneNum from the field before testing it.
     */
    private boolean isPhoneNumValid() {
        phoneNum = vPhoneNum.getText().toString().trim();
        return !TextUtils.isEmpty(phoneNum) && phoneNum.length() == PHONE_LENGTH;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            // Bound mode submits bindPhoneNum without a code. Manual mode first verifies the code,
            // and checkout's success callback then calls savePhone with the captured phone.
            case R.id.contract_submit:
                // 开始绑定信息
                if (useBind){
                    savePhone(bindPhoneNum); // 直接使用绑定的号码
                }else{
                    phone = vPhoneNum.getText().toString().trim();
                    verifyCode = vPhoneCode.getText().toString().trim();
                    checkout(this.verifyCode, phone); //校验
                }

                break;

            case R.id.get_code:
                // 获取验证码
                String telephone = vPhoneNum.getText().toString().trim();
                if (isPhoneNumValid()) {
                    // When no network is available the tap does nothing, and no message is shown.
                    if (NetworkUtils.isNetworkAvailable(ASApplication.getAppContext())) {
                        // Disables the button and starts the countdown before the request, so a
                        // second tap cannot send again while it is in flight.
                        updateGetVerifyCodeBtn(false);
                        getCodeDownTimer.start();

                        PhoneCodeFetcher phoneCodeFetcher = new PhoneCodeFetcher();
                        phoneCodeFetcher.send(telephone, new PhoneCodeFetcher.IResult() {
                            @Override
                            public void success(Response response) {
                                LogUtil.logError(TAG, "phoneCodeFetcher success ");
                                updateGetVerifyCodeBtn(false);//成功不允许按钮点击
                            }

                            @Override
                            public void failure(String msg) {
                                LogUtil.logError(TAG, "phoneCodeFetcher failure ");
                                updateGetVerifyCodeBtn(true);//失败允许按钮点击
                            }
                        });
                        // Schedules a re-enable 60 seconds later regardless of the send result; a
                        // failed send re-enables the button earlier.
                        resetGetVerifyBtn();
                    }
                } else {
                    ToastUtil.showToast(R.string.contract_active_phone_invalid);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 更新手机号码
     * @param telephone
     */
    private void updatePhone(String telephone){
        // Validates the current field content rather than the argument, then stores the number in
        // PhoneAccount before any code has been checked. It also stops the countdown so the button
        // shows its normal label.
        if (isPhoneNumValid()) {
            PhoneAccount.getInstance().setPhone(telephone);
            updateGetVerifyCodeBtn(true);  //获取验证码 按钮可点击
            getCodeDownTimer.cancel();
            vGetCode.setText(getString(R.string.contract_active_tips_4));
        }
    }

    /**
     * Submit is disabled at once so repeated taps cannot start a second round; judgeValid's
     * invalid branch or a failed poll re-enables it.
     */
    private void savePhone(String telephone) {
        // 有绑定，直接用绑定的号码
        if (useBind){
            // In bound mode the number goes to judgeValid, which only syncs to the box if the
            // server reports the number free.
            PhoneAccount.getInstance().setPhone(telephone); //更名手机后需要存在本地
            judgeValid(telephone);  //提交按钮进行状态更新
            updateSubmitBtn(false);
        }else{
            if (isPhoneNumValid()) {
                PhoneAccount.getInstance().setPhone(telephone); //更名手机后需要存在本地
                synchronizedDataToBox();  //提交按钮进行状态更新
                updateSubmitBtn(false);
            } else {
                ToastUtil.showToast(R.string.contract_active_no_phone);
            }
        }
    }


    /**
     * 校验
     * @param verifyCode
     * @param telephone
     * @return
     */
    private boolean checkout(final String verifyCode, final String telephone) {
        // Returns true when a request was sent, not when the code was correct; the outcome arrives
        // only through the callbacks. An empty code shows a message and returns false.
        boolean flag = false;
        if (!TextUtils.isEmpty(verifyCode)) {
            PhoneCodeFetcher phoneCodeFetcher = new PhoneCodeFetcher();
            phoneCodeFetcher.checkout(verifyCode, telephone, new PhoneCodeFetcher.IResult() {
                @Override
                public void success(Response response) {
                    LogUtil.logError(TAG, " phoneCodeFetcher.checkout phone " + telephone);
                    // Enables submit, but savePhone disables it again right away once it starts
                    // the save.
                    updateSubmitBtn(true);
                    savePhone(phone);
                }

                @Override
                public void failure(String msg) {
                    LogUtil.logError(TAG, " phoneCodeFetcher.checkout phone " + telephone);
                    updateSubmitBtn(false);
                    ToastUtil.showToast(R.string.phone_verify_code_error);
                }
            });
            flag = true;
        } else {
            ToastUtil.showToast(R.string.phone_verify_code_null);
        }
        return flag;
    }

    // 60s左右后 允许点击
    private void resetGetVerifyBtn() {
        // Runs on the UI thread 60 seconds after the send, whatever state the screen is in by
        // then.
        LogUtil.logError(TAG, "resetGetVerifyBtn ");
        UIThreadUtils.postUI(new Runnable() {
            @Override
            public void run() {
                LogUtil.logError(TAG, "resetGetVerifyBtn postUI");
                updateGetVerifyCodeBtn(true);
            }
        }, 1000L * 60);
    }


    /**
     * 同步数据到box
     */
    private void synchronizedDataToBox() {
        // Clears the claim so that the first check of this new round is able to query the server.
        hasHandled = false;
        LogUtil.logError(TAG, "bindToBox sendDirective  hasHandled " + hasHandled);
        // Success and failure both start polling, so the server's bind state is checked even when
        // the open request reports a failure.
        PhoneNet.open(new ContactOperation.IActiveResult() {
            @Override
            public void success(ResponseBase responseBase) {
                startCheck();
            }

            @Override
            public void failure(String msg) {
                startCheck();
            }
        });
    }

    /**
     * 循环服务器校验是否绑定成功
     */
    private void startCheck() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Makes up to 10 rounds 2 seconds apart, about 20 seconds in total. Each round
                // schedules a check that fires 2 seconds later, and the loop does not wait for its
                // result. The loop stops early once handleBind has set PhoneAccount to bound.
                int count = 10;
                while (count > 0) {
                    if (PhoneAccount.getInstance().isBind()) {
                        break;
                    } else {
                        LogUtil.logError(TAG, "current count " + count);
                        checkBindState();
                        count--;
                        try {
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Re-asserts the interrupt status that catching InterruptedException
                            // cleared.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
                // Still unbound after all rounds, so a toast is shown and submit is re-enabled on
                // the UI thread so the user can retry.
                if (!PhoneAccount.getInstance().isBind()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.logError(TAG, "runOnUiThread 绑定失败");
                            ToastUtil.showToast(ActiveCommunicateActivity.this, "绑定失败, 请重试");
                            updateSubmitBtn(true);
                        }
                    });

                }
            }
        }).start();
    }


    /**校验是否绑定
     */
    private void checkBindState() {
        // A fresh Timer for each check; cancelling it inside its own task lets its thread end
        // after this single run.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                LogUtil.logError(TAG, "timeout to judgeIfOpen hasHandled : " + hasHandled);
                if (claimJudge()) {
                    judgeIfOpen();
                }
            }
        }, 2000);
    }

    /**
     * Synchronized so the test and set is atomic between Timer threads and the main thread. It
     * returns true only to the caller that changes the flag from false to true.
     */
    private synchronized boolean claimJudge() {
        if (hasHandled) {
            return false;
        }
        hasHandled = true;
        return true;
    }

    /**
     * 判断是否开启
     */
    public void judgeIfOpen() {
        // On code 0, the response data is parsed as a Contact. A non-empty id means bound and goes
        // to handleBind; otherwise handleBindFailed clears the claim so the next poll can query.
        // After a success the claim stays set, so the remaining timers skip.
        ContactOperation contactOperation = new ContactOperation();
        contactOperation.judgeIfOpen(new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse responseBase) {
                if (responseBase != null) {
                    LogUtil.logError(TAG, "judgeIfOpen responseBase " + responseBase.toString());
                    if (responseBase.code == 0) {
                        String json = responseBase.data.toString();
                        Contact contact = GsonUtil.getGson().fromJson(json, Contact.class);
                        LogUtil.logError(TAG, "contact " + contact.toString());
                        LogUtil.logError(TAG, "judgeIfOpen isBind " + !TextUtils.isEmpty(contact.getId()));
                        if (TextUtils.isEmpty(contact.getId())) {
                            handleBindFailed();
                        } else {
                            handleBind(contact);
                        }
                    } else {
                        handleBindFailed();
                    }
                    // Posted after every non-null response, whether or not the bind succeeded.
                    UIUtil.postEvent("update_communicate", "bind ");
                }
            }

            @Override
            public void failure(String msg) {
                // Releases the claim after a request failure so a later poll or event can query
                // again.
                hasHandled = false;
                ToastUtil.showToast(msg);
                LogUtil.logError(TAG, "msg" + msg);
            }
        });
    }

    // 绑定成功处理
    private void handleBind(Contact contact) {
        ToastUtil.showToast("开通成功");
        // Setting bound here is what ends the polling loop in startCheck.
        PhoneAccount.getInstance().setBind(true); // 保存到本地
        PhoneAccount.getInstance().setNickName(contact.getNickName()); //保存昵称
        PhoneAccount.getInstance().setPhone(contact.getTelephone());
        PhoneAccount.getInstance().setNetId(contact.getId());
        // Runs only after the PhoneAccount fields are set, so startPhoneServiceIfBound sees the
        // stored bound state.
        ASApplication.getInstance().startPhoneServiceIfBound();
        toMainActivity(); // 注册成功后，直接到主界面
    }

    // 绑定失败处理
    private void handleBindFailed() {
        // Releasing the claim lets the next poll round query the server again.
        hasHandled = false;
        PhoneAccount.getInstance().setBind(false); // 保存到本地
        LogUtil.logError(TAG, "handleBindFailed hasHandled" + hasHandled);
    }


    private void toMainActivity() {
        // finish only marks the activity to close, so the new activity can still be started from
        // this context afterwards.
        finish();
        PhoneEntryUtils.toContactListActivity(this);
    }

    /** update bind state **/
    @Subscribe(
            tags = {
                    @Tag("update_communicate_bind")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void updateBindState(String emptyEvent) {
        // Takes the same claim as the timer checks, so an event that arrives while a query is
        // pending is dropped.
        LogUtil.logError(TAG, "收到通知 更新状态  hasHandled " + hasHandled);
        if (claimJudge()) {
            judgeIfOpen();
        }
    }


    // 获取手机号码
    private void getBindNum() {
        // The returned number is encrypted and is decrypted with the device id. An empty result
        // switches to manual mode.
        ContactOperation contactOperation = new ContactOperation();
        contactOperation.getPhoneNum(new ContactOperation.IResultNum() {
            @Override
            public void success(Response<PhoneNumResponseBean> responseBean) {
                LogUtil.logError(TAG, " responseBase getPhoneNum " + String.valueOf(responseBean.body()));

                String realNum = responseBean.body().getMobileNbr();
                if (TextUtils.isEmpty(realNum)){
                    LogUtil.logError(TAG, " get mobile null ");
                    useNewNum();
                }else {
                    bindPhoneNum = NumUtils.decrypt(realNum, AccountManager.getInstance().getDeviceId());
                    LogUtil.logError(TAG, " responseBase getPhoneNum " + bindPhoneNum   );
                    // Masking needs characters up to index 7, so only numbers longer than 8
                    // characters are shown.
                    if (!TextUtils.isEmpty(bindPhoneNum) && bindPhoneNum.length() > 8){
                        String mask = getMaskNum(bindPhoneNum);
                        vBindNum.setText(mask);
                    }
                }

            }

            @Override
            public void failure(String msg) {
                LogUtil.logError(TAG, " responseBase getPhoneNum" + msg);
            }
        });

    }

    /**
     * Switches to manual mode: it shows the number-and-code section, hides the bound section and
     * disables submit until the fields qualify.
     */
    private void useNewNum(){
        useBind = false;
        vPhoneCodePart.setVisibility(View.VISIBLE); //显示号码+验证码
        vPhonePart.setVisibility(View.GONE); //不显示绑定的一块内容
        updateSubmitBtn(false);  // 提交按钮更新
    }

    /**
     * Enables both buttons but changes neither useBind nor which section is visible.
     */
    private void useBindNum(){
        updateSubmitBtn(true);
        updateGetVerifyCodeBtn(true);
    }

    /**虽然绑定但是也要走这个
     * 判断手机是否有效
     * 绑定成功后需要存到本地
     */
    private void judgeValid(String phoneNum){
        // A free number goes straight to the box sync. A taken one re-enables submit and shows the
        // choice dialog.
        PhoneEntryUtils.judgePhoneValid(phoneNum, new PhoneEntryUtils.IPhoneValid() {
            @Override
            public void isValid(boolean valid, String boxName) {
                bindBoxName = boxName;
                if (valid) {  //可以直接使用
                    synchronizedDataToBox();
                } else {
                    updateSubmitBtn(true);
                    // 判断手机使用状况
                    showJudgeResultDialog();
                }
            }
        });

    }

    /**
     * 去解绑
     */
    private void toUnbind() {
        // Uses the bound number in bound mode and the typed number otherwise.
        final String phone; //解绑用的手机
        String mask;
        if (useBind){
            phone = bindPhoneNum;
        }else {
            phone = phoneNum;
        }

        mask = getMaskNum(phone);
        bindBoxName = TextUtils.isEmpty(bindBoxName) ? "BOX" : bindBoxName;
        DialogUtil.showButtonsDialog(ActiveCommunicateActivity.this,
                String.format(getString(R.string.phone_bind_judge_if_open_unbind_tips), mask, bindBoxName),
                getString(R.string.common_ok), getString(R.string.common_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before the dialog opens so that the OK label cannot resend while the
                        // first countdown runs.
                        isOnCheck = true;  //用户触发后需要60S继续变化
                        showCodeDialog();
                        sendUnBindCode(phone);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

    }

    /**
     * 获取表格脱敏数字
     *
     * @param phone 手机号
     * @return 脱敏数字
     */
    private String getMaskNum(final String phone) {
        // Keeps the first three characters and everything from index 7; for example, 12345678901
        // becomes 123****8901.
        return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
    }


    /**
     * 重新设置 OK
     *
     * @param isInit 是否初始化
     */
    private void resetOk(boolean isInit) {
        // With true, and only after the countdown has ended, it resets the label to 59 seconds,
        // hides cancel, clears the typed code and restarts the countdown. Any other call just
        // shows cancel.
        if (isInit && isTimeEnd) {
            String ok = String.format(getString(R.string.phone_code_tips_1), 59);
            vCodeOk.setText(ok);
            vCodeOk.setTextColor(getResources().getColor(R.color.common_text_gray));
            vCodeCancel.setVisibility(View.INVISIBLE);
            codeEditView.clearData();
            getCodeDownTimer2.start();
        } else {
            vCodeCancel.setVisibility(View.VISIBLE);
        }
    }

    /**发送解绑码
     * 解绑发送
     */
    private void sendUnBindCode(String phone){
        // Its callbacks change the main screen's get-code button, not the dialog.
        PhoneCodeFetcher phoneCodeFetcher = new PhoneCodeFetcher();
        phoneCodeFetcher.send(phone, new PhoneCodeFetcher.IResult() {
            @Override
            public void success(Response response) {
                LogUtil.logError(TAG, "phoneCodeFetcher success ");
                updateGetVerifyCodeBtn(false);//成功不允许按钮点击
            }

            @Override
            public void failure(String msg) {
                LogUtil.logError(TAG, "phoneCodeFetcher failure ");
                updateGetVerifyCodeBtn(true);//失败允许按钮点击
            }
        });
    }

    // ------------------------各种dialog 提示  解绑号码dialog -----------------------------
    private void judgeIfBind(final String phoneNum) {
        // The box name from the lookup is kept so that the unbind dialog can name the box.
        PhoneEntryUtils.judgePhoneValid(phoneNum, new PhoneEntryUtils.IPhoneValid() {
            @Override
            public void isValid(boolean valid, String boxName) {
                bindBoxName = boxName;
                if (valid) {
                    // 可以直接使用
                    updatePhone(phoneNum);
                } else {
                    showJudgeResultDialog();
                }
            }
        });
    }

    private void showJudgeResultDialog() {
        DialogUtil.showButtonsDialog(this, getString(R.string.phone_bind_judge_if_open_tips),
                getString(R.string.phone_bind_judge_if_open_new),
                getString(R.string.phone_bind_judge_if_open_unbind),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        useNewNum();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This listener acts only when the tapped view's id is tv_dialog_cancel,
                        // so the unbind flow depends on that id in DialogUtil's layout.
                        if (v != null) {
                            if (v.getId() == R.id.tv_dialog_cancel) {
                                // 解绑流程
                               toUnbind();
                            }
                        }
                    }
                }
        );
    }

    /**
     * 显示验证码Dialog
     */
    private void showCodeDialog() {
        // When the full code has been typed, the app asks the server to delete the number's
        // binding using that code.
        showCodeDialog(this,
                new CodeEditView.InputEndListener() {
                    @Override
                    public void input(final String s) {
                        String inputPhoneMum ;
                        if (useBind){
                            inputPhoneMum = bindPhoneNum;
                        }else {
                            inputPhoneMum = phoneNum;
                        }

                        ContactOperation contactOperation = new ContactOperation();
                        contactOperation.deleteByTelephoneFromApp(inputPhoneMum, s, new ContactOperation.IResultV2() {

                            @Override
                            public void success(Response<PhoneResponse> response) {
                                isOnCheck = false;
                                if (response.isSuccessful()) {
                                    LogUtil.log("judgeTelephoneIfOpen ContactResponse" + response.toString());
                                    // Codes -2 and -3 show the cancel label, 0 closes the dialog
                                    // and enables both buttons, and any other code is ignored.
                                    switch (response.body().code) {
                                        case -2:
                                        case -3:
                                            resetOk(false);
                                            break;
                                        case 0:
                                            // The buttons are enabled only if the dialog is still
                                            // showing when the reply arrives.
                                            if (codeDialog != null && codeDialog.isShowing()) {
                                                codeDialog.dismiss();
                                                useBindNum(); // 切换到使用绑定的内容
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }

                            @Override
                            public void failure(String msg) {
                                LogUtil.log("judgeTelephoneIfOpen ContactResponse" + msg);
                                isOnCheck = false;
                            }
                        });

                    }

                    @Override
                    public void afterTextChanged(String code) {
                        // Hides cancel while one to five characters have been typed.
                        if (!TextUtils.isEmpty(code) && code.length() < 6 && code.length() > 0) {
                            vCodeCancel.setVisibility(View.INVISIBLE);
                        }
                    }

                }
        );
        // Starts the countdown after the dialog is built, because the timer writes to vCodeOk.
        getCodeDownTimer2.start();
    }

    /**
     * Reassigned each time the dialog is built; resetOk clears the newest one.
     */
    private CodeEditView codeEditView;

    /**
     * Builds a new dialog on every call; codeDialog, vCodeOk and vCodeCancel then point to the
     * newest one.
     */
    public void showCodeDialog(Context context, CodeEditView.InputEndListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_code_title, null);
        codeDialog = builder.create();
        codeDialog.setView(view, 0, 0, 0, 0);
        vCodeOk = (TextView) view.findViewById(R.id.tv_dialog_ok);
        vCodeCancel = (TextView) view.findViewById(R.id.tv_dialog_cancel);

        vCodeCancel.setVisibility(View.INVISIBLE);
        codeEditView = (CodeEditView) view.findViewById(R.id.codeEditView);
        codeEditView.setOnInputEndCallBack(listener);

        vCodeOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A resend is sent only when no check is pending; it always goes to phoneNum and
                // restarts the countdown through resetOk.
                if (!isOnCheck) {
                    resetOk(true);
                    isOnCheck = true;

                    PhoneCodeFetcher phoneCodeFetcher = new PhoneCodeFetcher();
                    phoneCodeFetcher.send(phoneNum, new PhoneCodeFetcher.IResult() {
                        @Override
                        public void success(Response response) {
                            LogUtil.logError(TAG, "phoneCodeFetcher success ");

                        }

                        @Override
                        public void failure(String msg) {
                            LogUtil.logError(TAG, "phoneCodeFetcher failure ");
                        }
                    });
                }

            }
        });

        //点击外部不消失
        codeDialog.setCanceledOnTouchOutside(false);
        // The back key cancels the dialog, and the listener below dismisses it.
        codeDialog.setCancelable(true);//回退消失
        codeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
            }
        });
        codeDialog.show();
    }


    /** 导航条背景动作 返回动作*/
    @Override
    public View.OnClickListener getBackListener() {
        // Routes the toolbar back button through the same logic as the hardware back key.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backLogic();
            }
        };
    }

    /**
     * 回退按钮
     */
    @Override
    public void onBackPressed() {
        backLogic();
    }

    // 返回逻辑
    private void backLogic(){
        if (!useBind) {
        }
        // The activity is finished in either mode.
        finish();
    }

    /**
     * Switches to bound mode: it sets useBind, shows the bound section and enables both buttons.
     */
    private void useBindNumBack(){
        useBind = true;
        vPhoneCodePart.setVisibility(View.GONE);
        vPhonePart.setVisibility(View.VISIBLE);
        updateSubmitBtn(true); //有绑定的话直接 走通
        updateGetVerifyCodeBtn(true);
    }
}
