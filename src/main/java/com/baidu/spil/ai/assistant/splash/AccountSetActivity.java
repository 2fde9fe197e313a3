/*
 * Profile step of binding: the user enters a nickname, an optional age and a gender, and the next
 * button sends them as an update request, while a skip link goes straight on. The next button
 * stays disabled until the name field has text. On a successful reply the screen posts a head-icon
 * refresh change and opens BindSuccessActivity, which the skip link also opens directly. A failure
 * at each stage of the reply is reported with a toast, and every stage except a transport failure
 * also writes a log line.
 */
package com.baidu.spil.ai.assistant.splash;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.utils.BtnUtils;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.me.BaseExitActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.UserInfoBean;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountSetActivity extends BaseExitActivity implements View.OnClickListener {
    private Button nextButton;
    private TextView skipView;

    private EditText nameInput;
    private EditText ageInput;
    private RadioButton boyRadio;

    /**
     * Created once per activity with the shared header interceptor; the next button enqueues the
     * result of its updateUserInfo call.
     */
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_set);

        initViews();
    }

    private void initViews() {
        nextButton = findViewById(R.id.bt_next);
        nextButton.setOnClickListener(this);
        skipView = findViewById(R.id.tv_skip);
        skipView.setOnClickListener(this);

        nameInput = findViewById(R.id.et_name);
        ageInput = findViewById(R.id.et_age);
        boyRadio = findViewById(R.id.rb_boy);

        // The button starts disabled, and only the text watchers below can enable it again.
        BtnUtils.setBtnEnable(nextButton, false);
        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The enabled state depends only on whether the name is empty: typing one
                // character enables the button and deleting the last one disables it.
                if (TextUtils.isEmpty(nameInput.getText())) {
                    BtnUtils.setBtnEnable(nextButton, false);
                } else {
                    BtnUtils.setBtnEnable(nextButton, true);
                }
            }
        });
        ageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This watcher sits on the age field but tests the name field. Editing the age
                // therefore never enables the button while the name is empty, and the age text
                // itself never affects the button.
                if (TextUtils.isEmpty(nameInput.getText())) {
                    BtnUtils.setBtnEnable(nextButton, false);
                } else {
                    BtnUtils.setBtnEnable(nextButton, true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_skip:
                // Skipping opens the success screen without sending anything, and this activity is
                // not finished here.
                openBindSuccess();
                break;
            case R.id.bt_next:
                String nickName = nameInput.getText().toString().trim();
                // The try covers building and enqueuing the request. An age that does not parse as
                // an int, such as letters or 99999999999, throws here. It lands in the catch below
                // with the age-error toast, and no request is sent.
                try {
                    String age = ageInput.getText().toString().trim();
                    UserInfoBean userInfoBean = new UserInfoBean();
                    userInfoBean.setType("update");
                    UserInfoBean.UserInfo userInfo = new UserInfoBean.UserInfo();
                    userInfoBean.setParam(userInfo);

                    // An empty age skips setAge, so the request object gets no age from this
                    // screen.
                    if(!TextUtils.isEmpty(age)){
                        userInfo.setAge(Integer.parseInt(age));
                    }
                    // A checked boy button sends gender 0. Anything else sends 1, including when
                    // neither button is checked.
                    userInfo.setGender(boyRadio.isChecked() ? 0 : 1);
                    userInfo.setNickName(nickName);
                    retrofitCall.updateUserInfo(userInfoBean).enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            // Only HTTP status 200 counts as a delivered reply; every other status
                            // goes to the network-error branch with the status logged.
                            if (response.code() == 200) {
                                ResponseBody responseBody = response.body();
                                if (responseBody != null) {
                                    try {
                                        // The body is read as text and parsed as JSON, and success
                                        // needs its code field to equal 0. A missing or
                                        // non-numeric code throws JSONException, which is handled
                                        // below with the parse-error toast.
                                        JSONObject jsonObject = new JSONObject(responseBody.string());
                                        if (jsonObject.getInt("code") == 0) {
                                            UIUtil.notifyChange("ui_refresh_icon_head", "");
                                            openBindSuccess();
                                        }else{
                                            ToastUtil.show("网络结果错误，设置失败");
                                            LogUtil.logError("","code = "+jsonObject.getInt("code")+", msg = "+jsonObject.getString("msg"));

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        LogUtil.logError("",e.getMessage());
                                        ToastUtil.show("数据解析错误，设置失败");
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        LogUtil.logError("",e.getMessage());
                                        ToastUtil.show("数据错误，设置失败");
                                    }
                                }else{
                                    ToastUtil.show("网络无返回，设置失败");
                                    LogUtil.logError("","body is null");
                                }
                            } else {
                                ToastUtil.show("网络错误，设置失败");
                                LogUtil.logError("","responseCode = "+response.code());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A transport failure, such as no connection, only shows the generic
                            // network toast and prints the stack trace; nothing goes through
                            // LogUtil.
                            t.printStackTrace();
                            ToastUtil.showNetworkError();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.show(this, "年龄填写有误");
                }

                break;
        }
    }

    /**
     * Shared by the skip link and the successful update path; it starts the next screen without
     * finishing this one.
     */
    private void openBindSuccess() {
        Intent intent = new Intent(this, BindSuccessActivity.class);
        startActivity(intent);
    }
}
