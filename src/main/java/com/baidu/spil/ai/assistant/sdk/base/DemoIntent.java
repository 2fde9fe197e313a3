/*
 * Launchers for the demo screens. Each one picks a fragment class and a title and goes through
 * startDemoFragment. That method adds a fixed boolean extra and calls startBaseActivity to open
 * BaseActivity.
 */
package com.baidu.spil.ai.assistant.sdk.base;

import android.app.Activity;
import android.os.Bundle;

import com.baidu.spil.ai.assistant.sdk.directive.AlertDemo;
import com.baidu.spil.ai.assistant.sdk.directive.DeviceInfoDemo;
import com.baidu.spil.ai.assistant.sdk.directive.FunctionFragment;

public class DemoIntent extends BaseIntent {

    public static void startAlertDemo(Activity activity, String title) {
        startDemoFragment(activity, title, AlertDemo.class);
    }

    public static void startDeviceInfoDemo(Activity activity, String title) {
        startDemoFragment(activity, title, DeviceInfoDemo.class);
    }

    public static void startFunctionList(Activity activity) {
        // Uses a fixed title instead of one supplied by the caller.
        startDemoFragment(activity, "功能列表", FunctionFragment.class);
    }
    public static void startDemoFragment(Activity activity, String title, Class<?> fragmentType) {
        Bundle extras = new Bundle();
        // Travels in the intent extras, which become the fragment's arguments.
        extras.putBoolean("extra-state-notify", true);
        startBaseActivity(activity, title, fragmentType, extras);
    }

}
