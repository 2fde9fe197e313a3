package com.baidu.spil.ai.assistant.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.baidu.spil.ai.assistant.ASApplication;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App-wide helpers: settings from the manifest, unit conversion, time strings of the server
 * messages, hashing.
 */
public class Utils {

    private static final String TAG = "Utils";
    /**
     * The text form of a server time that is not plain milliseconds.
     */
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static Context appContext;

    public static void init(ASApplication application) {
        appContext = application.getApplicationContext();
    }

    /**
     * A meta-data value of the application in the manifest, or null when it is not set.
     */
    public static String getMetaValue(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.get(key) != null) {
                return String.valueOf(metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.logError(TAG, "getMetaValue " + e.getMessage());
        }
        return null;
    }

    /**
     * App configuration such as SDK keys; they are kept as meta-data in the manifest.
     */
    public static String getConfigValue(Context context, String key) {
        return getMetaValue(context, key);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dp2px(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int toPixels(Context context, int dp) {
        return dpToPx(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(drawable.getIntrinsicWidth(), 1);
        int height = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The activity a view is shown in, or null when its context is none.
     */
    public static Activity getActivity(View view) {
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * A server time in milliseconds: either the plain number or the text form
     * "yyyy-MM-dd HH:mm:ss". Anything else gives 0.
     */
    public static long parseTimestamp(String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return 0;
        }
        try {
            return Long.parseLong(timestamp.trim());
        } catch (NumberFormatException e) {
            try {
                Date date = new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(timestamp.trim());
                return date.getTime();
            } catch (ParseException e1) {
                LogUtil.logError(TAG, "parseTimestamp " + timestamp);
                return 0;
            }
        }
    }

    /**
     * A server time as "yyyy-MM-dd HH:mm:ss".
     */
    public static String convertTimestamp(String timestamp) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(new Date(parseTimestamp(timestamp)));
    }

    /**
     * The MD5 digest of the UTF-8 text, as lower-case hex.
     */
    public static String digest(String text) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : bytes) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            LogUtil.logError(TAG, "digest " + e.getMessage());
            return "";
        }
    }

    /**
     * A key for a disk cache: the MD5 of the text (only [a-z0-9] are allowed there).
     */
    public static String toHashKey(String key) {
        return digest(key);
    }

    public static void showToast(String text) {
        ToastUtil.showToast(appContext, text);
    }

    /*
     * Names other versions of this class used for a debug log line.
     */
    public static void log(String msg) { LogUtil.logDebug(TAG, msg); }

    public static void printMessage(String msg) { LogUtil.logDebug(TAG, msg); }
}
