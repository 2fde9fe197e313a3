/*
 * Generic form of the camera and location listeners: the caller sets the request code, permission
 * set and message resource, and results matching that code are forwarded to the Listener, with a
 * settings dialog showing messageResId on denial.
 */
package com.baidu.duer.libcore.module.permission;

import android.content.Context;

import com.baidu.duer.libcore.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

final class CustomPermissionListener implements PermissionListener {
    Context context;
    PermissionHelper.Listener listener;
    int requestCode;
    String[] permissions;
    int messageResId;

    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        if (requestCode == this.requestCode) {
            // Re-checks the stored permission set through hasPermission rather than trusting
            // grantedPermissions; a failed check takes the denial branch and shows the settings
            // dialog.
            if (PermissionHelper.hasPermission(context, permissions)) {
                listener.onGranted();
            } else {
                listener.onDenied();
                AndPermission.defaultSettingDialog(context).setPositiveButton(R.string.permission_setting)
                        .setNegativeButton(R.string.permission_cancel, null)
                        .setMessage(messageResId)
                        .show();
            }
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        if (requestCode == this.requestCode) {
            listener.onDenied();
            AndPermission.defaultSettingDialog(context).setPositiveButton(R.string.permission_setting)
                    .setNegativeButton(R.string.permission_cancel, null)
                    .setMessage(messageResId)
                    .show();
        }
    }
}
