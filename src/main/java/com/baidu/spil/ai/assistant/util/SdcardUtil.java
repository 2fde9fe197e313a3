/*
 * Measures free space in the app's internal files directory with StatFs and reports whether at
 * least 10 MB remains; isAvailable is the same check under another name.
 */
package com.baidu.spil.ai.assistant.util;

import android.os.StatFs;

import com.baidu.spil.ai.assistant.ASApplication;

import java.io.File;

public class SdcardUtil {

    public static boolean hasEnoughSpace() {
        long freeSpace = getInternalFreeSpace();
        // 10 * 1024 * 1024 is 10,485,760 bytes; an error while measuring yields 0, so the check
        // then fails.
        return freeSpace >= 10 * 1024 * 1024;
    }

    /**
     * The app's storage is usable: it has enough free space.
     */
    public static boolean isAvailable() {
        return hasEnoughSpace();
    }

    public static long getInternalFreeSpace() {
        long freeSpace = 0;
        try {
            String internelDir = ASApplication.getContext().getFilesDir().getAbsolutePath();
            File file = new File(internelDir);
            // The directory is created first because StatFs needs an existing path.
            if (!file.exists()) {
                file.mkdirs();
            }
            freeSpace = getFreeSpace(internelDir);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.logError("SdcardUtil", e.getMessage());
        }
        return freeSpace;
    }

    public static long getFreeSpace(String dir) {
        LogUtil.logDebug("SdcardUtil", "dir = " + dir);
        StatFs stat = new StatFs(dir);
        long blockSize = stat.getBlockSizeLong();
        // Blocks available to the app times block size; for example, 2,560 blocks of 4,096 bytes
        // is exactly 10 MB.
        long freeSpace = stat.getAvailableBlocksLong() * blockSize;
        LogUtil.logDebug("SdcardUtil", "getFreeSpace = " + freeSpace);
        return freeSpace;

    }
}
