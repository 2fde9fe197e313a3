package com.baidu.duer.libcore.error;

/**
 * Told about an uncaught exception before the process exits.
 */
public interface OnCrashHandle {
    void onCrash(Throwable ex);
}
