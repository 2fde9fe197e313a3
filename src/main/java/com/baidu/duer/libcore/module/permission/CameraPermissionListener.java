/*
 * Handles the result of the camera permission request (request code 101): it forwards grant or
 * denial to the caller's Listener and, on any denial, shows the library's dialog pointing the user
 * to system settings. Results for other request codes are ignored.
 */
package com.baidu.duer.libcore.module.permission;

import android.content.Context;

import com.baidu.duer.libcore.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

final class CameraPermissionListener implements PermissionListener {
    Context context;
    PermissionHelper.Listener listener;

    // 101 is the request code of the camera permission request
    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        if (requestCode == 101) {
            // Re-checks both camera and external-storage read access instead of trusting the
            // granted list; a failed re-check takes the denial branch.
            if (PermissionHelper.hasCameraPermission(context)) {
                listener.onGranted();
            } else {
                listener.onDenied();
                AndPermission.defaultSettingDialog(context).setPositiveButton(R.string.permission_setting)
                        .setNegativeButton(R.string.permission_cancel, null)
                        .setMessage(R.string.request_camera_permission)
                        .show();
            }
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        if (requestCode == 101) {
            listener.onDenied();
            AndPermission.defaultSettingDialog(context).setPositiveButton(R.string.permission_setting)
                    .setNegativeButton(R.string.permission_cancel, null)
                    .setMessage(R.string.request_camera_permission)
                    .show();
        }
    }
}
