/*
 * Handles the result of the location permission request (request code 100): grants are re-verified
 * and forwarded to the caller's Listener, while denials notify the Listener and open the library's
 * settings dialog explaining why location is needed. Other request codes are ignored.
 */
package com.baidu.duer.libcore.module.permission;

import android.content.Context;

import com.baidu.duer.libcore.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

final class LocationPermissionListener implements PermissionListener {

    Context context;
    PermissionHelper.Listener listener;
    
    // 100 is the request code of the location permission request
    @Override
    public void onSucceed(int requestCode, List<String> grantedPermissions) {
        if (requestCode == 100) {
            // Checks coarse and fine location together, so onGranted is reached only when the
            // re-check over both passes.
            if (PermissionHelper.hasLocationPermission(context)) {
                listener.onGranted();
            } else {
                listener.onDenied();
                // On this path the dialog also gets a failure title.
                AndPermission.defaultSettingDialog(context).setPositiveButton(R.string.permission_setting)
                        .setNegativeButton(R.string.permission_cancel, null)
                        .setTitle(R.string.permission_title_permission_failed)
                        .setMessage(R.string.request_location_permission)
                        .show();
            }
        }
    }

    @Override
    public void onFailed(int requestCode, List<String> deniedPermissions) {
        if (requestCode == 100) {
            listener.onDenied();
            AndPermission.defaultSettingDialog(context).setPositiveButton(R.string.permission_setting)
                    .setNegativeButton(R.string.permission_cancel, null)
                    .setMessage(R.string.request_location_permission)
                    .show();
        }
    }
}
