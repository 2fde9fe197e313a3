package com.baidu.spil.sdk.httplibrary.util;

import android.util.Log;

public class LogUtil {

    /**
     * ASSERT is the highest Android level, so by default debug, warn and error calls print
     * nothing.
     */
    public static int level = Log.ASSERT;

    public static void debug(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void error(String tag, String msg) {
        println(Log.ERROR,tag,msg);
    }

    public static void warn(String tag, String msg) {
        println(Log.WARN,tag,msg);
    }

    public static void info(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void verbose(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    private static void println(int type, String tag, String msg) {
        if (type >= level) {
            Log.println(type, tag + " | " + getCallerInfo(), msg);
        }

    }

    /**
     * get caller info, where is calling.
     * @return a format string[fileName.methodName:lineNumber]
     */
    private static String getCallerInfo() {

        // Index 5 skips the stack frames of the logging calls and points at the caller
        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        // Index 5 assumes the exact call depth. Calling println or getCallerInfo from anywhere
        // else shifts it to the wrong frame.
        StackTraceElement tmp = stackTrace[5];
        return String.format("%s.%s:%s", tmp.getFileName(), tmp.getMethodName(), tmp.getLineNumber());

    }
}
