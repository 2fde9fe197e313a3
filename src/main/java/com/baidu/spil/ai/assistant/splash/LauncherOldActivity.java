/*
 * Runs the splash screen, which waits for three independent steps to finish: a 3-second timer, the
 * runtime permission request and the device binding step. Each step sets its own flag and then
 * checks the other two, so whichever finishes last calls tryEnterApp. That method checks
 * notification-listener access and may detour through a dialog or the system settings screen.
 * enterApp then sends the user to the main screen, the network setup screen or the passport login,
 * depending on login and bind state, and closes the splash.
 */
package com.baidu.spil.ai.assistant.splash;

import android.Manifest;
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
import com.baidu.spil.ai.assistant.update.UpdateManager;
import com.baidu.spil.ai.assistant.util.DialogUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class LauncherOldActivity extends BaseExitActivity {
    private static final String TAG = "LauncherActivity";

    /**
     * Set once the permission step is over, whether or not every permission was granted.
     */
    private boolean permissionGranted = false;
    /**
     * Marked volatile so that a write from one thread is seen by a read on another.
     */
    private volatile boolean timerEnd = false;
    private volatile boolean bindDeviceEnd = false;
    /**
     * True only when the device was already bound at start or the server confirmed the binding.
     * enterApp uses it to choose between MainActivity and network setup.
     */
    private volatile boolean bindSuccess = false;
    private View splashView;
    /**
     * Created with the activity on the main thread, so the timer runnable runs there; onDestroy
     * clears it.
     */
    private final Handler handler = new Handler();

    private static final String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.RECORD_AUDIO,
    };


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Don't open another instance of activity
            finish();
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_launcher);

        // Runs before the timer is posted, so even when all permissions are already granted,
        // timerEnd is still false here and entry waits for the other steps.
        initPermission();
        initViews();
        startLaunchFlow();

        UpdateManager.getInstance().checkUpdate(this);
    }


    private void initViews() {
        splashView = findViewById(R.id.splash_view);
    }


    private void startLaunchFlow() {

        // The timer is one of the three steps: after 3000 ms it marks itself done and enters only
        // if permission and binding have already finished.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timerEnd = true;
                LogUtil.debug(TAG, "handler permissionEnd = " + permissionGranted + ", getBindDeviceEnd = " + bindDeviceEnd);
                if (permissionGranted && bindDeviceEnd) {
                    tryEnterApp();
                }
            }
        }, 3000);


        // A user who is not logged in skips binding. The step counts as finished, and enterApp
        // later sends this user to login.
        if (!isLoggedIn()) {
            bindDeviceEnd = true;
            if(timerEnd && permissionGranted) {
                tryEnterApp();
            }
        } else {
            // A device already bound needs no server call and counts as a successful bind.
            if (AccountManager.getInstance().isDeviceBound()) {
                bindDeviceEnd = true;
                bindSuccess = true;

                if (timerEnd && permissionGranted) {
                    tryEnterApp();
                }
            } else {
                // Otherwise binding is requested, and both outcomes end the step. Only a result
                // with serverBinded true marks success; an error leaves bindSuccess false, so
                // enterApp routes to network setup.
                DeviceBindUtil.bindDevice(new DeviceBindUtil.BindListener() {
                    @Override
                    public void onResult(boolean serverBinded) {

                        bindDeviceEnd = true;
                        if (serverBinded) {
                            bindSuccess = true;
                        }
                        LogUtil.debug(TAG, "onbind timerEnd = " + timerEnd + ", permissionEnd = " + permissionGranted);

                        if(timerEnd && permissionGranted) {
                            tryEnterApp();
                        }


                    }
                    @Override
                    public void onError(String errMsg) {

                        bindDeviceEnd =true;
                        bindSuccess = false;
                        LogUtil.debug(TAG, "onerror timerEnd = " + timerEnd + ", permissionEnd = " + permissionGranted);
                        if(timerEnd && permissionGranted) {
                            tryEnterApp();
                        }
                    }
                });

            }

        }
    }


    /**
     * Collects only the permissions not yet granted and requests them together under code 1004.
     * The answer arrives in onRequestPermissionsResult.
     */
    private void initPermission() {
        List<String> applyList = new ArrayList<String>();
        for (String per : permissions) {
            if (ContextCompat.checkSelfPermission(this, per) != PackageManager.PERMISSION_GRANTED) {
                applyList.add(per);
            }
        }
        if (applyList.size() > 0) {
            LogUtil.debug(TAG, "permission request list : ");
            for (int i = 0; i < applyList.size(); i++) {
                LogUtil.debug(TAG, applyList.get(i));
            }
            ActivityCompat.requestPermissions(this,
                    applyList.toArray(new String[0]), 1004);
        } else {
            permissionGranted = true;
            LogUtil.debug(TAG, "initPermission timerEnd = " + timerEnd + ", getBindDeviceEnd = " + bindDeviceEnd);
            if (timerEnd && bindDeviceEnd) {
                tryEnterApp();
            }
        }
    }


    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        // The step is treated as done for any request code and any grant results; denials are only
        // logged. index walks grantResults in step, so the matching permission name can be logged.
        permissionGranted = true;
        if (requestCode == 1004) {

            int index = 0;
            int count = 0;
            for (int g : grantResults) {
                if (g != PackageManager.PERMISSION_GRANTED) {
                    LogUtil.debug(TAG, "permission not granted ");
                    count++;
                    LogUtil.info(TAG, " count " + count);
                    LogUtil.info(TAG, " permissions " + permissions[index]);
                }
                index++;
            }
        }

        LogUtil.debug(TAG, "onRequestPermissionResult timerEnd = " + timerEnd + ", getBindDeviceEnd = " + bindDeviceEnd);

        if (timerEnd && bindDeviceEnd) {
            tryEnterApp();
        }

    }

    private void tryEnterApp() {
        // Without notification-listener access, entry is handed to the dialog's buttons or to
        // onActivityResult, and each of these ends in enterApp.
        if (!PhoneEntryUtils.hasNotificationPermission(this)) {
            showNotificationDialog();
        } else {
            enterApp();
        }
    }

    private void enterApp() {
        // A user who is not logged in goes to the passport login instead of any app screen, and
        // the launcher closes either way.
        if (isLoggedIn()) {
            Intent intent;
            // Bound devices go to MainActivity. Others go to network setup, with debugEnabled
            // set for that screen.
            if (bindSuccess) {
                Constants.debugEnabled = false;
                intent = new Intent(LauncherOldActivity.this, MainActivity.class);
            } else {
                Constants.debugEnabled = true;
                intent = new Intent(LauncherOldActivity.this, NetworkProxyActivity.class);
            }
            startActivity(intent);
            // The channel id and client info tasks are queued only on the logged-in path, after
            // the next screen has been started.
            TaskManager.getInstance().addTask(ChannelIdTask.getInstance());
            TaskManager.getInstance().addTask(ClientInfoTask.getInstance());
            finishLauncher();
        } else {
            new PassportSDKManager(getApplicationContext()).login();
            finishLauncher();
        }
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLogin() && !TextUtils.isEmpty(AccountManager.getInstance().getToken());
    }

    private void showNotificationDialog() {
        // The check runs again, so no dialog appears if access was granted in the meantime.
        if (!PhoneEntryUtils.hasNotificationPermission(this)) {
            DialogUtil.showDialog(this, getString(R.string.phone_listener_notification),
                    getString(R.string.phone_listener_ok),
                    getString(R.string.phone_listener_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                            // Opens the system notification-listener settings; on return,
                            // onActivityResult enters the app whatever the outcome.
                            startActivityForResult(intent, 20006);
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The cancel choice enters the app without the notification
                            // permission.
                            enterApp();
                        }
                    });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, including code 20006 from the settings screen, goes on to enterApp
        // without checking the permission again.
        enterApp();
    }

    private void finishLauncher() {
        finish();
        Utils.finishActivityWithAnim(this);
    }

    @Override
    protected void onDestroy() {
        // Drops the pending timer so it cannot call tryEnterApp after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
