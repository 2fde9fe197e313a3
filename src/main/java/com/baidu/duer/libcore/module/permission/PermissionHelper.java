/*
 * Static checks of runtime permission state through AndPermission, plus the callback interface the
 * request listeners report to.
 */
package com.baidu.duer.libcore.module.permission;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class PermissionHelper {

    public static boolean hasLocationPermission(Context cxt) {
        List<String> permissions = new ArrayList<>();
        // Coarse and fine location are passed together in one check.
        permissions.add("android.permission.ACCESS_COARSE_LOCATION");
        permissions.add("android.permission.ACCESS_FINE_LOCATION");
        return AndPermission.hasPermission(cxt, permissions);
    }

    public static boolean hasCameraPermission(Context cxt) {
        List<String> permissions = new ArrayList<>();
        permissions.add("android.permission.CAMERA");
        // The camera check also includes read access to external storage.
        permissions.add("android.permission.READ_EXTERNAL_STORAGE");
        return AndPermission.hasPermission(cxt, permissions);
    }

    public static boolean hasPermission(Context cxt, String... permissions) {
        return AndPermission.hasPermission(cxt, permissions);
    }

    /**
     * The listeners in this package call exactly one of these per matching result.
     */
    public interface Listener {
        void onGranted();

        void onDenied();
    }

}
