/*
 * Callback contract for PermissionHelper: which permissions and request code to use, then the
 * outcome.
 */
package com.baidu.speech.spil.sdk.comm.utils;

public interface PermissionInterface {

    String[] getPermissions();

    int getPermissionsRequestCode();

    void requestPermissionsSuccess();

    void requestPermissionsFail();
}
