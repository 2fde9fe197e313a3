// Stand-in for the Baidu Cloud Push SDK (vendor jar, not served by any registry): there is no
// push server. startWork binds at once, giving this installation a channel id of its own, and
// the bind result reaches the app's PushMessageReceiver as a broadcast. Messages and
// notifications reach it the same way: a broadcast with one of the actions of PushMessageReceiver,
// sent to the app's package, is handed to the matching callback.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

    /**
     * The bind type of a bind through the push service itself (no phone-maker proxy).
     */
    private static final int BIND_TYPE_BAIDU = 0;

    private static final String PREFS = "push_stand_in";

    /**
     * Binds the app to the push service; the answer comes to onBind.
     */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String channelId = preferences.getString("channel_id", null);
        if (channelId == null) {
            channelId = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString("channel_id", channelId).apply();
        }
        preferences.edit().putBoolean("enabled", true).apply();
        Intent intent = new Intent(PushMessageReceiver.ACTION_BIND);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
        intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, apiKey);
        intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, channelId);
        intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    /*
     * Phone-maker push channels; the stand-in delivers through itself only.
     */
    public static void enableHuaweiProxy(Context context, boolean enable) {
    }

    public static void enableXiaomiProxy(Context context, boolean enable, String appId, String appKey) {
    }

    public static void enableMeizuProxy(Context context, boolean enable, String appId, String appKey) {
    }

    public static int getBindType(Context context) {
        return BIND_TYPE_BAIDU;
    }

    public static boolean isPushEnabled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("enabled", false);
    }
}
