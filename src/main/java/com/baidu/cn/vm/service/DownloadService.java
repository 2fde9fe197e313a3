/*
 * Runs the update download as an Android service. onStartCommand reads the "URL" extra and, if no
 * download is running, hands it to a DownloadUtil along with the shared progress listener. The
 * listener turns progress, completion and error into broadcasts on a single action, with STATE 0,
 * 1 or 2, and stops the service after completion or error. mDownloading blocks a second start
 * while a download runs, and onDestroy clears it and raises the shared FileUtil.cancelled flag.
 */
package com.baidu.cn.vm.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.baidu.cn.vm.util.FileUtil;

/**
 *  说明：版本更新下载服务
 */
public class DownloadService extends Service {

    private DownloadUtil downloadUtil = null;
    private boolean mDownloading = false;

    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {

        super.onCreate();
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // A start that arrives while a download runs, or that carries a null intent, is ignored
        // and leaves the current download alone.
        if (!mDownloading && intent != null && progressListener != null) {
            mDownloading = true;
            String url = intent.getStringExtra("URL");
            if (!TextUtils.isEmpty(url)) {
                downloadUtil = new DownloadUtil(progressListener, url);
                downloadUtil.start();
            } else {
                // A missing or empty URL goes straight to onError, which broadcasts STATE 2,
                // clears mDownloading and stops the service.
                progressListener.onError();
            }

        }
        // Asks the system to restart the service with the last delivered intent if it is killed
        // before it stops itself.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is static and shared with FileUtil.writeApkFile, whose copy loop stops after
        // its next written chunk once this is set.
        FileUtil.cancelled = true;
        mDownloading = false;
    }

    ProgressInterface progressListener = new ProgressInterface() {
        @Override
        public void onComplete() {
            Intent mIntent = new Intent("sina.com.cn.vm.service.progress");
            mIntent.putExtra("STATE", 1);
            mIntent.putExtra("PROGRESS", 100);
            sendBroadcast(mIntent);
            mDownloading = false;
            DownloadService.this.stopSelf();
        }

        @Override
        public void onProgress(final int percent) {
            Intent mIntent = new Intent("sina.com.cn.vm.service.progress");
            mIntent.putExtra("STATE", 0);
            mIntent.putExtra("PROGRESS", percent);
            sendBroadcast(mIntent);
        }

        @Override
        public void onError() {
            Intent mIntent = new Intent("sina.com.cn.vm.service.progress");
            mIntent.putExtra("STATE", 2);
            sendBroadcast(mIntent);
            mDownloading = false;
            DownloadService.this.stopSelf();
        }
    };
}
