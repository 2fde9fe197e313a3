/*
 * Account settings screen. It shows the logged-in display name and a circle-cropped avatar, opens
 * web pages, and runs logout. Logout is a chain: a confirm dialog, then a request through
 * CoreRetrofitCall, then AccountManager.logout2, but only if that request returns HTTP 200,
 * whatever code its body carries. A non-200 reply shows a failure toast and a network failure
 * shows the network error; in both cases the user stays logged in.
 */
package com.baidu.spil.ai.assistant.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.infoflow.WebActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.ActivityUtil;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.DumiUserInfo;
import com.baidu.spil.sdk.httplibrary.bean.ResponseBean;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 账号设置界面
 */

public class SettingAccountActivity extends Activity implements View.OnClickListener {

    private ImageView headIcon;
    private String[] envUrls = CoreRetrofitCall.environmentNames;
    private TextView nameText;
    private TextView versionText;
    private CoreRetrofitCall retrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance());
    /**
     * Intent extra key for the box name. SettingFragment uses it when opening this screen and when
     * reading the result of the name editor.
     */
    public static final String BOX_NAME_KEY = "box_name";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_setting_account);
        initViews();
        // The title divider line is hidden from API 21 on; older versions keep it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.common_title_line).setVisibility(View.GONE);
        }
    }

    private void initViews() {
        nameText = findViewById(R.id.display_name);
        showAccountName();
        // These views route to onClick; the back button in the title bar is wired separately
        // below.
        int[] clickIds = new int[]{R.id.set_version,
                R.id.agreement,
                R.id.privacy,
                R.id.btn_login_out, R.id.set_change_env};
        for (int id : clickIds) {
            findViewById(id).setOnClickListener(this);
        }
        headIcon = findViewById(R.id.head_icon);
        DumiUserInfo userInfo = AccountManager.getInstance().getUserInfo();
        // The avatar loads only when user info exists with a non-empty image URL; otherwise the
        // layout's default image stays.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getHeadImg())) {
            String photoUrl = userInfo.getHeadImg();
            Glide.with(this).load(photoUrl).apply(RequestOptions.circleCropTransform()).into(headIcon);
        }
        versionText = findViewById(R.id.version_text);
        versionText.setText("V1.3.7");
        ((TextView) findViewById(R.id.title_text_center)).setText(R.string.app_settings);
        findViewById(R.id.title_choose_back).setOnClickListener(this);
    }

    private void showAccountName() {
        // The name is set only when the user is logged in and the name is non-empty; otherwise the
        // text from the layout is kept.
        if (AccountManager.getInstance().isLoggedIn()) {
            String name = AccountManager.getInstance().getDisplayName();
            if (!TextUtils.isEmpty(name)) {
                nameText.setText(name);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this, WebActivity.class);
        switch (v.getId()) {
            case R.id.title_choose_back:
                finish();
                break;
            case R.id.set_feedback:
                openActivity(FeedbackActivity.class);
                break;
            case R.id.agreement:
                ActivityUtil.openWebPage(this, "privacyPolicy");
                break;
            case R.id.privacy:
                ActivityUtil.openWebPage(this, "serviceProtocol");
                break;
            case R.id.btn_login_out:
                // The logout request starts only after the user confirms in the dialog.
                DialogUtil.showSimpleDialog(this, getString(R.string.confirm_logout), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        removeChannel(EnvUtil.getInstance().getZero());
                    }
                });
                break;
            default:
                break;
        }
    }

    private void removeChannel(int channelId) {
        retrofitCall.fetchStatusBean()
                .enqueue(new Callback<ResponseBean>() {
                    @Override
                    public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                        // Only exactly 200 counts as reached. Any other status, including other
                        // 2xx codes, shows the failure toast and skips logout.
                        if (response.code() != 200) {
                            LogUtil.e("SettingAccountActivity", "removeChannelId response code = " + response.code());
                            ToastUtil.show("退出登录失败");
                        } else {
                            final ResponseBean bean = response.body();
                            // A body code other than 0 is only logged. Logout still follows, so a
                            // rejected request does not keep the user logged in.
                            if (bean != null && bean.getCode() == 0) {
                                LogUtil.i("SettingAccountActivity", "removeChannelId success");
                            } else {
                                LogUtil.e("SettingAccountActivity", "removeChannelId failed " + (bean == null ? "response bean is null" : bean.getMsg()));
                            }
                            logout();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBean> call, Throwable t) {
                        t.printStackTrace();
                        LogUtil.e("SettingAccountActivity", "network failed");
                        // There is no logout on network failure, so the user can tap logout again.
                        ToastUtil.showNetworkError();
                    }
                });
    }

    private void logout() {
        LogUtil.i("SettingAccountActivity", "accountLogout");
        // Hands the whole logout to AccountManager and marks it as a user-initiated logout.
        AccountManager.getInstance().logout2(AccountManager.LogoutType.USER_LOGOUT);
    }

    private void openActivity(Class tClass) {
        Intent intent = new Intent(this, tClass);
        startActivity(intent);
    }
}
