/*
 * Declares creating a Notification for a Context and showing an integer progress value on it.
 */
package com.baidu.cn.vm.version;

import android.app.Notification;
import android.content.Context;

public interface NotificationBuilder {
    Notification createNotification(Context context);

    void showProgress(int progress);
}
