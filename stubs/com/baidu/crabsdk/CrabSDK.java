// Stand-in for the Baidu Crab crash-reporting SDK (not served by any registry): it uploads
// nothing. It keeps the settings, hands uncaught exceptions to the crash listener and then to the
// handler that was there before, and reports a crash that repeats past the set limit.
package com.baidu.crabsdk;

import android.content.Context;

import java.util.HashMap;

/**
 * Only the two listeners and the same-crash limit have any effect in this stub; the key, debug,
 * log, channel, screenshot, block-catch, record-limit, upload-limit and custom key-value settings
 * are stored and never read, whereas the Crab SDK applies them when it collects and reports
 * crashes.
 */
public class CrabSDK {

    private static String appKey;
    private static boolean debugMode;
    private static boolean enableLog;
    private static String channel;
    private static boolean collectScreenshot;
    private static int sameCrashExceedLimit = -1;
    private static int blockCatchLevel;
    private static int blockThreshold;
    private static int behaviorRecordLimit;
    private static int urlRecordLimit;
    private static int uploadLimitOfSameCrashInOneday = -1;
    private static int uploadLimitOfCrashInOneday = -1;
    private static int uploadLimitOfAnrInOneday = -1;
    private static boolean nativeCrashHandler;
    private static HashMap<String, String> usersCustomKV = new HashMap<String, String>();
    private static OnCrashExceedListener crashExceedListener;
    private static OnAnrCrashListener anrCrashListener;
    private static String lastCrash;
    private static int sameCrashCount;

    public static synchronized void init(Context context, String key) {
        appKey = key;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                onCrash(t, e);
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    private static synchronized void onCrash(Thread t, Throwable e) {
        if (anrCrashListener != null) {
            anrCrashListener.onCrashStarted(t, e);
        }
        String crash = String.valueOf(e);
        sameCrashCount = crash.equals(lastCrash) ? sameCrashCount + 1 : 1;
        lastCrash = crash;
        if (sameCrashExceedLimit > 0 && sameCrashCount >= sameCrashExceedLimit && crashExceedListener != null) {
            crashExceedListener.onCrashExceedCallback();
        }
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setConstantSameCrashExceedLimit(int limit) {
        sameCrashExceedLimit = limit;
    }

    public static void setOnCrashExceedListener(OnCrashExceedListener listener) {
        crashExceedListener = listener;
    }

    public static void setOnAnrCrashListener(OnAnrCrashListener listener) {
        anrCrashListener = listener;
    }

    public static void enableBlockCatch(int level) {
        blockCatchLevel = level;
    }

    public static void setBlockThreshold(int millis) {
        blockThreshold = millis;
    }

    public static void setBehaviorRecordLimit(int limit) {
        behaviorRecordLimit = limit;
    }

    public static void setUrlRecordLimit(int limit) {
        urlRecordLimit = limit;
    }

    public static void setUploadLimitOfSameCrashInOneday(int limit) {
        uploadLimitOfSameCrashInOneday = limit;
    }

    public static void setUploadLimitOfCrashInOneday(int limit) {
        uploadLimitOfCrashInOneday = limit;
    }

    public static void setUploadLimitOfAnrInOneday(int limit) {
        uploadLimitOfAnrInOneday = limit;
    }

    public static void setChannel(String value) {
        channel = value;
    }

    public static void setCollectScreenshot(boolean collect) {
        collectScreenshot = collect;
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void setUsersCustomKV(HashMap<String, String> kv) {
        usersCustomKV = kv;
    }

    /**
     * Native crashes need the SDK's native library; the stand-in only notes the request.
     */
    public static void openNativeCrashHandlerWithSysCatched() {
        nativeCrashHandler = true;
    }
}
