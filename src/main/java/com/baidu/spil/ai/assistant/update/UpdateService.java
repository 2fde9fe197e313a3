/*
 * Runs the package download in the background and mirrors it in a custom notification.
 * onStartCommand takes the ClientUpdateInfo sent by UpdateDialog and either launches the installer
 * for an already finished download or starts one through UpdateManager; it then registers the
 * receiver and builds the notification. The receiver stores progress, downloadState, downloadId
 * and the finished Download in fields, redraws the RemoteViews on each library broadcast, and
 * turns notification taps into pause, resume or install and a swipe-away into cancel. The receiver
 * writes to remoteViews and notification without null checks; showNotification creates both right
 * after registration, in the same call.
 */
package com.baidu.spil.ai.assistant.update;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.clientupdate.appinfo.ClientUpdateInfo;
import com.baidu.clientupdate.download.Download;
import com.baidu.clientupdate.download.DownloadState;
import com.baidu.spil.ai.assistant.MyLifecycleHandler;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ThreadManagerUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;

/**
 * 下载后台 service，自定义notification
 */
public class UpdateService extends Service {
    /**
     * Last percentage from a PROGRESS_CHANGE broadcast; the status texts reuse it, so they show
     * the last known value.
     */
    private int progress = 0;
    private Notification notification;
    private NotificationManager notificationManager;
    private RemoteViews remoteViews;
    /**
     * Stays -1 until a broadcast reports an id; startDownload resumes only once an id is known.
     */
    private long downloadId = -1;
    /**
     * onStartCommand tries the installer only when this is FINISH; notification taps choose their
     * action from it.
     */
    private DownloadState downloadState = DownloadState.UNKNOWN;
    /**
     * Set only when a FINISH status arrives; onStartCommand and the notification tap install from
     * it.
     */
    private Download download;
    /**
     * Set when the notification is swiped away during an active download. While it is true the
     * receiver ignores every broadcast, and the next startDownload clears it.
     */
    private volatile boolean cancelled = false;

    private BroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered, which throws IllegalArgumentException.
     */
    private boolean receiverRegistered = false;

    /**
     * True from a started download until FINISH, FAILED or cancellation. While it is true,
     * startDownload only resumes a paused download instead of starting a new one.
     */
    private volatile boolean downloading = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.logDebug("UpdateService", "onStartCommand");

        // Every path returns super's result; a missing intent or a missing info extra does nothing
        // else.
        if (intent == null) {
            LogUtil.logError("UpdateService", "intent is null");
            return super.onStartCommand(intent, flags, startId);
        } else {
            ClientUpdateInfo clientUpdateInfo = (ClientUpdateInfo) intent.getSerializableExtra("client_info");
            if (clientUpdateInfo == null) {
                return super.onStartCommand(intent, flags, startId);
            }

            // A finished download is installed rather than fetched again. If launchInstaller
            // returns false, because an installer was already launched or the file is gone,
            // downloading is reset so startDownload starts a fresh download instead of a resume.
            if (downloadState != null && downloadState == DownloadState.FINISH) {
                if (download != null) {
                    boolean success =
                            UpdateManager.getInstance().launchInstaller(download);
                    if (!success) {
                        // 安装包无法启动时重新下载
                        downloading = false;
                        startDownload(clientUpdateInfo);
                        registerProgressReceiver();
                        showNotification();
                        return super.onStartCommand(intent, flags, startId);
                    }
                } else {
                    // A FINISH state without a stored Download starts nothing.
                    LogUtil.logError("UpdateService", "download is null");
                }
            } else {
                // Every other state, including a download already running, goes through
                // startDownload, which does nothing for a running download and resumes a paused
                // one.
                startDownload(clientUpdateInfo);
                registerProgressReceiver();
                // Each call builds a new RemoteViews, so the bar shows the layout defaults until
                // the next progress broadcast.
                showNotification();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogUtil.logDebug("UpdateService", "onDestroy");
        if (receiverRegistered) {
            unregisterReceiver(notificationReceiver);
            receiverRegistered = false;
        }
    }

    /**
     * Receives the library's download broadcasts and the notification's own tap and delete
     * broadcasts. It runs on the main thread and shares the service's fields.
     */
    public class NotificationBroadcastReceiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            // After a user cancel, late broadcasts are dropped so the dismissed notification is
            // not posted again.
            if (cancelled) {
                return;
            }
            if ("com.baidu.clientupdate.download.PROGRESS_CHANGE".equals(intent.getAction())) {

                // Progress defaults to 0 when the extra is absent.
                progress = intent.getIntExtra("progress", 0);

                Download download = (Download) intent.getSerializableExtra("download");
                LogUtil.logDebug("UpdateService", "progress :" + progress);
                downloadState = download.getState();
                downloadId = download.getId();
                if (download.mSourceKey.contains(getApplicationContext().getPackageName())) {
                    // The bar's maximum is 100, so progress is a percentage; for example, 42 fills
                    // 42 of 100 and the text reads 42%.
                    remoteViews.setProgressBar(R.id.progress_bar, 100, progress, false);
                    remoteViews.setTextViewText(R.id.tv_download_state, "正在下载 " + progress + "%");
                    // Id 0 is the id showNotification used, so this updates that notification in
                    // place instead of posting a new one.
                    notificationManager.notify(0, notification);
                } else if (download.mSourceKey.contains("")) {

                    remoteViews.setProgressBar(R.id.progress_bar, 100, progress, false);
                    remoteViews.setTextViewText(R.id.tv_download_state, "正在下载 " + progress + "%");
                    notificationManager.notify(0, notification);
                }


            } else if ("com.baidu.clientupdate.download.STATUS_CHANGE".equals(intent.getAction())) {

                Download download = (Download) intent.getSerializableExtra("download");
                // State and id are recorded on every status change so that later taps and
                // onStartCommand act on the latest values.
                downloadState = download.getState();
                LogUtil.logDebug("UpdateService", "download: " + download.toString());
                downloadId = download.getId();
                if (DownloadState.FINISH == download.getState()) {
                    // The finished Download is kept so a notification tap or the next
                    // onStartCommand can launch the installer for it.
                    UpdateService.this.download = download;
                    downloading = false;
                    LogUtil.logDebug("UpdateService", "DownloadState.FINISH");
                    LogUtil.logDebug("UpdateService", "path = " + download.mSavedPath + "/" + download.mFileName);
                    remoteViews.setProgressBar(R.id.progress_bar, 100, 100, false);
                    remoteViews.setTextViewText(R.id.tv_download_state, "下载成功");
                    notificationManager.notify(0, notification);
                    // Installation starts automatically only while the app is visible. Otherwise
                    // the user installs by tapping the notification, which is handled in the
                    // FINISH branch of the tap handler.
                    if (MyLifecycleHandler.getInstance().isVisible()) {
                        // 如果应用在前台，直接启动安装。
                        LogUtil.logDebug("UpdateService", "isApplicationVisible");
                        if (download.mSourceKey.contains(getApplicationContext().getPackageName())) {
                            UpdateManager.getInstance().launchInstaller(download);
                        } else if (download.mSourceKey.contains("")) {

                            UpdateManager.getInstance().launchInstaller(download);
                        }
                    }
                } else if (DownloadState.DOWNLOADING == download.getState()) {
                    LogUtil.logDebug("UpdateService", "DownloadState.DOWNLOADING");
                    if (download.mSourceKey.contains(getApplicationContext().getPackageName())) {
                        // A DOWNLOADING status carries no percentage, so the last stored progress
                        // is shown.
                        remoteViews.setTextViewText(R.id.tv_download_state, "正在下载 " + progress + "%");
                        notificationManager.notify(0, notification);
                    } else if (download.mSourceKey.contains("")) {

                        remoteViews.setTextViewText(R.id.tv_download_state, "正在下载 " + progress + "%");
                        notificationManager.notify(0, notification);
                    }
                } else if (DownloadState.PAUSE == download.getState()) {
                    LogUtil.logDebug("UpdateService", "DownloadState.PAUSE");
                    if (download.mSourceKey.contains(getApplicationContext().getPackageName())) {
                        // The paused text keeps the last percentage; a tap on the notification
                        // resumes.
                        remoteViews.setTextViewText(R.id.tv_download_state, "已暂停下载 " + progress + "%");
                        notificationManager.notify(0, notification);
                    } else if (download.mSourceKey.contains("")) {

                        remoteViews.setTextViewText(R.id.tv_download_state, "已暂停下载 " + progress + "%");
                        notificationManager.notify(0, notification);
                    }
                } else if (DownloadState.CANCEL == download.getState()) {
                    LogUtil.logDebug("UpdateService", "cancel download: " + download.toString());
                    // A CANCEL status only shows a toast; the notification is left as it is.
                    Toast.makeText(getApplicationContext(), download.mFileName + ": 已删除", Toast.LENGTH_LONG).show();
                } else if (DownloadState.FAILED == download.getState()) {
                    LogUtil.logDebug("UpdateService", "download failed ");
                    remoteViews.setTextViewText(R.id.tv_download_state, "下载失败");
                    remoteViews.setProgressBar(R.id.progress_bar, 0, progress, false);
                    notificationManager.notify(0, notification);

                    // 下次点击会直接重新下载
                    downloading = false;
                }

            } else if ("com.baidu.clientupdate.download.STATUS_MERGE".equals(intent.getAction())) {

                LogUtil.logDebug("UpdateService", "STATUS_MERGE>>>  ");
                // 合并
                Download download = (Download) intent.getSerializableExtra("download");
                // A merge broadcast only records the state and changes nothing on screen.
                downloadState = download.getState();
                LogUtil.logDebug("UpdateService", "download: " + download.toString());
                LogUtil.logDebug("UpdateService", "DownloadState >>>  " + download.getState());

            } else if ("com.baidu.clientupdate.RSA.STATUS_FAIL".equals(intent.getAction())) {
                // 校验失败
                ToastUtil.showToast(UpdateService.this, "安装包存在被劫持风险，已删除");
                // Verification failure shows a failed state with an empty bar. setLaunched(false)
                // lets a later launchInstaller call go through again.
                remoteViews.setTextViewText(R.id.tv_download_state, "下载失败");
                remoteViews.setProgressBar(R.id.progress_bar, 100, 0, false);
                notificationManager.notify(0, notification);
                UpdateManager.setLaunched(false);
            } else if ("com.baidu.spil.assistant.notification_clicked".equals(intent.getAction())) {
                LogUtil.logDebug("UpdateService", "CLICK_ACTION");
                // A tap toggles by state: a running download is paused, a paused one is resumed,
                // and a finished one is installed. WAITING, FAILED and UNKNOWN do nothing. Pause
                // and resume run on the fixed pool, off the main thread that onReceive runs on.
                if (downloadState == DownloadState.DOWNLOADING) {
                    LogUtil.logDebug("UpdateService", "DOWNLOADING");
                    ThreadManagerUtil.getFixedPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            UpdateManager.getInstance().pauseDownload(downloadId);
                        }
                    });

                } else if (downloadState == DownloadState.PAUSE) {
                    LogUtil.logDebug("UpdateService", "PAUSE");
                    ThreadManagerUtil.getFixedPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            UpdateManager.getInstance().resumeDownload(downloadId);
                        }
                    });

                } else if (downloadState == DownloadState.FINISH) {
                    // 如果应用在前台，会自动启动安装。直接安装。
                    LogUtil.logDebug("UpdateService", "FINISH");
                    // The notification is removed even when launchInstaller returns false.
                    UpdateManager.getInstance().launchInstaller(download);
                    notificationManager.cancel(0);
                }
            } else if ("com.baidu.spil.assistant.notification_cancelled".equals(intent.getAction())) {
                LogUtil.logDebug("UpdateService", "NOTIFICATION_DELETED_ACTION");

                // Swiping away cancels only a running, waiting or paused download; a finished or
                // failed one is left alone.
                if (downloadState == DownloadState.DOWNLOADING
                        || downloadState == DownloadState.WAITING || downloadState == DownloadState.PAUSE) {
                    cancelled = true;
                    downloading = false;
                    UpdateManager.getInstance().cancelDownload(downloadId);

                }
            }
        }
    }

    /**
     * Registers the receiver once per service instance. Broadcasts are delivered only from senders
     * holding the app's broadcast permission.
     */
    private void registerProgressReceiver() {
        if (receiverRegistered) {
            return;
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.baidu.clientupdate.download.PROGRESS_CHANGE"); // 用户进度变化广播
        filter.addAction("com.baidu.clientupdate.download.STATUS_CHANGE"); // 下载状态（开始、暂停、出错）改变广播
        filter.addAction("com.baidu.clientupdate.download.STATUS_MERGE"); // 下载合并广播
        filter.addAction("com.baidu.clientupdate.RSA.STATUS_FAIL"); // 下载rsa校验失败广播
        filter.addAction("com.baidu.spil.assistant.notification_cancelled"); // 关闭通知栏
        filter.addAction("com.baidu.spil.assistant.notification_clicked"); // 点击通知栏
        registerReceiver(notificationReceiver, filter, "com.baidu.spil.ai.assistant.permission.APP_BROADCAST", null);
        receiverRegistered = true;

    }

    /**
     * Builds the notification with id 0 that the receiver keeps updating. On Android O and later,
     * a low-importance channel without vibration is created first; older builds rely on
     * PRIORITY_LOW.
     */
    private void showNotification() {

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        remoteViews = new RemoteViews(getPackageName(), R.layout.update_notification);
        // The builder's channel id must match the channel created below, or the notification is
        // not shown on Android O and later.
        String channelId = "1";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setContent(remoteViews)
                .setSmallIcon(R.mipmap.ic_launcher);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "channel_name";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
            channel.enableVibration(false); // 静音
            channel.setVibrationPattern(new long[]{0}); // 静音
            notificationManager.createNotificationChannel(channel);
        }
        builder.setWhen(System.currentTimeMillis());

        // Both PendingIntents use request code 0, but their actions differ, so they stay distinct.
        // FLAG_UPDATE_CURRENT reuses an existing one with the same action.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent("com.baidu.spil.assistant.notification_clicked"), PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntentDelete = PendingIntent.getBroadcast(this, 0, new Intent("com.baidu.spil.assistant.notification_cancelled"), PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        // 删除通知
        builder.setDeleteIntent(pendingIntentDelete);
        // 优先级
        builder.setPriority(Notification.PRIORITY_LOW);
        notification = builder.build();
        // Posting again with id 0 replaces any earlier notification from this service.
        notificationManager.notify(0, notification);
    }

    /**
     * synchronized because onStartCommand may call it again while a download is running. Without
     * network it only shows a toast. For example, a second dialog tap while paused resumes with
     * the known id; a tap while downloading does nothing.
     */
    private synchronized void startDownload(ClientUpdateInfo info) {
        if (!NetworkUtils.isNetworkAvailable()) {
            ToastUtil.showNetworkUnavailableToast();
            return;
        }
        if (!downloading) {
            // Clearing cancelled lets the receiver handle broadcasts for the new download.
            cancelled = false;
            downloading = true;
            UpdateManager.getInstance().startDownload(info);
        } else {
            if (downloadState == DownloadState.PAUSE) {
                if (downloadId != -1) {
                    UpdateManager.getInstance().resumeDownload(downloadId);
                }
            }
        }
    }
}
