/*
 * Shows a consent screen whose finish button works only while the agreement box is ticked. Tapping
 * it starts three steps at once: a runtime permission request, device binding for a logged-in
 * account, and a fixed 3-second delay. Each step sets its own completion flag and then checks the
 * other two, so whichever finishes last calls proceedToNext. That method asks for
 * notification-listener access if it is missing and then calls enterApp. enterApp opens the main
 * screen or the network proxy screen depending on whether binding succeeded, or starts a passport
 * login when no account is ready, and then finishes this activity.
 */
package com.baidu.spil.ai.assistant.splash;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.speech.spil.sdk.comm.contact.utils.BtnUtils;
import com.baidu.speech.spil.sdk.comm.contact.utils.PhoneEntryUtils;
import com.baidu.speech.spil.sdk.comm.utils.Utils;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.account.DeviceBindUtil;
import com.baidu.spil.ai.assistant.account.PassportSDKManager;
import com.baidu.spil.ai.assistant.me.BaseExitActivity;
import com.baidu.spil.ai.assistant.network.Constants;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;
import com.baidu.spil.ai.assistant.service.ChannelIdTask;
import com.baidu.spil.ai.assistant.service.ClientInfoTask;
import com.baidu.spil.ai.assistant.service.TaskManager;
import com.baidu.spil.ai.assistant.util.ActivityUtil;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class UserPermissionActivity extends BaseExitActivity implements View.OnClickListener {
    private Button finishButton;
    private CheckBox checkBox;
    private TextView privacyPolicyView;
    private TextView serviceProtocolView;
    /**
     * Set once the permission step is over, whether or not anything was granted; one of the three
     * completion flags checked before moving on.
     */
    private boolean permissionChecked = false;
    /**
     * Volatile so a write made in one callback is visible to the checks run in another; set only
     * when the 3-second delay expires.
     */
    private volatile boolean timerFinished = false;
    /**
     * Set when binding ends by any path: device already bound, a callback result, an error, or no
     * usable account.
     */
    private volatile boolean bindFinished = false;
    /**
     * Stays false unless the device was already bound or bindDevice reported true; in enterApp it
     * picks MainActivity over NetworkProxyActivity.
     */
    private volatile boolean bindSucceeded = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_user_permission);
        initViews();
    }

    private void initViews() {
        finishButton = (Button) findViewById(R.id.bt_finish);
        finishButton.setOnClickListener(this);
        checkBox = (CheckBox) findViewById(R.id.check_box);
        privacyPolicyView = (TextView) findViewById(R.id.protocol2);
        serviceProtocolView = (TextView) findViewById(R.id.protocol4);
        // The box starts unchecked and the button disabled, so the flow cannot start until the
        // user ticks the box; the listener below keeps the button's enabled state equal to the
        // box.
        checkBox.setChecked(false);
        BtnUtils.setBtnEnable(finishButton, false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                BtnUtils.setBtnEnable(finishButton, isChecked);
            }
        });
        privacyPolicyView.setOnClickListener(this);
        serviceProtocolView.setOnClickListener(this);
    }

    private void startBindAndTimer() {
        // The Handler is tied to the looper of the calling thread, here the UI thread via onClick,
        // so the timer Runnable runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timerFinished = true;
                LogUtil.d("UserPermissionActivity", "handler permissionEnd = " +
                        permissionChecked + ", getBindDeviceEnd = " + bindFinished);
                // This delay keeps the screen up for at least 3 seconds: even if permissions and
                // binding finish at once, nothing proceeds until this runs.
                if (permissionChecked && bindFinished) {
                    proceedToNext();
                }
            }
        }, 3000);
        // Without a logged-in account holding a non-empty token, binding is skipped and counted as
        // finished, with bindSucceeded left false.
        if (isAccountReady()) {
            // An already bound device counts as success without calling bindDevice.
            if (AccountManager.getInstance().hasBoundDevice()) {
                bindFinished = true;
                bindSucceeded = true;
                if (timerFinished && permissionChecked) {
                    proceedToNext();
                }
            } else {
                DeviceBindUtil.bindDevice(new DeviceBindUtil.BindListener() {
                    @Override
                    public void onResult(boolean bind) {
                        bindFinished = true;
                        // A false result ends the step but leaves bindSucceeded at its initial
                        // false.
                        if (bind) {
                            bindSucceeded = true;
                        }
                        LogUtil.d("UserPermissionActivity", "onbind timerEnd = " +
                                timerFinished + ", permissionEnd = " + permissionChecked);
                        if (timerFinished && permissionChecked) {
                            proceedToNext();
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // An error is treated like a failed bind, so the flow still moves on once
                        // the other two flags are set.
                        bindFinished = true;
                        bindSucceeded = false;
                        LogUtil.d("UserPermissionActivity", "onerror timerEnd = " +
                                timerFinished + ", permissionEnd = " + permissionChecked);
                        if (timerFinished && permissionChecked) {
                            proceedToNext();
                        }
                    }
                });
            }
        } else {
            bindFinished = true;
            if (timerFinished && permissionChecked) {
                proceedToNext();
            }
        }
    }

    /**
     * Only the entries of LauncherActivity.RUN_PERMISSIONS not yet granted are requested; for
     * example, if two of five are missing, only those two reach the system dialog, and the answer
     * comes back in onRequestPermissionsResult with request code 1005.
     */
    private void requestPermissions() {
        final String[] RUN_PERMISSIONS = LauncherActivity.RUN_PERMISSIONS;
        List<String> permissionList = new ArrayList<>();
        for (String permission : RUN_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(permission);
            }
        }
        if (permissionList.size() > 0) {
            LogUtil.d("UserPermissionActivity", "permission request list : ");
            for (int i = 0; i < permissionList.size(); i++) {
                LogUtil.d("UserPermissionActivity", permissionList.get(i));
            }
            ActivityCompat.requestPermissions(this, permissionList.toArray(new String[]{}),
                    1005);
        } else {
            // There is nothing to ask for, so the permission step ends at once; when this is
            // called from startPermissionFlow, the timer has not been posted yet, so the timer or
            // the bind callback decides when to proceed.
            permissionChecked = true;
            LogUtil.d("UserPermissionActivity", "initPermission timerEnd = " +
                    timerFinished + ", getBindDeviceEnd = " + bindFinished);
            if (timerFinished && bindFinished) {
                proceedToNext();
            }
        }
    }

    /**
     * check whether login success
     * @return true if success, otherwise false
     */
    private boolean isAccountReady() {
        return AccountManager.getInstance().isLoggedIn()
                && !TextUtils.isEmpty(AccountManager.getInstance().getToken());
    }

    /**
     * check and set next operator
     */
    private void proceedToNext() {
        // Notification-listener access is optional: cancelling the dialog or returning from
        // settings both lead to enterApp.
        if (!PhoneEntryUtils.hasNotificationPermission(this)) {
            showNotificationDialog();
        } else {
            enterApp();
        }
    }

    private void enterApp() {
        if (isAccountReady()) {
            Intent intent;
            if (bindSucceeded) {
                // The global debug flag is cleared on the bound path and set on the unbound path
                // before the next screen starts.
                Constants.debugEnabled = false;
                intent = new Intent(this, MainActivity.class);
            } else {
                Constants.debugEnabled = true;
                intent = new Intent(this, NetworkProxyActivity.class);
            }
            startActivity(intent);
            // add task
            TaskManager.getInstance().addTask(ChannelIdTask.getInstance());
            // add task
            TaskManager.getInstance().addTask(ClientInfoTask.getInstance());
            // Both tasks are queued after the next activity is started and before this one
            // finishes.
            finishAndLaunch();
        } else {
            // With no ready account, the passport login starts and this screen closes; no tasks
            // are queued and no main screen is opened here.
            new PassportSDKManager(getApplicationContext()).login();
            finishAndLaunch();
        }
    }

    private void showNotificationDialog() {
        if (!PhoneEntryUtils.hasNotificationPermission(this)) {
            DialogUtil.showDialog(this,
                    getString(R.string.phone_listener_notification),
                    getString(R.string.phone_listener_ok),
                    getString(R.string.phone_listener_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent =
                                    new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            // Request code 20006 is not checked in onActivityResult, which calls
                            // enterApp for any returned result.
                            startActivityForResult(intent, 20006);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            enterApp();
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Set before the request code is checked, so denied permissions or an unexpected code
        // still complete this step; denials are only counted and logged.
        permissionChecked = true;
        if (requestCode == 1005) {
            int num = 0;
            int index = 0;
            // index walks permissions in step with grantResults, which the framework returns in
            // matching order.
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.d("UserPermissionActivity", "permission not granted ");
                    num++;
                    LogUtil.i("UserPermissionActivity", " count " + num);
                    LogUtil.i("UserPermissionActivity", " permissions " + permissions[index]);
                }
                index++;
            }
        }
        LogUtil.d("UserPermissionActivity",
                "onRequestPermissionResult timerEnd = " +
                        timerFinished + ", getBindDeviceEnd = " + bindFinished);
        if (timerFinished && bindFinished) {
            proceedToNext();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the notification settings screen enters the app whether or not access was
        // granted.
        enterApp();
    }

    // finish self activity with animation
    private void finishAndLaunch() {
        // finish is called before the exit animation is applied, and LaunchUtils then records that
        // this screen has been shown.
        finish();
        Utils.finishActivityWithAnim(this);
        LaunchUtils.setPermissionShown(true);
    }

    @Override
    public void onClick(View v) { // handle button or text click event here
        switch (v.getId()) {
            case R.id.bt_finish:
                startPermissionFlow();
                // Disabling the button after starting keeps a second tap from posting another
                // timer and starting another bind.
                BtnUtils.setBtnEnable(finishButton, false);
                break;
            case R.id.protocol2:
                ActivityUtil.openProtocolPage(UserPermissionActivity.this, "privacyPolicy");
                break;
            case R.id.protocol4:
                ActivityUtil.openProtocolPage(UserPermissionActivity.this, "serviceProtocol");
                break;
            default:
                break;
        }
    }

    private void startPermissionFlow() {
        // Permissions are checked before the timer is posted, so when everything is already
        // granted the permission step never sees all three flags set; the timer or bind path
        // proceeds instead.
        requestPermissions();
        startBindAndTimer();
    }
}
