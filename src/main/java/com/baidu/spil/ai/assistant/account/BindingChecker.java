package com.baidu.spil.ai.assistant.account;

import android.content.Context;
import android.content.Intent;

import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;

/**
 * After a speaker was set up: asks the cloud which speaker the account is bound to (see
 * DeviceBindUtil.bindDevice, which keeps it in AccountManager) and, when one is bound, brings the
 * main screen up (it is not running yet when the setup was the first start). The callback runs
 * after either answer.
 */
public class BindingChecker {

    private static final String TAG = "BindingChecker";

    public interface ICheckFinish {
        void onFinish();
    }

    private static volatile BindingChecker instance;

    private BindingChecker() {
    }

    public static BindingChecker getInstance() {
        if (instance == null) {
            synchronized (BindingChecker.class) {
                if (instance == null) {
                    instance = new BindingChecker();
                }
            }
        }
        return instance;
    }

    public void checkBindWithCallback(final Context context, final ICheckFinish callback) {
        final Context appContext = context.getApplicationContext();
        DeviceBindUtil.bindDevice(new DeviceBindUtil.BindListener() {
            @Override
            public void onResult(boolean isBinded) {
                LogUtil.logDebug(TAG, "bound = " + isBinded);
                if (isBinded) {
                    Intent intent = new Intent(appContext, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    appContext.startActivity(intent);
                }
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onError(String msg) {
                LogUtil.logError(TAG, "check bind failed " + msg);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }
}
