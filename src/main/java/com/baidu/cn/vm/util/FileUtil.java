/*
 * Manages the update APK in UpDateConfig.downloadDir. writeApkFile copies a download stream into a
 * temporary file, reports progress to a Handler, and renames the file to the APK name when the
 * stream ends. isApkReady treats an existing APK as ready only if its version is at least the
 * wanted one, and deletes it otherwise. The static cancelled flag, set by the download service
 * when it is destroyed, stops the copy loop and makes writeApkFile return false.
 */
package com.baidu.cn.vm.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.cn.vm.service.UpDateConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 *  说明：存储文件
 */
public class FileUtil {

    public static boolean cancelled = false;

    /**
     * 判断安装文件是否下载完成
     */
    public boolean isApkReady(final Context context, final String version) {
        boolean ready = false;
        File apkFile = new File(UpDateConfig.downloadDir, UpDateConfig.apkName);
        if (apkFile.exists()) {
            // An APK older than the wanted version is deleted and reported as not ready, while an
            // equal or newer one counts as ready.
            if (compareVersions(CommonUtil.getApkVersionName(context, apkFile.getAbsolutePath()), version) < 0) {
                this.deleteApk();
            } else {
                ready = true;
            }
        }
        return ready;
    }

    /**
     * Compares dot-separated versions part by part, padding the shorter one with "0". Numeric
     * parts compare as longs and other parts as strings, so "1.10" against "1.9" compares 10 with
     * 9 and is positive, and "1.0" against "1" is 0.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0";
            String q = i < y.length ? y[i] : "0";
            int c;
            try {
                c = Long.valueOf(p).compareTo(Long.valueOf(q));
            } catch (NumberFormatException e) {
                c = p.compareTo(q);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    public static boolean writeApkFile(final InputStream inStream, final Handler handler) throws IOException {
        boolean written = false;
        File dir = new File(UpDateConfig.downloadDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // When apkName contains ".apk", the bytes go to a ".temp" name first, so isApkReady only
        // finds the file after the final rename.
        String tempName = UpDateConfig.apkName.replace(".apk", ".temp");
        File tempFile = new File(dir, tempName);
        FileOutputStream outStream = new FileOutputStream(tempFile);
        try {
        byte[] buffer = new byte[1024];
        int total = 0;


        while (true) {
            int read = inStream.read(buffer);
            // At end of stream read returns -1, so the last total sent is one below the byte
            // count: for 2048 bytes the messages carry 1024, 2048 and then 2047.
            total += read;
            Message message = handler.obtainMessage(0);
            message.obj = Integer.valueOf(total);
            handler.sendMessage(message);
            // Reaching the end renames the temp file to the APK name and then sends message 1
            // after the final progress message 0.
            if (read <= 0) {
                tempFile.renameTo(new File(dir, tempName.replace(".temp", ".apk")));
                handler.sendEmptyMessage(1);
                break;
            }

            outStream.write(buffer, 0, read);
            // Cancellation is checked only after a chunk is written. The loop then exits without
            // renaming, so only the ".temp" file remains.
            if (cancelled) {
                break;
            }
        }


        } finally {
            // The nested finally still closes the input stream if closing the output stream
            // throws.
            try {
                outStream.close();
            } finally {
                inStream.close();
            }
        }
        if (!cancelled) {
            written = true;
        }

        return written;


    }

    /**
     * Deletes only the finished APK name, not the ".temp" file, and swallows any failure.
     */
    public void deleteApk() {
        try {
            File apkFile = new File(UpDateConfig.downloadDir, UpDateConfig.apkName);
            if (apkFile.exists()) {
                apkFile.delete();
            }
        } catch (Exception e) {
            ;
        }

    }
}
