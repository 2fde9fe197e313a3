/*
 * Runs one runtime permission request for an Activity on behalf of a PermissionInterface.
 * requestPermissions asks only for the permissions still denied, or reports success at once. The
 * Activity must pass its onRequestPermissionsResult arguments to requestPermissionsResult, which
 * matches the request code and reports success or failure.
 */
package com.baidu.speech.spil.sdk.comm.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

public class PermissionHelper {

    private Activity mActivity;

    private PermissionInterface mPermissionInterface;

    public PermissionHelper(@NonNull Activity activity, @NonNull PermissionInterface permissionInterface) {
        this.mActivity = activity;
        this.mPermissionInterface = permissionInterface;
    }

    public void requestPermissions() {
        String[] deniedPermissions = PermissionUtil.getDeniedPermissions(mActivity, mPermissionInterface.getPermissions());
        // getDeniedPermissions returns null below API 23 or when nothing is denied, so both cases
        // go straight to success.
        if (deniedPermissions != null && deniedPermissions.length > 0){
            PermissionUtil.requestPermissions(mActivity, deniedPermissions, mPermissionInterface.getPermissionsRequestCode());
        } else {
            mPermissionInterface.requestPermissionsSuccess();
        }
    }

    public boolean requestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                            @NonNull int[] grantResults) {
        if (requestCode == mPermissionInterface.getPermissionsRequestCode()){
            // Only PERMISSION_DENIED counts as failure; an empty grantResults leaves granted true.
            boolean granted = true;

            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    granted = false;
                    break;
                }
            }
            if (granted){
                mPermissionInterface.requestPermissionsSuccess();
            } else {
                mPermissionInterface.requestPermissionsFail();
            }
            // true tells the caller this result was handled; false means it belongs to another
            // request code.
            return true;
        } else {
            return false;
        }
    }
}
