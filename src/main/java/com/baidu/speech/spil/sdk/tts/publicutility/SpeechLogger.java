/*
 * Static log wrappers that pass each message to android.util.Log only when its level is at or
 * above sLogLevel, one static value shared by all callers.
 */
package com.baidu.speech.spil.sdk.tts.publicutility;

import android.util.Log;

/**
 * Log output of the speech-synthesis SDK, written through android.util.Log under one tag.
 * Messages below the log level are dropped.
 */
public class SpeechLogger {

    private static final String TAG = "SpeechSynthesizer";

    /**
     * Uses android.util.Log's constants, VERBOSE lowest up to ERROR, so at the default every level
     * is written.
     */
    private static int sLogLevel = Log.VERBOSE;

    public static int getLogLevel() {
        return sLogLevel;
    }

    public static void logV(String msg) {
        if (sLogLevel <= Log.VERBOSE) {
            Log.v(TAG, msg);
        }
    }

    public static void logD(String msg) {
        if (sLogLevel <= Log.DEBUG) {
            Log.d(TAG, msg);
        }
    }

    public static void logI(String msg) {
        logI(TAG, msg);
    }

    /**
     * Only this overload takes a caller's tag; the others use the fixed one.
     */
    public static void logI(String tag, String msg) {
        if (sLogLevel <= Log.INFO) {
            Log.i(tag, msg);
        }
    }

    public static void logW(String msg) {
        if (sLogLevel <= Log.WARN) {
            Log.w(TAG, msg);
        }
    }

    public static void logE(String msg) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(TAG, msg);
        }
    }
}
