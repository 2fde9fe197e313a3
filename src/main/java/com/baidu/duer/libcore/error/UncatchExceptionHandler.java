/*
 * Installs itself as the default handler for uncaught exceptions, keeping the one it replaced. For
 * a non-null throwable it calls the registered callback, shows a toast, waits, finishes the
 * tracked activities and kills the process.
 */
package com.baidu.duer.libcore.error;

import android.app.Application;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.baidu.duer.libcore.LifecycleMonitor;

public class UncatchExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static String TAG = "UncatchExceptionHandler";
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Application application;
    private OnCrashHandle crashHandle;

    public void init(Application application, OnCrashHandle crashHandle) {//inject dependency
        this.application = application;
        this.crashHandle = crashHandle;
        // Read before the next line replaces it, so the earlier handler stays reachable.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // handleException returns true for any non-null throwable, so the earlier handler runs
        // only for a null one; a null with no earlier handler takes the shutdown branch.
        if (!handleException(ex) && defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            new Thread() {
                @Override
                public void run() {
                    // Toast needs a Looper on the calling thread, so the toast runs on a new
                    // thread that prepares and loops its own.
                    Looper.prepare();
                    Toast.makeText(application, "很抱歉应用异常，即将退出", Toast.LENGTH_SHORT).show();
                    Looper.loop();
                }
            }.start();
            Log.e(TAG, "euncaughtException ");
            try {
                // Gives the toast about two seconds before the process is killed.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Log.e(TAG, "error : ", e);
            }
            LifecycleMonitor.getInstance(application).finishAll();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(1);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        if (crashHandle != null) {
            crashHandle.onCrash(ex);
        }
        return true;
    }
}
