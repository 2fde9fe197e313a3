// Stand-in for the Baidu Crab crash-reporting SDK (not served by any registry): it uploads
// nothing. It keeps the settings, hands uncaught exceptions to the crash listener and then to the
// handler that was there before, and reports a crash that repeats past the set limit.
package com.baidu.crabsdk;

public interface OnCrashExceedListener {
    void onCrashExceedCallback();
}
