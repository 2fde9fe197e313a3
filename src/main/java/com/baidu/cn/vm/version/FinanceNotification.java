/*
 * Shows update download progress in a status-bar notification whose layout is found by name
 * through CPResourceUtil. As a ProgressObserver, each onProgress goes to showProgress. The first
 * call builds the notification, fetches the NotificationManager and sets the icon view. Every call
 * then updates the percent text and the progress bar and posts the notification under the fixed
 * notificationId. A progress of 100 or -1 posts the notification and then cancels it.
 */
package com.baidu.cn.vm.version;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.RemoteViews;

import com.baidu.cn.vm.util.CPResourceUtil;

/**
 *  说明：下载更新notification
 *
 */
public class FinanceNotification implements NotificationBuilder, ProgressObserver {

    final int notificationId = 10001;
    private Notification notification;
    private NotificationManager notificationManager;
    private Context context;
    int icon;

    public FinanceNotification(final Context context, final int icon) {
        this.context = context;
        this.icon = icon;
    }

    public Notification createNotification(final Context paramContext) {
        Notification notification = new Notification();
        notification.icon = icon;
        notification.flags = (0x10 | notification.flags);
        int layoutId = CPResourceUtil.getLayoutId(paramContext, "notification_layout");
        notification.contentView = new RemoteViews(paramContext.getPackageName(), layoutId);
        return notification;

    }

    public void showProgress(final int progress) {
        try {
            // Setup happens once, so later calls only change the text and the progress bar of the
            // same notification object.
            if (notification == null) {
                notification = createNotification(context);
                notificationManager = (NotificationManager)context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                int id = CPResourceUtil.getId(context, "imageView");
                notification.contentView.setImageViewResource(id, icon);
            }
            int rateId = CPResourceUtil.getId(context, "rate");
            // The text reads "已下载" plus the percent, for example "已下载45%" when progress is 45.
            notification.contentView.setTextViewText(rateId, "已下载" + progress + "%");
            int progressId = CPResourceUtil.getId(context, "progress");
            notification.contentView.setProgressBar(progressId, 100, progress, false);
            notificationManager.notify(notificationId, notification);
            // At 100 or -1 the notification is removed right after notify, so that last state is
            // not left on screen.
            if (progress == 100) {
                notificationManager.cancel(notificationId);
            } else if (progress == -1) {
                notificationManager.cancel(notificationId);
            }
        } catch (Exception e) {
            ;
        }

    }

    @Override
    public void onProgress(final int downloadPercent) {
        showProgress(downloadPercent);

    }
}
