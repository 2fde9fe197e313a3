package com.baidu.cn.vm.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class CommonUtil {

    /**
     * Version name of the apk file at apkPath, or "" when it cannot be read.
     */
    public static String getApkVersionName(Context context, String apkPath) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null || info.versionName == null ? "" : info.versionName;
    }
}
