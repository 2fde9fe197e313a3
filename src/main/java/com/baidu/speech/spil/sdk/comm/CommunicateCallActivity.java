/*
 * Lets the user type a name and place a call through SpeechSpilVoip, shows a scrolling log of
 * lines posted on the RxBus event bus, and asks for microphone permission when the screen opens.
 * onCreate registers the activity on the bus and onDestroy unregisters it, so the two subscriber
 * methods only receive events while the activity exists. In the top bar, a click on the right item
 * opens SettingActivity and a long press posts a clear event that returns through
 * informOperationByClear. If the recording permission is denied, a dialog offers to open this
 * app's system settings page.
 */
package com.baidu.speech.spil.sdk.comm;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.phone.PhoneUtils;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.util.UIUtil;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.assistant.R;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述:
 * 端端对讲功能
 */
public class CommunicateCallActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG = CommunicateCallActivity.class.getSimpleName();
    /**
     * initPermissions checks each entry and requests only the ones not yet granted, so adding a
     * permission here is enough to have it requested.
     */
    private static final String[] RUN_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO};
    private int callIndex = -1;
    private boolean isCall = true;
    private boolean initEnvResult = false;
    private boolean sdkCreateResult = false;
    private String remoteUserName;

    private TextView vUnderText;
    private ScrollView vScrollView;
    private TextView vPhoneCall;
    private EditText vPhoneName;

    /**
     * Holds the UserInfo from the most recent call attempt; onClick builds it from the typed text.
     */
    private UserInfo userInfos;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_communicate);
        setTitleText(R.string.communicate_title);
        // Registration makes the @Subscribe methods below receive their tagged events on the main
        // thread until onDestroy unregisters.
        RxBus.get().register(this);
        // The request is asynchronous: grants and denials arrive later in
        // onRequestPermissionsResult under request code 1004.
        initPermissions();
        initView();
        initTopBar();

    }

    private void initTopBar() {
        View barView = findViewById(R.id.common_title);
        TextView barRightView = (TextView) barView.findViewById(R.id.title_text_right);
        barRightView.setText(R.string.communicate_menu_set);
        barRightView.setVisibility(View.VISIBLE);
        barRightView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(CommunicateCallActivity.this, SettingActivity.class));
            }
        });
        // The tag matches informOperationByClear. Returning true consumes the long press,
        // so on release the click listener does not run and SettingActivity is not opened.
        barRightView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UIUtil.postEvent("ui_info_clear", "");
                return true;
            }
        });


    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RxBus.get().unregister(this);
    }


    private void initView() {
        vUnderText = (TextView) findViewById(R.id.tv_translated);
        vScrollView = (ScrollView) findViewById(R.id.scrollView);
        vPhoneCall = (TextView) findViewById(R.id.phone_call);
        vPhoneCall.setOnClickListener(this);
        vPhoneName = (EditText) findViewById(R.id.phone_name_input);

    }


    @Subscribe(
            tags = {
                    @Tag("ui_info_phone_append")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void informOperationByAppend(String action) {
        vUnderText.append(action + "\r\n");
        vUnderText.append("\n" + "\r");
        vScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    @Subscribe(
            tags = {
                    @Tag("ui_info_clear")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void informOperationByClear(String action) {
        // Empties the whole log; it is triggered by the long press on the top bar item.
        vUnderText.setText("");
        vScrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.phone_call:
                // The text is trimmed, so input of only spaces counts as empty and no call is
                // made; for example "  abc " becomes "abc".
                String phoneName = vPhoneName.getText().toString().trim();
                if (TextUtils.isEmpty(phoneName)) {
                    Utils.log("Input number ");
                    return;
                }
                // The same string fills both UserInfo fields, so the typed name serves as both
                // values.
                userInfos = new UserInfo(phoneName, phoneName);
                SpeechSpilVoip.sdkMakeCall(userInfos);
                // The call is started first and the dialog screen opens afterwards; opening it
                // does not wait for the call to connect.
                PhoneUtils.toPhoneDialogActivity(this);
                break;
        }
    }




    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        LogUtil.logInfo(TAG, "onRequestPermissionsResult " + permissions.length);
        // 1004 is the request code that initPermissions uses, so results from any other request
        // are ignored here.
        if (requestCode == 1004) {
            try {
                int index = 0;
                // index walks the permissions array in step with grantResults. Each denied entry
                // shows a "recording authorization failed" toast and the settings dialog, so with
                // the single permission here this happens at most once.
                for (int result : grantResults) {
                    LogUtil.logInfo(TAG, "permission " + permissions[index++] + " result :" + result);
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        LogUtil.logDebug(TAG, "permission not granted " + permissions[index - 1]);
                        ToastUtil.showToast(this, "录音授权失败");
                        showSettingDialog();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 权限申请
     */
    private void initPermissions() {
        // Only missing permissions are collected; when all are already granted, nothing is
        // requested and no result callback follows.
        List<String> needRequest = new ArrayList<>();
        for (String permission : RUN_PERMISSIONS) {
            LogUtil.logInfo(TAG, "ContextCompat.checkSelfPermission(this, permission)  " + permission + " result : " + ContextCompat.checkSelfPermission(this, permission));
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                LogUtil.logInfo(TAG, "permission no " + permission);
                needRequest.add(permission);
            }
        }
        LogUtil.logInfo(TAG, " needRequest size " + needRequest.size());
        if (needRequest.size() > 0) {
            ActivityCompat.requestPermissions(this, needRequest.toArray(new String[0]),
                    1004);
        }
    }

    private void showSettingDialog() {
        DialogUtil.showSimpleDialog(this, getString(R.string.phone_permission_record), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSetting();
            }
        });
    }


    private void openSetting() {
        // The "package:" URI makes the system open the details page for this app, where the user
        // can grant the permission by hand.
        Uri uri = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        startActivity(intent);
    }

}
