/*
 * Collects a nickname, an 11-character phone number and a 6-character SMS code, verifies the code
 * with the server, asks the phone service to open, then polls until the account reports as bound
 * and moves on to AccountSetActivity. Text watchers gate the get-code and next buttons. The phone
 * watcher also asks the server whether the number is usable; if not, a chain of dialogs offers to
 * unbind it with a code sent to that number. Binding is confirmed by judgeIfOpen2, reached from
 * timer threads started by waitForBindResult or from an RxBus event; claimJudge lets a new check
 * start only after the previous one has reset hasHandled. PhoneAccount holds the shared phone,
 * nickname, bound flag and id.
 */
package com.baidu.spil.ai.assistant.splash;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;
import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactOperation;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.ContactResponse;
import com.baidu.speech.spil.sdk.comm.contact.net.contact.PhoneResponse;
import com.baidu.speech.spil.sdk.comm.contact.net.verifycode.PhoneCodeFetcher;
import com.baidu.speech.spil.sdk.comm.contact.utils.BtnUtils;
import com.baidu.speech.spil.sdk.comm.contact.utils.GsonUtil;
import com.baidu.speech.spil.sdk.comm.contact.utils.InputUtils;
import com.baidu.speech.spil.sdk.comm.contact.utils.PhoneEntryUtils;
import com.baidu.speech.spil.sdk.comm.contact.utils.UIThreadUtils;
import com.baidu.speech.spil.sdk.comm.directive.PhoneNet;
import com.baidu.speech.spil.sdk.comm.widget.CodeEditView;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseExitActivity;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

/**
 * 绑定手机号界面
 */
public class PhoneBindActivity extends BaseExitActivity implements OnClickListener {
    /**
     * Package-visible so PhoneNumCallback logs under the same tag.
     */
    final static String TAG = PhoneBindActivity.class.getSimpleName();
    //验证码输入框
    private EditText codeInput;
    //手机号
    private String phoneNum;
    /**
     * 获取验证码
     */
    private TextView getCodeButton;
    //下一步
    private Button nextButton;
    /**
     * 姓名
     */
    private String nickName;
    private EditText nameInput;
    /**
     * 提示语
     */
    private TextView tipsText;
    /**
     * 手机输入框
     */
    private EditText phoneInput;
    /**
     * 验证码
     */
    private String verifyCode;

    /**
     * 跳过
     */
    private TextView skipText;
    /**
     * 使用验证码
     */
    private View phoneCodePart;
    /**
     * 使用手机号
     */
    private View phonePart;

    /**
     * bindNumText and accountPhone are package-private so PhoneNumCallback can fill them: the
     * masked number is shown here and the decrypted number is stored in accountPhone.
     */
    TextView bindNumText;
    private View numChangeView;
    String accountPhone;

    /**
     * cancelText, okText and codeDialog are assigned only by showCodeDialog; until it runs they
     * are null, so resendTimer and updateCodeCountdown must not run before the dialog exists.
     */
    private TextView cancelText;
    private TextView okText;
    private AlertDialog codeDialog;
    /**
     * True while a check claimed through claimJudge is pending or after a confirmed bind; reset by
     * openPhoneService, handleBindFailed and a failed query. Volatile because Timer threads, the
     * polling thread, network callbacks and the UI thread all read or write it.
     */
    private volatile boolean hasHandled = false;

    /**
     * Chooses between the account number supplied by PhoneNumCallback (true) and the typed number
     * with SMS code (false); showPhoneInput, called from onCreate, sets it to false.
     */
    private boolean useAccountPhone = true;

    /**
     * Closes this screen and opens AccountSetActivity; used both by skip and after a confirmed
     * bind.
     */
    private void goToAccountSet() {
        finish();
        startActivity(new Intent(PhoneBindActivity.this, AccountSetActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_bind);
        // Registered here and unregistered in onDestroy, so updateBindState receives
        // "update_communicate_bind" only while the activity is alive.
        RxBus.get().register(this);
        initViews();
        // Starts in typed-number mode: code section visible, account-number section hidden, next
        // disabled.
        showPhoneInput();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }

    private void initViews() {
        phoneCodePart = findViewById(R.id.phone_code_part);
        phonePart = findViewById(R.id.phone_part);
        bindNumText = (TextView) findViewById(R.id.bind_num);
        numChangeView = findViewById(R.id.num_change);
        numChangeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneInput();
            }
        });
        nextButton = (Button) findViewById(R.id.bt_next);
        nextButton.setOnClickListener(this);
        tipsText = (TextView) findViewById(R.id.tv_tips);
        // fromHtml lets markup in the string resource render as styled text.
        tipsText.setText(Html.fromHtml(getString(R.string.phone_bind_top_tips1)));

        getCodeButton = (TextView) findViewById(R.id.get_code);
        getCodeButton.setOnClickListener(this);

        nameInput = (EditText) findViewById(R.id.et_name);
        phoneInput = (EditText) findViewById(R.id.et_phone_num);
        codeInput = (EditText) findViewById(R.id.et_verify_code);
        skipText = (TextView) findViewById(R.id.tv_skip);
        skipText.setOnClickListener(this);

        // Get-code starts disabled; bindPhone enables it once the server reports the typed number
        // usable.
        setGetCodeEnabled(false);

        // Limits the name field to 10 characters through InputUtils.
        InputUtils.setEditTextOnlyChineseWithNumber(nameInput, 10);
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(codeInput.getText().toString().trim())) {
                    setNextEnabled(false);
                } else if (codeInput.getText().toString().trim().length() == 6
                        && isPhoneInputValid()) {
                    setNextEnabled(true);
                } else {
                    setNextEnabled(false);
                }
            }
        });


        phoneInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Cached for showUnbindDialog, showVerifyCodeInput and the code dialog's resend,
                // which use it in typed-number mode.
                inputPhone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phoneInput.getText().toString().trim())) {
                    setNextEnabled(false);
                } else if (isPhoneInputValid()) {
                    PhoneEntryUtils.judgePhoneValid(inputPhone, new PhoneEntryUtils.IPhoneValid() {
                        @Override
                        public void isValid(boolean isValid, String message) {
                            judgeMessage = message;
                            if (isValid) {
                                bindPhone(inputPhone);
                            } else {
                                showPhoneOccupiedDialog();
                            }
                        }
                    });

                } else {
                    // Any other length disables both buttons, so editing away from 11 characters
                    // withdraws an already enabled get-code button.
                    setGetCodeEnabled(false);
                    setNextEnabled(false);
                }
            }
        });
    }

    /**
     * Checks only that the trimmed text has 11 characters; the characters themselves are not
     * checked here.
     */
    private boolean isPhoneInputValid() {
        String pNum = phoneInput.getText().toString().trim();
        return !TextUtils.isEmpty(pNum) && pNum.length() == 11;
    }

    /**
     * Re-enables get-code 60 s after a request, the same span as getCodeTimer;
     * setGetCodeEnabled(true) also restores the button label.
     */
    private void startPhoneTimeout() {
        // 60秒后允许重新获取验证码
        UIThreadUtils.postUI(new Runnable() {
            @Override
            public void run() {
                setGetCodeEnabled(true);
            }
        }, 1000 * 60);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                goToAccountSet();
                break;
            case R.id.bt_next:
                // Read at click time; submitBind rejects an empty name.
                nickName = nameInput.getText().toString().trim();
                // The account-number path skips SMS verification; the typed path verifies the code
                // first, and checkVerifyCode's success callback then calls submitBind.
                if (useAccountPhone) {
                    submitBind(accountPhone);
                } else {
                    phoneNum = phoneInput.getText().toString().trim();
                    verifyCode = codeInput.getText().toString().trim();
                    checkVerifyCode(verifyCode, phoneNum);
                }
                break;

            case R.id.get_code:
                String pNum = phoneInput.getText().toString().trim();
                if (!isPhoneInputValid()) {
                    ToastUtil.showToastRes(R.string.contract_active_phone_invalid);
                    return;
                }
                if (NetworkUtils.isNetworkAvailableWithToast(ASApplication.getContext())) {
                    // Countdown and disabling happen before the send result is known; a failed
                    // send re-enables the button at once, a successful one keeps it disabled until
                    // startPhoneTimeout fires.
                    getCodeTimer.start();
                    setGetCodeEnabled(false);
                    new PhoneCodeFetcher().send(pNum, new PhoneCodeFetcher.IResult() {
                        @Override
                        public void success(Response o) {
                            LogUtil.logError(TAG, "phoneCodeFetcher success ");
                            setGetCodeEnabled(false);
                        }

                        @Override
                        public void failure(String message) {
                            LogUtil.logError(TAG, "phoneCodeFetcher failure ");
                            setGetCodeEnabled(true);
                        }
                    });
                    startPhoneTimeout();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Counts down 60 s in 1 s ticks; for example 59,500 ms left shows "59秒". onFinish restores the
     * default label. Being a field initializer it exists before initViews, but getCodeButton must
     * be set before start is called.
     */
    private CountDownTimer getCodeTimer = new CountDownTimer(1000 * 60, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            getCodeButton.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            getCodeButton.setText(getString(R.string.contract_active_tips_4));
        }
    };

    /**
     * Enabling also resets the label, overwriting countdown text; disabling leaves the label alone
     * so a running countdown stays visible.
     */
    private void setGetCodeEnabled(boolean enabled) {
        BtnUtils.setBtnEnable(getCodeButton, enabled);
        if (enabled)
            getCodeButton.setText(getString(R.string.contract_active_tips_4));
    }

    private void setNextEnabled(boolean enabled) {
        BtnUtils.setBtnEnable(nextButton, enabled);
    }

    /**
     * Holds the message from the latest PhoneEntryUtils.judgePhoneValid callback and is inserted
     * into the unbind dialog text; showUnbindDialog replaces an empty value with "BOX".
     */
    private String judgeMessage = "ABC";

    /**
     * Called from the validity callback, which can arrive after further edits, so the length is
     * checked again. Records the number in PhoneAccount, enables get-code and cancels any
     * countdown so a fresh request can be made.
     */
    private void bindPhone(String telephone) {
        if (!isPhoneInputValid()) {
            return;
        }
        PhoneAccount.getInstance().setPhone(telephone);
        setGetCodeEnabled(true);
        getCodeTimer.cancel();
        getCodeButton.setText(getString(R.string.contract_active_tips_4));
    }

    /**
     * Requires a non-empty nickname. Account mode validates asynchronously through
     * checkPhoneAndBind; typed mode checks PhoneEntryUtils.checkPhone and opens the service
     * directly. Next is disabled in both so a second submit cannot start while waiting; a failed
     * check or a polling timeout re-enables it.
     */
    private void submitBind(String telephone) {
        if (TextUtils.isEmpty(nickName)) {
            ToastUtil.showToastRes(R.string.phone_bind_role_tips_not_null);
        } else {
            PhoneAccount.getInstance().setNickName(nickName);
            if (useAccountPhone) {
                PhoneAccount.getInstance().setPhone(telephone);
                checkPhoneAndBind(telephone);
                setNextEnabled(false);
            } else if (PhoneEntryUtils.checkPhone(telephone)) {
                PhoneAccount.getInstance().setPhone(telephone);
                openPhoneService();
                setNextEnabled(false);
            } else {
                ToastUtil.showToastRes(R.string.contract_active_no_phone);
            }
        }
    }

    /**
     * Clears hasHandled so the first scheduled check can claim it. Success and failure of the open
     * request both lead to polling, since the bound state is decided by judgeIfOpen2 and not by
     * this response.
     */
    private void openPhoneService() {
        hasHandled = false;
        LogUtil.logError(TAG, "bindToBox sendDirective  hasHandled " + hasHandled);
        PhoneNet.open(new ContactOperation.IActiveResult() {
            @Override
            public void success(ResponseBase responseBase) {
                waitForBindResult();
            }

            @Override
            public void failure(String msg) {
                waitForBindResult();
            }
        });
    }

    /**
     * Runs on a background thread for up to 10 rounds, each scheduling a check 2 s later and then
     * sleeping 2 s, about 20 s in all. It stops early once PhoneAccount.isBind() turns true, which
     * judgeIfOpen2 sets. If still unbound after the last round, it posts a failure toast and
     * re-enables next on the UI thread.
     */
    private void waitForBindResult() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 10;
                while (count > 0 && !PhoneAccount.getInstance().isBind()) {
                    LogUtil.logError(TAG, "current count " + count);
                    scheduleBindJudge();
                    count--;
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        // Restores the interrupt status after sleep is interrupted; the loop goes
                        // on counting down.
                        Thread.currentThread().interrupt();
                    }
                }

                if (!PhoneAccount.getInstance().isBind()) {
                    UIThreadUtils.postUI(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.logError(TAG, "runOnUiThread 绑定失败");
                            ToastUtil.showToast("绑定失败, 请重试");
                            setNextEnabled(true);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Uses a new Timer per round; the task cancels its own timer so the timer thread ends after
     * one run. claimJudge skips the query while another is pending or after a bind was confirmed.
     */
    private void scheduleBindJudge() {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                LogUtil.logError(TAG, "timeout to judgeIfOpen hasHandled : " + hasHandled);
                if (claimJudge()) {
                    judgeIfOpen2();
                }
            }
        }, 2000);

    }

    /**
     * Asks the server for the contact. Code 0 with a non-empty id means bound: PhoneAccount gets
     * the bound flag, name, phone and id, the phone service starts and the screen moves on. Any
     * other non-null response marks the account unbound and releases hasHandled, and every
     * non-null response posts "update_communicate".
     */
    private void judgeIfOpen2() {
        new ContactOperation().judgeIfOpen(new ContactOperation.IResult() {
            @Override
            public void success(ContactResponse responseBase) {
                if (responseBase != null) {
                    LogUtil.logError(TAG, "judgeIfOpen responseBase " + responseBase.toString());
                    if (responseBase.code == 0) {
                        // The data object is turned back into text with toString and parsed by
                        // Gson into a Contact.
                        String result = responseBase.data.toString();
                        Contact con = GsonUtil.getGson().fromJson(result, Contact.class);
                        LogUtil.logError(TAG, "contact " + con.toString());
                        boolean isBind = !TextUtils.isEmpty(con.getId());
                        LogUtil.logError(TAG, "judgeIfOpen isBind " + isBind);
                        if (!TextUtils.isEmpty(con.getId())) {
                            //绑定成功
                            PhoneAccount.getInstance().setBind(true);
                            PhoneAccount.getInstance().setNickName(con.getNickName());
                            PhoneAccount.getInstance().setPhone(con.getTelephone());
                            PhoneAccount.getInstance().setNetId(con.getId());
                            ASApplication.getInstance().startPhoneServiceIfBound();
                            goToAccountSet();
                        } else {
                            handleBindFailed();
                        }
                    } else {
                        handleBindFailed();
                    }
                    UIUtil.postEvent("update_communicate", "bind ");
                }
            }

            @Override
            public void failure(String msg) {
                // A failed query releases the claim so the next scheduled round can retry.
                hasHandled = false;
                ToastUtil.showToast(msg);
                LogUtil.logError(TAG, "msg" + msg);
            }
        });
    }

    /**
     * Releases the claim and marks PhoneAccount unbound, so the polling loop keeps going.
     */
    private void handleBindFailed() {
        hasHandled = false;
        PhoneAccount.getInstance().setBind(false);
        LogUtil.logError(TAG, "handleBindFailed hasHandled" + hasHandled);
    }

    /**
     * Synchronized test-and-set; if a timer thread and the RxBus event arrive together, only the
     * first caller gets true.
     */
    private synchronized boolean claimJudge() {
        if (hasHandled) {
            return false;
        }
        hasHandled = true;
        return true;
    }

    /**
     * RxBus handler on the main thread; after the toast it runs the same guarded check as the
     * timer rounds, so an event during a pending check starts no second query.
     */
    @Subscribe(
            tags = {@Tag("update_communicate_bind")},
            thread = EventThread.MAIN_THREAD)
    public void updateBindState(String ignore) {
        ToastUtil.showToast("开通成功");
        LogUtil.logError(TAG, "收到通知 更新状态 ");
        if (claimJudge()) {
            judgeIfOpen2();
        }
    }

    /**
     * Returns true when a request was sent, not whether the code was right. The result arrives by
     * callback: success re-enables next and submits with the phoneNum field captured in onClick;
     * failure disables next and shows an error.
     */
    private boolean checkVerifyCode(final String code, final String phone) {
        boolean flag = false;
        if (!TextUtils.isEmpty(code)) {
            final PhoneCodeFetcher phoneCodeFetcher = new PhoneCodeFetcher();
            phoneCodeFetcher.checkout(code, phone, new PhoneCodeFetcher.IResult() {
                @Override
                public void success(Response o) {
                    LogUtil.logError(TAG, " phoneCodeFetcher.checkout phone " + phone);
                    setNextEnabled(true);
                    submitBind(phoneNum);
                }

                @Override
                public void failure(String message) {
                    LogUtil.logError(TAG, " phoneCodeFetcher.checkout phone " + phone);
                    setNextEnabled(false);
                    ToastUtil.showToastRes(R.string.phone_verify_code_error);
                }
            });
            flag = true;
        } else {
            ToastUtil.showToastRes(R.string.phone_verify_code_null);
        }
        return flag;
    }

    /**
     * Switches to typed-number mode; also reached from the num_change link, the occupied dialog's
     * first button and PhoneNumCallback when the account has no number.
     */
    final void showPhoneInput() {
        useAccountPhone = false;
        phoneCodePart.setVisibility(View.VISIBLE);
        phonePart.setVisibility(View.GONE);
        setNextEnabled(false);
    }

    /**
     * After an unbind answered with code 0, re-enables next and get-code so the freed number can
     * be used.
     */
    private void onBindSuccess() {
        setNextEnabled(true);
        setGetCodeEnabled(true);
    }

    /**
     * Account-mode validity check: a usable number opens the service; an occupied one re-enables
     * next and shows the occupied dialog.
     */
    private void checkPhoneAndBind(final String accountPhone) {
        PhoneEntryUtils.judgePhoneValid(accountPhone, new PhoneEntryUtils.IPhoneValid() {
            @Override
            public void isValid(boolean isValid, String message) {
                judgeMessage = message;
                if (isValid) {
                    openPhoneService();
                } else {
                    setNextEnabled(true);
                    showPhoneOccupiedDialog();
                }
            }
        });
    }

    /**
     * The first button returns to typed-number entry; the second continues to the unbind dialog
     * only when the clicked view's id is tv_dialog_cancel.
     */
    private void showPhoneOccupiedDialog() {
        DialogUtil.showTwoButtonDialog(PhoneBindActivity.this, getString(R.string.phone_bind_judge_if_open_tips),
                getString(R.string.phone_bind_judge_if_open_new),
                getString(R.string.phone_bind_judge_if_open_unbind), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showPhoneInput();
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v == null) {
                            return;
                        } else if (v.getId() == R.id.tv_dialog_cancel) {
                            showUnbindDialog();
                        }
                    }
                });
    }

    /**
     * Picks the number by mode and masks it for the message. Confirm marks an unbind in progress,
     * opens the code dialog and sends an SMS code to that number; cancel does nothing.
     */
    private void showUnbindDialog() {
        final String unbindPhone =
                useAccountPhone ? accountPhone
                        : inputPhone;
        String phone = maskPhone(unbindPhone);
        // Keeps the format's second placeholder from receiving empty text.
        judgeMessage = TextUtils.isEmpty(judgeMessage) ? "BOX" : judgeMessage;
        DialogUtil.showTwoButtonDialog(PhoneBindActivity.this, String
                        .format(getString(R.string.phone_bind_judge_if_open_unbind_tips), phone, judgeMessage),
                getString(R.string.common_ok),
                getString(R.string.common_cancel), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        unbinding = true;
                        showVerifyCodeInput();
                        sendCodeTo(unbindPhone);
                    }
                }, new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
    }

    /**
     * A successful send disables get-code on the main screen; a failure enables it.
     */
    private void sendCodeTo(String phone) {
        new PhoneCodeFetcher().send(phone, new PhoneCodeFetcher.IResult() {
            @Override
            public void success(Response o) {
                LogUtil.logError(TAG, "phoneCodeFetcher success ");
                setGetCodeEnabled(false);
            }

            @Override
            public void failure(String message) {
                LogUtil.logError(TAG, "phoneCodeFetcher failure ");
                setGetCodeEnabled(true);
            }
        });
    }

    /**
     * True while a code send or unbind request is pending; it blocks resend from okText and is
     * cleared by the unbind response or by resendTimer finishing.
     */
    private boolean unbinding = false;

    /**
     * Set when resendTimer finishes; updateCodeCountdown(true) restarts the countdown only while
     * it is set.
     */
    private boolean codeExpired = false;


    /**
     * Shows the seconds left on okText in gray for 60 s; on finish it allows a resend by setting
     * codeExpired, clearing unbinding and showing the resend prompt in blue.
     */
    private CountDownTimer resendTimer = new CountDownTimer(60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            String result =
                    String.format(getString(R.string.phone_code_tips_1), millisUntilFinished / 1000);
            okText.setText(result);
            okText.setTextColor(getResources().getColor(R.color.common_text_gray));
        }

        @Override
        public void onFinish() {
            codeExpired = true;
            unbinding = false;
            okText.setText(R.string.phone_code_tips_2);
            okText.setTextColor(getResources().getColor(R.color.common_blue));
        }
    };

    /**
     * With request true and an expired code it shows 59 at once (60 - 1, the value of the first
     * tick), hides cancel, clears entered digits and restarts the timer. Otherwise it only shows
     * cancel, as after -2 or -3 responses.
     */
    private void updateCodeCountdown(boolean request) {
        if (request && codeExpired) {
            int count = 60;
            String str = String.format(getString(R.string.phone_code_tips_1), count - 1);
            okText.setText(str);
            okText.setTextColor(getResources().getColor(R.color.common_text_gray));
            cancelText.setVisibility(View.INVISIBLE);
            codeEditView.clearData();
            resendTimer.start();
        } else {
            cancelText.setVisibility(View.VISIBLE);
        }
    }

    private CodeEditView codeEditView;

    /**
     * Once CodeEditView reports a complete code, sends an unbind request for the number chosen the
     * same way as in showUnbindDialog. resendTimer starts only after the dialog is built, because
     * its callbacks write okText.
     */
    private void showVerifyCodeInput() {
        showCodeDialog(this, new CodeEditView.InputEndListener() {
            @Override public void input(final String code) {
                String unbindPhone = useAccountPhone ? accountPhone : inputPhone;
                new ContactOperation()
                        .deleteByTelephoneFromApp(unbindPhone, code, new ContactOperation.IResultV2() {
                            @Override
                            public void success(Response<PhoneResponse> resp) {
                                unbinding = false;
                                if (resp.isSuccessful()) {
                                    LogUtil.log("judgeTelephoneIfOpen ContactResponse"
                                            + resp.toString());
                                    // Code 0 closes the dialog and re-enables buttons only if the
                                    // dialog is still showing; -1 is ignored; -2 and -3 reveal the
                                    // cancel text; other codes do nothing.
                                    switch (resp.body().code) {
                                        case 0:
                                            if (codeDialog != null && codeDialog.isShowing()) {
                                                codeDialog.dismiss();
                                                onBindSuccess();
                                            }
                                            break;
                                        case -1:
                                            break;
                                        case -2:
                                            updateCodeCountdown(false);
                                            break;
                                        case -3:
                                            updateCodeCountdown(false);
                                            break;
                                    }
                                }
                            }

                            @Override public void failure(String errorMsg) {
                                LogUtil.log("judgeTelephoneIfOpen ContactResponse" + errorMsg);
                                unbinding = false;
                            }
                        });
            }

            @Override
            public void afterTextChanged(String text) {
                // Cancel is hidden while a partial code of 1 to 5 characters is entered; empty and
                // full codes leave it as it is.
                if (TextUtils.isEmpty(text) || (text.length() >= 6 || text.length() <= 0)) {
                    return;
                }
                cancelText.setVisibility(View.INVISIBLE);
            }
        });
        resendTimer.start();
    }


    /**
     * Assigns codeDialog, okText, cancelText and codeEditView, which the timers and callbacks use,
     * so it must run before resendTimer.start. okText requests a new code only when no request is
     * pending.
     */
    public void showCodeDialog(Context mContext, CodeEditView.InputEndListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_code_title, null);
        codeDialog = builder.create();
        codeDialog.setView(view, 0, 0, 0, 0);
        okText = (TextView) view.findViewById(R.id.tv_dialog_ok);
        cancelText = (TextView) view.findViewById(R.id.tv_dialog_cancel);
        cancelText.setVisibility(View.INVISIBLE);
        codeEditView = (CodeEditView) view.findViewById(R.id.codeEditView);
        codeEditView.setOnInputEndCallBack(listener);
        okText.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                if (!unbinding) {
                    updateCodeCountdown(true);
                    unbinding = true;
                    new PhoneCodeFetcher().send(inputPhone, new PhoneCodeFetcher.IResult() {
                        @Override
                        public void success(Response o) {
                            LogUtil.logError(TAG, "phoneCodeFetcher success ");
                        }

                        @Override
                        public void failure(String message) {
                            LogUtil.logError(TAG, "phoneCodeFetcher failure ");
                        }
                    });
                }
            }
        });
        // Touches outside do not close the dialog; the back key cancels it, and the cancel
        // listener dismisses it.
        codeDialog.setCanceledOnTouchOutside(false);
        codeDialog.setCancelable(true);
        codeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        codeDialog.show();
    }

    private String inputPhone;

    /**
     * Keeps the first 3 characters and everything from index 7, for example "12345678901" becomes
     * "123****8901". Needs at least 7 characters; a shorter string makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private String maskPhone(String phone) {
        return phone.substring(0, 3) + "****" + phone.substring(7, phone.length());
    }

    /**
     * The toolbar back and the back key both go to exitPage, which finishes without opening
     * AccountSetActivity.
     */
    @Override
    public OnClickListener getBackListener() {
        return new OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        };
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void exitPage() {
        if (!useAccountPhone) {
        }
        this.finish();
    }
}
