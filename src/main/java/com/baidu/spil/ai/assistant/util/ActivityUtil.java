package com.baidu.spil.ai.assistant.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.baidu.spil.ai.assistant.MainActivity;
import com.baidu.spil.ai.assistant.MyLifecycleHandler;
import com.baidu.spil.ai.assistant.infoflow.WebActivity;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;

/**
 * Routes between screens that several screens share: back to the main screen, the web pages of
 * the app (agreements, help, settings pages, each named by a key) and leaving the app.
 */
public class ActivityUtil {

    /**
     * The web pages of the app: the key is the last part of the address, e.g. "privacyPolicy".
     */
    private static final String PAGE_BASE_URL = "https://mel.speaker.example/spil/h5/page/";

    /**
     * Back to the main screen, closing every screen above it.
     *
     * @param homeTab true shows the first tab, false keeps the tab that was shown
     */
    public static void startMainActivity(Context context, boolean homeTab) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (homeTab) {
            intent.putExtra(MainActivity.EXTRA_CURRENT_FRAGMENT, 0);
        }
        context.startActivity(intent);
    }

    public static void startMainActivity(Context context) {
        startMainActivity(context, false);
    }

    public static void openActivity(Context context, boolean homeTab) {
        startMainActivity(context, homeTab);
    }

    public static void backToMain(Context context) {
        startMainActivity(context, false);
    }

    public static void goHome(Context context) {
        startMainActivity(context, true);
    }

    public static void startHomeActivity(Context context) {
        startMainActivity(context, true);
    }

    /**
     * The phone-number onboarding is done: its screens close and the main screen starts.
     */
    public static void finishBindFlow(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * Opens the web page of the app named by key.
     */
    public static void openPage(Context context, String key) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra(WebActivity.INTENT_TITLE_KEY, "");
        intent.putExtra(WebActivity.INTENT_URL_KEY, EnvUtil.resolveUrl(PAGE_BASE_URL) + key);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void openWebPage(Context context, String key) {
        openPage(context, key);
    }

    public static void openProtocolPage(Context context, String key) {
        openPage(context, key);
    }

    /**
     * Closes every screen of the app.
     */
    public static void exitApp(Activity activity) {
        MyLifecycleHandler.getInstance().finishAllActivities();
        activity.finish();
    }
}
