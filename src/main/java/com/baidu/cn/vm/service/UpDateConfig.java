package com.baidu.cn.vm.service;

import android.os.Environment;

/**
 * Where the update apk is downloaded to.
 */
public class UpDateConfig {
    public static String downloadDir = Environment.getExternalStorageDirectory().getPath() + "/download";

    public static String apkName = "update.apk";
}
