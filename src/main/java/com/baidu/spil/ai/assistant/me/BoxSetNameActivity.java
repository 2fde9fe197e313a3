/*
 * Lets the user rename the speaker. The screen fills an edit field from the caller's "name" extra
 * and enables the title-bar finish button only while the text is non-empty and differs from that
 * original. On click it checks the text locally and then sends it to the server as the nickname.
 * On a server code of 0 it writes the name into the device info cached by AccountManager, returns
 * it to the caller under BoxSettingActivity.BOX_NAME_KEY, posts a refresh event and closes. The
 * newName field is written by the text watcher and read by the click handler and the network
 * callback.
 */
package com.baidu.spil.ai.assistant.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.ResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.UserInfoBean;
import com.baidu.spil.sdk.network.bean.SpeakerResult;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoxSetNameActivity extends BaseActivity {
    /**
     * Extra key for the current name; BoxSettingActivity sets it when it starts this screen for a
     * result.
     */
    public static final String INTENT_NAME_KEY = "name";
    private static final String logTag = BoxSettingActivity.class.getSimpleName();
    private EditText nameInput;
    TextView btnFinish;
    private ImageView deleteButton;
    /**
     * Written by the text watcher on every edit; read by the finish handler and again inside the
     * network callback when the response arrives.
     */
    private String newName;
    /**
     * The caller's name, compared with the current text to decide whether finishing is allowed; it
     * is null if the intent has no such extra, and TextUtils.equals then counts any text as
     * changed.
     */
    private String originalName = "";
    /**
     * Client whose updateUserInfo request carries the new nickname; built with the shared
     * HeaderInterceptor instance.
     */
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_box_name);
        setTitleText(R.string.set_box_name);
        initFinishButton();
        initNameInput();
    }

    /**
     * Turns the title bar's right-hand text into a finish button that starts grey and disabled;
     * only the watcher in initNameInput enables it.
     */
    private void initFinishButton() {
        btnFinish = (TextView) findViewById(R.id.common_title).findViewById(R.id.title_text_right);
        btnFinish.setTextColor(getResources().getColor(R.color._999999));
        btnFinish.setEnabled(false);
        btnFinish.setText(R.string.common_title_text_finish);
        btnFinish.setVisibility(View.VISIBLE);
        btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.logError(logTag, "name : "+newName);
                final Intent resultIntent = new Intent();
                // An empty name is replaced by the input's hint text before validation.
                if(TextUtils.isEmpty(newName))
                    newName = nameInput.getHint().toString();
                // Only names that pass the local character and length check are sent; stringFilter
                // shows its own toast on rejection, so nothing else happens here.
                if(stringFilter(newName)) {
                    final UserInfoBean.UserInfo userInfo = new UserInfoBean.UserInfo();
                    userInfo.setAge(-1);
                    userInfo.setGender(-1);
                    userInfo.setNickName(newName);
                    // enqueue runs the request off the calling thread; Retrofit on Android
                    // delivers onResponse and onFailure on the main thread, which the view, toast
                    // and finish calls below need.
                    retrofitCall.updateUserInfo(userInfo).enqueue(new Callback<ResponseBean>() {
                        @Override
                        public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                            // Success needs both HTTP 200 and a body whose code is 0; a null
                            // response or any other status shows a generic update-failed toast.
                            if( null != response && 200 == response.code()){
                                ResponseBean body = response.body();
                                if(null != body && 0 == body.getCode())
                                {
                                    // Patches the cached device info so later readers of
                                    // AccountManager get the new nickname; skipped when nothing is
                                    // cached.
                                    SpeakerResult spResult = AccountManager.getInstance().getDeviceInfo();
                                    if(spResult != null) {
                                        spResult.setNickName(newName);
                                        AccountManager.getInstance().setDeviceInfo(spResult);
                                    }
                                    // BoxSettingActivity reads this key in onActivityResult when
                                    // the result is RESULT_OK.
                                    resultIntent.putExtra(BoxSettingActivity.BOX_NAME_KEY, newName);
                                    setResult(RESULT_OK, resultIntent);
                                    UIUtil.postEvent("ui_refresh_name", newName);  // 通知界面刷新名称
                                    finish();
                                }else if(null != body)
                                {
                                    LogUtil.logError(logTag, "bean.getCode() = "+body.getCode());
                                    // Codes -3 and -4 get specific toasts (bad characters, longer
                                    // than 12 characters); any other non-zero code is only logged
                                    // and the screen stays open.
                                    switch (body.getCode()) {
                                        case -3:
                                            ToastUtil.showToast(BoxSetNameActivity.this, "请输入中英文，或者数字");
                                            break;
                                        case -4:
                                            ToastUtil.showToast(BoxSetNameActivity.this, "请输入12个字以内的名称");
                                            break;
                                    }
                                }
                            }else
                            {
                                ToastUtil.showToast(BoxSetNameActivity.this, "更新设备失败");
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBean> call, Throwable t) {
                            // A network or conversion failure shows only a generic network-error
                            // toast and leaves the screen open.
                            t.printStackTrace();
                            ToastUtil.showNetworkError();
                        }
                    });
                }

            }
        });

    }

    /**
     * Returns true when the name may be sent. A name fails first if it has any character outside
     * ASCII letters and digits, CJK ideographs U+4E00 to U+9FA5, a few CJK full-width punctuation
     * marks, and space ! ( ) , . ?. It then fails if it is longer than 8 characters. Examples:
     * "Room 1!" passes, "a#b" fails on '#', "abcdefghi" fails at length 9. Each failure shows a
     * toast.
     */
    public boolean stringFilter(String str)throws PatternSyntaxException{
        // 含有不允许的特殊字符时提示
        String regEx="[^a-zA-Z0-9\u4E00-\u9FA5\u3002\uFF1F\uFF01\uFF0C\u3001\uFF08\uFF09\\x20\\x21\\x28\\x29\\x2C\\x2E\\x3F]+";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        if(m.find()){
            ToastUtil.showToast(this, "请输入中英文，或者数字");
            return false;
        }if(str.length()>8){
            ToastUtil.showToast(this, "请输入8个字以内的名称");
            return false;
        }
        return true;
}

    /**
     * Fills in the caller's name with the cursor at its end. The watcher is added only after
     * setText, so this pre-fill does not enable the finish button.
     */
    private void initNameInput() {
        deleteButton = (ImageView) findViewById(R.id.edit_delete);
        nameInput = (EditText) findViewById(R.id.set_box_name_input);
        Intent intent = getIntent();
        if (null != intent) {
            originalName = intent.getStringExtra(INTENT_NAME_KEY);
            if (!TextUtils.isEmpty(originalName)) {
                nameInput.setText(originalName);
                nameInput.setSelection(originalName.length());
            }
        }
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 判断是否修改过昵称，如果修改过，完成按钮置为可点击状态
                if (TextUtils.equals(originalName, s.toString())) {
                    btnFinish.setTextColor(getResources().getColor(R.color._999999));
                    btnFinish.setEnabled(false);
                } else {
                    btnFinish.setTextColor(getResources().getColor(R.color._333333));
                    btnFinish.setEnabled(true);
                }
                newName = s.toString();
                // 如果昵称被清空，完成按钮置为不可点击状态
                if (TextUtils.isEmpty(newName)) {
                    btnFinish.setTextColor(getResources().getColor(R.color._999999));
                    btnFinish.setEnabled(false);
                }
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which stores an empty newName and disables
                // the finish button.
                nameInput.setText("");
            }
        });
    }

    /**
     * Returns true if content has any character in U+2600 to U+27FF, or any surrogate pair
     * encoding a code point from U+1F000 to U+1F7FF.
     */
    public static boolean containsEmoji(String content) {
        Pattern pattern = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|"
                        + "[\uD83D\uDC00-\uD83D\uDFFF]|"
                        + "[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        Matcher matcher = pattern.matcher(content);
        return matcher.find();
    }
}
