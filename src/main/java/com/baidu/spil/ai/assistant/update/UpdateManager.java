/*
 * Wraps a single configured ClientUpdater from the client-update library behind a lazily created
 * singleton. checkUpdate asks the library for update info, at most once until
 * setUpdateChecked(false) is called. When the reply's mStatus parses to 1, it posts to the main
 * thread to open UpdateTranslucentActivity with that info. The download methods pass straight
 * through to the library and are driven by UpdateService. launchInstaller uses the static launched
 * flag so the system installer is not started twice; UpdateService clears that flag when RSA
 * verification fails.
 */
package com.baidu.spil.ai.assistant.update;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.clientupdate.ClientUpdater;
import com.baidu.clientupdate.IClientUpdaterCallback;
import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.appinfo.RuleInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.ChannelUtil;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.google.gson.Gson;

import java.io.File;

import org.json.JSONObject;

/**
 * 单例 App更新类
 */
public class UpdateManager {

    /**
     * Once true, checkUpdate sends no further requests; only setUpdateChecked(false) re-enables
     * checking.
     */
    private boolean updateChecked = false;
    private ClientUpdater clientUpdater;
    /**
     * volatile is required for the double-checked locking in getInstance, so no thread sees a
     * partly constructed instance.
     */
    private static volatile UpdateManager instance;
    // 防止重复安装。杀死进程后失效。
    private static boolean launched = false;
    /**
     * The library callback is not assumed to run on the main thread, so activity starts are posted
     * through this handler.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private UpdateManager() {

        // The updater is built from the application object, so the long-lived singleton holds no
        // activity.
        clientUpdater = ClientUpdater.getInstance(ASApplication.getInstance());
        // With RSA checking on, a failed verification arrives as the RSA.STATUS_FAIL broadcast
        // that UpdateService listens for.
        clientUpdater.setUseRSA(true);
        clientUpdater.setUseCFG(false);
        clientUpdater.setOsName("Venus");
        clientUpdater.setTypeId("0");
        clientUpdater.setFileProvider(ASApplication.getContext().getString(R.string.file_provide));

        // The app's channel id, read through ChannelUtil, is passed to the updater as its from
        // value.
        clientUpdater.setFrom(ChannelUtil.getInstance().readChannelId());
    }

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * updateChecked is set after the request is issued whatever the outcome, so errors and
     * exceptions also suppress later checks in this process.
     */
    public void checkUpdate(final Context context) {
        LogUtil.logDebug("UpdateManager", "checkUpdate");
        if (!updateChecked) {
            LogUtil.logDebug("UpdateManager", "checkUpdate start check");
            IClientUpdaterCallback callback = new IClientUpdaterCallback() {

                @Override
                public void onFetched(JSONObject jObj) {
                    LogUtil.logDebug("UpdateManager", "onFetched");
                }

                @Override
                public void onException(JSONObject jObj) {
                    LogUtil.logDebug("UpdateManager", "onException");
                }

                @Override
                public void onError(JSONObject jObj) {
                    LogUtil.logDebug("UpdateManager", "onError" + jObj.toString());

                }

                @Override
                public void onCompleted(final ClientUpdateInfo info, RuleInfo ruleInfo) {
                    LogUtil.logDebug("UpdateManager", "onCompleted + " + new Gson().toJson(info) + "\n" + new Gson().toJson(ruleInfo));
                    // Only a non-empty mStatus whose integer value is 1 opens the prompt. A
                    // non-numeric mStatus makes parseInt throw inside this callback.
                    if (info != null && !TextUtils.isEmpty(info.mStatus) && ( Integer.parseInt(info.mStatus)==1)) {
                        // 在主线程中弹出更新对话框
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // context may be a non-activity context, so NEW_TASK is required.
                                // REORDER_TO_FRONT brings an existing instance forward instead of
                                // stacking a second one. setFlags replaces any earlier flags, so
                                // it must come before addFlags.
                                Intent dialogIntent = new Intent(context, UpdateTranslucentActivity.class);
                                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // This key matches UpdateTranslucentActivity.INTENT_EXTRA.
                                dialogIntent.putExtra("client_update_info", info);
                                context.startActivity(dialogIntent);
                            }
                        });

                    }

                }
            };
            clientUpdater.checkUpdate(callback);
        }
        updateChecked = true;
    }

    public void startDownload(ClientUpdateInfo info) {
        // UpdateService follows this download through the progress and status broadcasts it
        // registers for.
        clientUpdater.startDownload(info, null, true);
    }

    /**
     * synchronized so that the check of launched and its setting happen as one step between
     * onStartCommand and the receiver. It returns false when an installer was already launched,
     * when download is null, or when the file is missing. A second FINISH path after a successful
     * launch returns false.
     */
    public synchronized boolean launchInstaller(Download download) {
        if (launched || download == null) {
            LogUtil.logError("UpdateManager", "launched");
            return false;
        }
        String path = download.getDownloadFileName();
        File file = new File(path);
        // launched is set only when the file exists, so a missing file leaves a later retry
        // possible; UpdateService reacts to false by downloading again.
        if (file.exists()) {
            setLaunched(true);
            clientUpdater.launchSystemInstalller(path, download);
            return true;
        } else {
            return false;
        }
    }

    public void setUpdateChecked(boolean isUpdateChecked) {
        this.updateChecked = isUpdateChecked;
    }

    public void pauseDownload(long downloadId) {
        clientUpdater.pauseDownload(downloadId);
    }


    public void resumeDownload(long downloadId) {
        clientUpdater.resumeDownload(downloadId);
    }


    public void cancelDownload(long downloadId) {
        clientUpdater.cancelDownload(downloadId);
    }


    /**
     * The flag is static, so it is shared across callers and lasts until the process dies or this
     * is called with false.
     */
    public static void setLaunched(boolean hasLaunched) {
        launched = hasLaunched;
    }
}
