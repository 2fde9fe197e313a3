/*
 * Sets up XLog once so every log line goes both to logcat and to rolling files in a "logs" folder
 * under a cache directory, then offers static helpers tagged with the caller's simple class name.
 * init builds logDir first and then hands it to the FilePrinter. Debug and warn output also needs
 * Config.isDebug(). setEnabled silences only the logcat printer, and the short-named methods at
 * the end just delegate to the core ones.
 */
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
     * Read by DuAndroidPrinter on every line; starts true.
     */
    private static boolean enabled = true;

    /**
     * Only this printer checks the flag, so with logging disabled the FilePrinter keeps writing.
     */
    protected static class DuAndroidPrinter extends AndroidPrinter {

        @Override
        public void println(int logLevel, String tag, String msg) {
            if (enabled) super.println(logLevel, tag, msg);
        }
    }

    /**
     * Null until init runs initLogDir.
     */
    private static String logDir = null;

    /**
     * Prefers the external cache dir when mounted and available, else the internal cache dir.
     * Exactly one separator is placed before "logs": both "/x/cache" and "/x/cache/" become
     * "/x/cache/logs".
     */
    private static void initLogDir(Context context) {
        // getExternalCachePath is called twice, once for the null test and once for its value; the
        // else branch uses the app's internal cache directory.
        Storage storage = new Storage(context);
        if (storage.isExternalStorageMounted() && storage.getExternalCachePath(context) != null) {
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
        initLogDir(context);

        // VERBOSE lets every level through at the XLog level. t() and b() turn on thread info and
        // borders, which the thread and border formatters below render. Files get date-based names
        // and roll to a backup after 1024 * 1024 = 1,048,576 bytes.
        XLog.init(android.util.Log.VERBOSE, new LogConfiguration.Builder()
                .tag("ConsoleLog")
                .t()
                .b()
                .jsonFormatter(new DefaultJsonFormatter())
                .xmlFormatter(new DefaultXmlFormatter())
                .throwableFormatter(new DefaultThrowableFormatter())
                .threadFormatter(new DefaultThreadFormatter())
                .borderFormatter(new DefaultBorderFormatter())
                .build(), new Printer[]{new DuAndroidPrinter(), new FilePrinter.Builder(logDir)
                .fileNameGenerator(new DateFileNameGenerator())
                .backupStrategy(new FileSizeBackupStrategy(1024 * 1024))
                .logFlattener(new DefaultLogFlattener())
                .build()});
    }

    /**
     * Affects logcat output only, for all threads, from the next line printed.
     */
    public static void setEnabled(boolean enabled) {
        ConsoleLogger.enabled = enabled;
    }


    /**
     * Prints nothing unless Config.isDebug() is true and message is non-null; a null clzz falls
     * back to the "ConsoleLog" tag. For example, MobileUtils.class gives the tag "MobileUtils".
     */
    public static void logDebug(Class<?> clzz, String message) {

        if (Config.isDebug() && message != null) {
            if (clzz != null) {
                XLog.tag(clzz.getSimpleName()).d(message);
            } else {
                XLog.tag("ConsoleLog").d(message);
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
        // Passes an empty description along with the throwable.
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
                XLog.tag(clzz.getSimpleName()).e(message, e);
            } else {
                XLog.tag("ConsoleLog").e(message, e);
            }
        }

    }

    public static void logError(Class<?> clzz, String message) {

        // Unlike debug and warn, errors are logged whatever Config.isDebug() returns.
        if (message != null) {
            if (clzz != null) {
                XLog.tag(clzz.getSimpleName()).e(message);
            } else {
                XLog.tag("ConsoleLog").e(message, clzz);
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

        // Gated on debug mode, the same as logDebug.
        if (Config.isDebug() && message != null) {
            if (clzz != null) {
                XLog.tag(clzz.getSimpleName()).w(message);
            } else {
                XLog.tag("ConsoleLog").w(message, clzz);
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
        // Logged whatever Config.isDebug() returns, whenever message is non-null.
        if (message != null) {
            if (clzz != null) {
                XLog.tag(clzz.getSimpleName()).i(message);
            } else {
                XLog.tag("ConsoleLog").i(message, clzz);
            }

        }
    }

    /**
     * The names below are the ones the SDK's callers use for the methods above.
     */
    public static void d(Class<?> clzz, String message) {
        logDebug(clzz, message);
    }

    public static void info(Class<?> clzz, String message) {
        logInfo(clzz, message);
    }

    public static void error(Class<?> clzz, String message) {
        logError(clzz, message);
    }

    /**
     * Same target as error(); both go to logError.
     */
    public static void printErrorInfo(Class<?> clzz, String message) {
        logError(clzz, message);
    }

    /**
     * Same as logExceptionWithMessage, so a null throwable logs nothing.
     */
    public static void printException(Class<?> clzz, String message, Throwable e) {
        logExceptionWithMessage(clzz, message, e);
    }

}
