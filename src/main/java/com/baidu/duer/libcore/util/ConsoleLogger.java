package com.baidu.duer.libcore.util;

import android.content.Context;

import com.baidu.duer.libcore.Config;
import com.elvishew.xlog.LogConfiguration;
import com.elvishew.xlog.XLog;
import com.elvishew.xlog.formatter.border.DefaultBorderFormatter;
import com.elvishew.xlog.formatter.message.json.DefaultJsonFormatter;
import com.elvishew.xlog.formatter.message.throwable.DefaultThrowableFormatter;
import com.elvishew.xlog.formatter.message.xml.DefaultXmlFormatter;
import com.elvishew.xlog.formatter.thread.DefaultThreadFormatter;
import com.elvishew.xlog.printer.AndroidPrinter;
import com.elvishew.xlog.printer.Printer;
import com.elvishew.xlog.printer.file.FilePrinter;
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy;
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator;
import com.elvishew.xlog.printer.flattener.DefaultLogFlattener;

import java.io.File;

public class ConsoleLogger {

    /**
     * Gates only the console printer. Lines still reach the file printer while this is false.
     */
    private static boolean enabled = true;

    protected static class DuAndroidPrinter extends AndroidPrinter {

        @Override
        public void a(int logLevel, String tag, String msg) {
            // Console output is dropped when disabled; the file printer is not wrapped and keeps
            // writing.
            if (enabled) super.a(logLevel, tag, msg);
        }
    }

    private static String logDir = null;

    /**
     * Prefers the external cache dir when mounted, else the internal cache dir. Exactly one
     * separator is placed before "logs": both "/x/cache" and "/x/cache/" become "/x/cache/logs".
     */
    private static void initLogDir(Context context) {
        Storage storage = new Storage(context);
        if (storage.isExternalStorageMounted()) {
            String basePath = storage.getExternalCachePath(context);
            if (basePath.endsWith(File.separator)) {
                logDir = basePath + "logs";
            } else {
                logDir = basePath + File.separator + "logs";
            }

        } else {
            String basePath = context.getCacheDir().getAbsolutePath();
            if (basePath.endsWith(File.separator)) {
                logDir = basePath + "logs";
            } else {
                logDir = basePath + File.separator + "logs";
            }
        }
    }

    public static void init(Context context) {
        // logDir must be set before the file printer builder below receives it.
        initLogDir(context);

        // 1024 * 1024 = 1,048,576 bytes is the size passed to the backup strategy of the file
        // printer.
        XLog.a(android.util.Log.VERBOSE, new LogConfiguration.Builder()
                .a("ConsoleLog")
                .a()
                .d()
                .a(new DefaultJsonFormatter())
                .a(new DefaultXmlFormatter())
                .a(new DefaultThrowableFormatter())
                .a(new DefaultThreadFormatter())
                .a(new DefaultBorderFormatter())
                .f(), new Printer[]{new DuAndroidPrinter(), new FilePrinter.Builder(logDir)
                .a(new DateFileNameGenerator())
                .a(new FileSizeBackupStrategy(1024 * 1024))
                .a(new DefaultLogFlattener())
                .a()});
    }

    /**
     * Can be called before or after init; it is read on every console write.
     */
    public static void setEnabled(boolean enabled) {
        ConsoleLogger.enabled = enabled;
    }


    public static void logDebug(Class<?> clzz, String message) {

        // Debug lines are emitted only when Config.isDebug() is true. A null message is skipped.
        if (Config.isDebug() && message != null) {
            if (clzz != null) {
                XLog.a(clzz.getSimpleName()).c(message);
            } else {
                // Without a class, the tag "ConsoleLog" is used.
                XLog.a("ConsoleLog").c(message);
            }
        }
    }

    /**
     * 打印异常
     *
     * @param clzz 出问题的类的名字
     * @param e    异常
     */
    public static void logException(Class<?> clzz, Throwable e) {
        // Passes an empty message, not null.
        logExceptionWithMessage(clzz, "", e);
    }

    /**
     * 打印异常，但可以给异常增加一定描述信息
     *
     * @param clzz    出异常的类
     * @param message 描述信息
     * @param e       异常
     */
    public static void logExceptionWithMessage(Class<?> clzz, String message, Throwable e) {

        // A null throwable logs nothing, even when a message is given.
        if (e != null) {
            if (clzz != null) {
                XLog.a(clzz.getSimpleName()).a(message, e);
            } else {
                XLog.a("ConsoleLog").c(message, clzz);
            }
        }

    }

    public static void logError(Class<?> clzz, String message) {

        // Errors are logged whatever the debug setting. A null message is skipped.
        if (message != null) {
            if (clzz != null) {
                XLog.a(clzz.getSimpleName()).e(message);
            } else {
                XLog.a("ConsoleLog").c(message, clzz);
            }
        }
    }

    /**
     * 警告日志
     *
     * @param clzz    出问题的类
     * @param message 警告信息
     */
    public static void logWarn(Class<?> clzz, String message) {

        // Warnings are emitted only when Config.isDebug() is true.
        if (Config.isDebug() && message != null) {
            if (clzz != null) {
                XLog.a(clzz.getSimpleName()).b(message);
            } else {
                XLog.a("ConsoleLog").a(message, clzz);
            }

        }
    }

    /**
     * 提示信息日志
     *
     * @param clzz    类
     * @param message 信息
     */
    public static void logInfo(Class<?> clzz, String message) {
        // Info lines are not gated by the debug setting.
        if (message != null) {
            if (clzz != null) {
                XLog.a(clzz.getSimpleName()).d(message);
            } else {
                XLog.a("ConsoleLog").b(message, clzz);
            }

        }
    }

}
