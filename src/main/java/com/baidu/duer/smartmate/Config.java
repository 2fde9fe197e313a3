/*
 * Holds the SDK's shared constants, namely queue policy names, audio URL prefixes, account and
 * device endpoints and alarm/timer links, plus a version string resolved on first request.
 */
package com.baidu.duer.smartmate;

import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.libcore.util.TimeUtil;

import java.util.Date;

public class Config {
    /**
     * This field is mutable, because getSdkVersion overwrites it with the dated result.
     */
    private static String sdkVersion = "V-0.3.0-%s";

    public static String ENQUEUE_POLICY = "ENQUEUE";
    public static String REPLACE_ALL_POLICY = "REPLACE_ALL";
    public static String REPLACE_ENQUEUED_POLICY = "REPLACE_ENQUEUED";
    public static String REMOVE_ENQUEUE_POLICY = "REMOVE_ENQUEUE";
    public static String AUDIO_UNICAST_URL_PREFIX = "http://audio_unicast/";
    public static String AUDIO_MUSIC_COMMAND_URL = "http://audio_music/command/";

    public static String USER_INFO_URL ="https://assistant.example/saiya/user/info";
    public static String OAUTH_INFO="oauth-info";
    /**
     * The %s takes the authorization code through String.format.
     */
    public static String AUTH_URL= "https://assistant.example/saiya/auth/APP_ID_PLACEHOLDER?code=%s";
    public static String UN_OAUTH_URL="https://assistant.example/saiya/device/unOauth";
    public static String APP_INFO_URL="https://assistant.example/saiya/device/getAppInfo";

    /**
     * Each delete URL adds /delete to its list path and keeps the same type query.
     */
    public static String ALARM_URL = "dueros://alarm.bot.example/saiya/alerts?type=ALARM&from=mateapp";
    public static String ALARM_DELETE_URL = "dueros://alarm.bot.example/saiya/alerts/delete?type=ALARM&from=mateapp";
    public static String TIMER_URL = "dueros://timer.bot.example/saiya/alerts?type=TIMER&from=mateapp";
    public static String TIMER_DELETE_URL = "dueros://timer.bot.example/saiya/alerts/delete?type=TIMER&from=mateapp";

    // A development version carries a "%s" placeholder that is filled once with the current date
    public static String getSdkVersion() {
        if(sdkVersion.contains("%s")) {
            // The formatted string no longer contains %s, so later calls skip this branch and
            // return the same dated version.
            sdkVersion = String.format(sdkVersion, TimeUtil.formatDate(TimeUtil.compactDateFormat, new Date()));
            ConsoleLogger.logDebug(Config.class, "SDK_VERSION is a temp develop version ：：" + sdkVersion);
        }
        return sdkVersion;
    }
}
