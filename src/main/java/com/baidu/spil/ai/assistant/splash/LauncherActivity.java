/*
 * Splash entry point that decides where the app goes on launch. After the storage check and the
 * debug test-mode check, a fresh install that has not yet shown the permission screen is sent to
 * UserPermissionActivity. Otherwise it requests missing runtime permissions and, for a logged-in
 * user, makes sure the device is bound. Three independent events each set a flag: a 3 second
 * timer, the permission result and the bind result. Whichever arrives last calls
 * checkNotificationAndProceed, which may ask for notification listener access and refresh an
 * expired token. It then opens MainActivity or NetworkProxyActivity depending on whether binding
 * succeeded, or starts login when there is no session.
 */
package com.baidu.spil.ai.assistant.splash;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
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

import com.baidu.mobstat.StatService;
import com.baidu.speech.spil.sdk.comm.contact.utils.PhoneEntryUtils;
import com.baidu.speech.spil.sdk.comm.utils.Utils;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.account.AccessTokenFetcher;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.account.DeviceBindUtil;
import com.baidu.spil.ai.assistant.account.PassportSDKManager;
import com.baidu.spil.ai.assistant.account.TokenRefresher;
import com.baidu.spil.ai.assistant.me.BaseExitActivity;
import com.baidu.spil.ai.assistant.network.Constants;
import com.baidu.spil.ai.assistant.network.NetworkProxyActivity;
import com.baidu.spil.ai.assistant.service.ChannelIdTask;
import com.baidu.spil.ai.assistant.service.ClientInfoTask;
import com.baidu.spil.ai.assistant.service.TaskManager;
import com.baidu.spil.ai.assistant.update.UpdateManager;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.SdcardUtil;

import java.util.ArrayList;
import java.util.List;

public class LauncherActivity extends BaseExitActivity {
    private static final String TAG = "LauncherActivity";
    /**
     * Checked and requested together with request code 1004. Denying any of them does not stop the
     * launch flow.
     */
    public static final String[] RUN_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.RECORD_AUDIO
    };

    /**
     * The flow proceeds only once permissionChecked, timerEnded and bindEnded are all true. The
     * three fields after this one are volatile, so values set inside the bind callbacks are seen
     * by the other checks.
     */
    private boolean permissionChecked = false;
    private volatile boolean timerEnded = false;
    private volatile boolean bindEnded = false;
    /**
     * Decides in enterApp between MainActivity and NetworkProxyActivity; it becomes true only for
     * cached device info or a successful bind result.
     */
    private volatile boolean bindSuccess = false;

    private AccountManager accountManager = AccountManager.getInstance();
    /**
     * Constructed while the activity is created on the main thread, so the delayed runnables run
     * there; onDestroy clears them.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the launch intent only brings an existing task to the front, this instance closes
        // at once instead of running the launch flow again.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_launcher);
            // With too little storage, or with the database marked full, nothing else starts, and
            // the dialog's button ends the process with exit status 1.
            if(SdcardUtil.hasEnoughSpace() && !ASApplication.sqliteFull){
                StatService.start(this);
                UpdateManager.getInstance().setUpdateChecked(false);
                handleAutoTestIntent();

                // The first launch after a fresh install shows the permission screen and skips
                // both the permission request and the launch flow. Once isPermissionShown returns
                // true, or after an update makes the install times differ, the normal path runs.
                if (LaunchUtils.isFreshInstall(this) && !LaunchUtils.isPermissionShown()) {
                    showUserPermission();
                } else {
                    // Permissions are handled before the flow starts. When all are already
                    // granted, permissionChecked becomes true before the timer ends, so the
                    // proceed call waits for the later of the timer and the bind result.
                    requestPermissions();
                    startLaunchFlow();
                }
            }else{
                DialogUtil.showStorageFullDialog(this, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        System.exit(1);
                    }
                });
            }
        }
    }

    private void handleAutoTestIntent() {
        Intent intent = getIntent();
        // Test-mode credentials are read only when the app is a debuggable build.
        if (intent != null && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            String token = intent.getStringExtra("token");
            String deviceId = intent.getStringExtra("deviceid");
            String uuid = intent.getStringExtra("uuid");
            String bduss = intent.getStringExtra("bduss");

            // 不输出token和bduss的明文
            LogUtil.logDebug(TAG, "initAutoTest \n" +
                    "token = " + (token == null ? null : "***") + "\n" +
                    "deviceId = " + deviceId + "\n" +
                    "uuid  = " + uuid + "\n" +
                    "bduss = " + (bduss == null ? null : "***"));
            // All four extras must be non-empty; if any is missing, this method does not touch the
            // account manager's test settings.
            if (!TextUtils.isEmpty(token) &&
                    !TextUtils.isEmpty(deviceId) &&
                    !TextUtils.isEmpty(uuid) &&
                    !TextUtils.isEmpty(bduss)) {
                LogUtil.logDebug(TAG, "进入自动化测试模式 + length = " + (token.getBytes().length + deviceId.getBytes().length + uuid.getBytes().length + bduss.getBytes().length));
                LogUtil.logDebug(TAG, "进入自动化测试模式");
                accountManager.setTestMode(true);
                accountManager.setTestBduss(bduss);
                accountManager.setTestDeviceId(deviceId);
                accountManager.setTestAccessToken(token);
                // The uuid extra is stored through setTestPhone.
                accountManager.setTestPhone(uuid);
            }
        }
    }

    private void startLaunchFlow() {
        Intent intent = getIntent();
        if (intent != null) {
            // Logs the full launch intent as an intent-scheme URI for debugging.
            String intentInfo = intent.toUri(Intent.URI_INTENT_SCHEME);
            LogUtil.logDebug(TAG, intentInfo);
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The timer sets a minimum splash time. It proceeds here only if permissions and
                // binding already finished; otherwise the later of those two proceeds instead.
                timerEnded = true;
                LogUtil.logDebug(TAG,"handler permissionEnd = " + permissionChecked + ", getBindDeviceEnd = " + bindEnded);
                if (permissionChecked && bindEnded) {
                    checkNotificationAndProceed();
                }
            }
        };
        // With all permissions granted and device info cached, the user leaves the splash after
        // about 3000 ms.
        handler.postDelayed(runnable, 3000);

        if (isLoggedIn()) {
            // Cached device info counts as an immediate successful bind, with no bind request.
            if (AccountManager.getInstance().hasDeviceInfo()) {
                bindEnded = true;
                bindSuccess = true;
                if(timerEnded && permissionChecked){
                    checkNotificationAndProceed();
                }
            }else{
                DeviceBindUtil.bindDevice(new DeviceBindUtil.BindListener() {
                    @Override
                    public void onResult(boolean success) {
                        bindEnded = true;
                        // A failed result still ends binding, so launch continues with bindSuccess
                        // false, and enterApp then routes to NetworkProxyActivity.
                        if (success) {
                            bindSuccess = true;
                        }
                        LogUtil.logDebug(TAG,"onbind timerEnd = " + timerEnded + ", permissionEnd = " + permissionChecked);
                        if (timerEnded && permissionChecked) {
                            checkNotificationAndProceed();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        // An error is treated like a failed bind and does not stop the launch.
                        bindEnded = true;
                        bindSuccess = false;
                        LogUtil.logDebug(TAG,"onerror timerEnd = " + timerEnded + ", permissionEnd = " + permissionChecked);
                        if (timerEnded && permissionChecked) {
                            checkNotificationAndProceed();
                        }
                    }
                });
            }
        } else {
            // Without a session there is nothing to bind. bindSuccess stays false, and
            // checkTokenAndProceed later starts login instead of entering the app.
            bindEnded = true;
            if (timerEnded && permissionChecked) {
                checkNotificationAndProceed();
            }
        }
    }

    /**
     * Fresh-install path: after 2000 ms the permission screen opens and the launcher closes, so
     * this path never reaches checkNotificationAndProceed.
     */
    private void showUserPermission() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent in = new Intent(LauncherActivity.this, UserPermissionActivity.class);
                startActivity(in);
                LauncherActivity.this.finishLauncher();
            }
        };
        handler.postDelayed(runnable, 2000);
    }


    private void requestPermissions() {
        List<String> permissions = new ArrayList<>();
        // Only permissions not yet granted are requested. For example, if only RECORD_AUDIO is
        // missing, the request holds that single entry.
        for (String permission : RUN_PERMISSIONS) {
            int status = ContextCompat.checkSelfPermission(this, permission);
            if (status != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        if (permissions.size() > 0) {
            LogUtil.logDebug(TAG,"permission request list : ");
            for(int i = 0 ; i < permissions.size() ;i++){
                LogUtil.logDebug(TAG,permissions.get(i));
            }
            LogUtil.logError(TAG," to request permission");
            // The answer comes back in onRequestPermissionsResult, which is where
            // permissionChecked is set on this branch.
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[0]), 1004);
        } else {
            permissionChecked = true;
            LogUtil.logDebug(TAG,"initPermission timerEnd = " + timerEnded + ", getBindDeviceEnd = " + bindEnded);
            if (timerEnded && bindEnded) {
                checkNotificationAndProceed();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Set before the request code or results are examined, so any answer, including a full
        // denial, lets launch continue.
        permissionChecked = true;

        if (requestCode == 1004) {
            // Denials are only counted and logged; the count does not change the flow. For
            // example, two denials out of five log counts 1 and 2, and launch still goes on.
            int count = 0;
            int index = 0;
            boolean granted;
            for (int status : grantResults) {
                granted = status == PackageManager.PERMISSION_GRANTED;
                if (!granted) {
                    LogUtil.logDebug(TAG,"permission not granted ");
                    count++;
                    LogUtil.logError(TAG," count " + count);
                    LogUtil.logError(TAG," permissions " + permissions[index]);
                }
                index++;
            }
        }

        LogUtil.logDebug(TAG,"onRequestPermissionResult timerEnd = " + timerEnded + ", getBindDeviceEnd = " + bindEnded);

        if (timerEnded && bindEnded) {
            checkNotificationAndProceed();
        }
    }

    /**
     * Runs once all three gates are set. A missing notification listener grant shows the dialog
     * first; otherwise token handling starts directly.
     */
    private void checkNotificationAndProceed() {
        if (!PhoneEntryUtils.hasNotificationPermission(this)) {
            showNotificationDialog();
        } else {
            checkTokenAndProceed();
        }
    }

    private void checkTokenAndProceed() {
        if (isLoggedIn()) {
            // Both refresh outcomes enter the app, so an expired token that fails to refresh does
            // not block launch.
            if (TokenRefresher.getInstance().isTokenExpired()) {
                TokenRefresher.getInstance().refreshAccessToken(new AccessTokenFetcher.IGetAccessToken() {
                    @Override
                    public void onSuccess(String token) {
                        LogUtil.logDebug(TAG,"onGetToken");
                        enterApp();
                    }
                    @Override
                    public void onFailure(String error) {
                        LogUtil.logDebug(TAG,"onFailed");
                        enterApp();
                    }
                });
            } else {
                enterApp();
            }
        } else {
            // Without a session, login starts through the SDK with the application context, and
            // the launcher closes.
            PassportSDKManager sdkManager = new PassportSDKManager(getApplicationContext());
            sdkManager.login();
            finishLauncher();
        }
    }

    private void enterApp() {
        Intent startIntent;
        // A bound device goes to MainActivity with debugEnabled off. An unbound device, including
        // one whose bind failed or errored, goes to NetworkProxyActivity with debugEnabled on.
        if (bindSuccess) {
            Constants.debugEnabled = false;
            startIntent = new Intent(LauncherActivity.this, MainActivity.class);
        } else {
            Constants.debugEnabled = true;
            startIntent = new Intent(LauncherActivity.this, NetworkProxyActivity.class);
        }

        startActivity(startIntent);

        // 登录完成后执行一次clientinfo接口调用
        TaskManager.getInstance().addTask(ChannelIdTask.getInstance());
        TaskManager.getInstance().addTask(ClientInfoTask.getInstance());

        finishLauncher();
    }

    /**
     * A session counts only when the account manager reports a login and also holds a non-empty
     * access token.
     */
    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn() && !TextUtils.isEmpty(AccountManager.getInstance().getAccessToken());
    }

    private void showNotificationDialog() {
        if (!PhoneEntryUtils.hasNotificationPermission(this)) {
            // Confirm opens the notification listener settings with request code 20006, and
            // onActivityResult handles the return. Cancel goes on to token handling without the
            // grant.
            DialogUtil.showButtonsDialog(this,
                    getString(R.string.phone_listener_notification),
                    getString(R.string.phone_listener_ok),
                    getString(R.string.phone_listener_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent notificationIntent = new Intent(
                                    "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            startActivityForResult(notificationIntent, 20006);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            checkTokenAndProceed();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returning result, whatever its codes, moves on to token handling without checking
        // notification access again, so launch continues even if the setting was left off.
        checkTokenAndProceed();
    }

    @Override
    protected void onDestroy() {
        // Removing all pending callbacks stops the 3 second timer and the 2 second
        // permission-screen runnable from acting on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 结束启动页并播放退出动画
     */
    private void finishLauncher() {
        finish();
        Utils.finishActivityWithAnim(this);
    }

}
