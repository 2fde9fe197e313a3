/*
 * Filters log messages and writes them through android.util.Log. Every public method hands its
 * priority, tag and text to printLog, which drops messages below logLevel. Otherwise printLog
 * appends the caller's file, method and line to the tag, found at a fixed stack depth.
 */
package com.baidu.spil.ai.assistant.util;

import android.util.Log;

/**
 * 日志输出工具
 */
public class LogUtil {

    private final static String TAG = LogUtil.class.getSimpleName();
    /**
     * Read once when the class loads from the HTTP library's LogUtil.level, so later changes to
     * that field are not seen here.
     */
    private static int logLevel = com.baidu.spil.sdk.httplibrary.util.LogUtil.level;
    
    public static void logDebug(String tag, String log) {
        printLog(Log.DEBUG, tag, log);
    }
    
    public static void logDebugWithThrowable(String tag, String message, Throwable throwable) {
        printLog(Log.DEBUG, tag, message + "\n" + getStackTraceString(throwable));
    }

    public static void logError(String msg) {
        printLog(Log.ERROR, TAG, msg);
    }

    public static void logError(String tag, String msg) {
        printLog(Log.ERROR, tag, msg);
    }

    public static void logInfo(String tag, String msg) {
        printLog(Log.INFO, tag, msg);
    }
    
    public static void logWarn(String tag, String msg) {
        printLog(Log.WARN, tag, msg);
    }

    /*
     * Names other versions of this class used; callers across the app still call them. Each calls
     * printLog directly, so the caller's frame stays at the depth getCallerLocation expects.
     */
    public static void d(String tag, String msg) { printLog(Log.DEBUG, tag, msg); }

    public static void debug(String tag, String msg) { printLog(Log.DEBUG, tag, msg); }

    public static void print(String tag, String msg) { printLog(Log.DEBUG, tag, msg); }

    public static void log(String tag, String msg) { printLog(Log.DEBUG, tag, msg); }

    public static void log(String msg) { printLog(Log.DEBUG, TAG, msg); }

    public static void logMessage(String msg) { printLog(Log.DEBUG, TAG, msg); }

    public static void logDebug(String msg) { printLog(Log.DEBUG, TAG, msg); }

    public static void i(String tag, String msg) { printLog(Log.INFO, tag, msg); }

    public static void info(String tag, String msg) { printLog(Log.INFO, tag, msg); }

    public static void warn(String tag, String msg) { printLog(Log.WARN, tag, msg); }

    public static void e(String tag, String msg) { printLog(Log.ERROR, tag, msg); }

    public static void error(String tag, String msg) { printLog(Log.ERROR, tag, msg); }

    private static void printLog(int priority, String tag, String log) {
        // Priorities are android.util.Log constants (DEBUG 3, INFO 4, WARN 5, ERROR 6); with
        // logLevel 4, logDebug is dropped and logInfo is printed.
        if (priority >= logLevel) {
            // Tag and location are joined as, for example, "Main | MainActivity.java.onCreate:42".
            Log.println(priority, tag + " | " + getCallerLocation(), log);
        }       
    }

    private static String getCallerLocation() {
        // Index 5 sits one frame above the public logging method that called printLog; routing
        // through an extra helper would report that helper instead of the real caller.
        StackTraceElement caller = Thread.currentThread().getStackTrace()[5];
        return caller.getFileName() + "." + caller.getMethodName() + ":"
                + caller.getLineNumber();
    }

    public static String getStackTraceString(Throwable tr) {
        return Log.getStackTraceString(tr);
    }
}
