package com.baidu.spil.ai.assistant.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.sapi2.SapiAccountManager;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.MyLifecycleHandler;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.push.ChannelIdManager;
import com.baidu.spil.ai.assistant.splash.LauncherActivity;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.sdk.httplibrary.bean.AccessTokenBean;
import com.baidu.spil.sdk.httplibrary.bean.DumiUserInfo;
import com.baidu.spil.sdk.network.bean.SpeakerResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * The signed-in account and its speaker, kept in the preferences file "account":
 * <ul>
 * <li>the Passport session (bduss, uid, display name) saved when its access token arrives;</li>
 * <li>the access token of the speaker cloud, with the time it was fetched;</li>
 * <li>the bound speaker (device id, speaker id, device info) and the user info of the cloud;</li>
 * <li>a random id of this installation, sent as the "uuid" header.</li>
 * </ul>
 * Logged in means a bduss is kept. The automated-test mode (LauncherActivity extras) replaces
 * bduss, device id, access token and uuid in memory only.
 */
public class AccountManager {

    private static final String TAG = "AccountManager";
    private static final String PREFS = "account";
    private static final String KEY_BDUSS = "bduss";
    private static final String KEY_UID = "uid";
    private static final String KEY_DISPLAY_NAME = "display_name";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_TOKEN_TIME = "token_time";
    private static final String KEY_ACCESS_USED = "access_used";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_SPEAKER_ID = "speaker_id";
    private static final String KEY_DEVICE_INFO = "device_info";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_UUID = "uuid";
    private static final String BEARER = "Bearer ";

    public enum LogoutType {
        TOKEN_EXPIRED,
        OTHER_DEVICE_LOGIN,
        USER_LOGOUT
    }

    private static volatile AccountManager instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    private boolean testMode;
    private String testBduss;
    private String testDeviceId;
    private String testAccessToken;
    private String testPhone;

    private AccountManager(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!preferences.contains(KEY_UUID)) {
            preferences.edit().putString(KEY_UUID, UUID.randomUUID().toString()).apply();
        }
    }

    /**
     * Binds the manager to the application's storage; the application calls it once it is created.
     */
    public static void init(ASApplication application) {
        synchronized (AccountManager.class) {
            instance = new AccountManager(application);
        }
    }

    /**
     * ASApplication.onCreate calls init first; before that the application context is used.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager(ASApplication.getInstance());
                }
            }
        }
        return instance;
    }

    /* ---------------- session ---------------- */

    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(getBduss());
    }

    public boolean isLogin() {
        return isLoggedIn();
    }

    public boolean isInForeground() {
        return MyLifecycleHandler.getInstance().isInForeground();
    }

    public String getBduss() {
        return testMode ? testBduss : preferences.getString(KEY_BDUSS, "");
    }

    /**
     * The credential the access token is fetched with.
     */
    public String getLoginToken() {
        return getBduss();
    }

    public String getUid() {
        return preferences.getString(KEY_UID, "");
    }

    public String getUserId() {
        return getUid();
    }

    public void setUid(String uid) {
        preferences.edit().putString(KEY_UID, uid).apply();
    }

    /**
     * The Passport display name, else the uid.
     */
    public String getDisplayName() {
        String name = preferences.getString(KEY_DISPLAY_NAME, "");
        return TextUtils.isEmpty(name) ? getUid() : name;
    }

    public DumiUserInfo getUserInfo() {
        return gson.fromJson(preferences.getString(KEY_USER_INFO, null), DumiUserInfo.class);
    }

    public void setUserInfo(DumiUserInfo userInfo) {
        preferences.edit().putString(KEY_USER_INFO, userInfo == null ? null : gson.toJson(userInfo)).apply();
    }

    /* ---------------- access token ---------------- */

    /**
     * Keeps a token fetched with the given bduss, and with it the Passport session it belongs
     * to (uid and display name, unless a uid was set already).
     */
    void saveAccessToken(String bduss, AccessTokenBean bean) {
        SharedPreferences.Editor editor = preferences.edit()
                .putString(KEY_BDUSS, bduss)
                .putString(KEY_ACCESS_TOKEN, gson.toJson(bean))
                .putLong(KEY_TOKEN_TIME, System.currentTimeMillis())
                .putBoolean(KEY_ACCESS_USED, false);
        if (bduss.equals(SapiAccountManager.getInstance().getSession(KEY_BDUSS))) {
            editor.putString(KEY_UID, SapiAccountManager.getInstance().getSession(KEY_UID));
            editor.putString(KEY_DISPLAY_NAME, SapiAccountManager.getInstance().getSession("displayname"));
        }
        editor.apply();
    }

    public AccessTokenBean getAccessTokenBean() {
        if (testMode) {
            JsonObject json = new JsonObject();
            json.addProperty(KEY_ACCESS_TOKEN, testAccessToken);
            return gson.fromJson(json, AccessTokenBean.class);
        }
        return gson.fromJson(preferences.getString(KEY_ACCESS_TOKEN, null), AccessTokenBean.class);
    }

    /**
     * The bare access token, or "" without one.
     */
    public String getAccessToken2() {
        AccessTokenBean bean = getAccessTokenBean();
        if (bean == null || bean.getAccessToken() == null) {
            return "";
        }
        return bean.getAccessToken().replace(BEARER, "");
    }

    /**
     * The access token as the cloud takes it in the "token" header ("Bearer ..."), or "".
     */
    public String getAccessToken() {
        String token = getAccessToken2();
        return TextUtils.isEmpty(token) ? "" : BEARER + token;
    }

    public String getToken() {
        return getAccessToken();
    }

    /**
     * When the access token was fetched, in milliseconds; 0 without one.
     */
    public long getAccessTokenLastTime() {
        return preferences.getLong(KEY_TOKEN_TIME, 0);
    }

    public long getTokenLastTime() {
        return getAccessTokenLastTime();
    }

    /**
     * Marks the token as handed to the speaker, so that the app fetches a new one for itself.
     */
    public void setAccessUsed(boolean used) {
        preferences.edit().putBoolean(KEY_ACCESS_USED, used).apply();
    }

    public boolean needRefreshToken() {
        return getAccessTokenBean() == null || preferences.getBoolean(KEY_ACCESS_USED, false);
    }

    /* ---------------- speaker ---------------- */

    public String getDeviceId() {
        return testMode ? testDeviceId : preferences.getString(KEY_DEVICE_ID, "");
    }

    public String getBoundDeviceId() {
        return getDeviceId();
    }

    public void setDeviceId(String deviceId) {
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }

    public boolean isDeviceBound() {
        return !TextUtils.isEmpty(getDeviceId());
    }

    public boolean hasBoundDevice() {
        return isDeviceBound();
    }

    public String getSpeakerId() {
        return preferences.getString(KEY_SPEAKER_ID, "");
    }

    public void setSpeakerId(String speakerId) {
        preferences.edit().putString(KEY_SPEAKER_ID, speakerId).apply();
    }

    public SpeakerResult getDeviceInfo() {
        return gson.fromJson(preferences.getString(KEY_DEVICE_INFO, null), SpeakerResult.class);
    }

    public void setDeviceInfo(SpeakerResult deviceInfo) {
        preferences.edit().putString(KEY_DEVICE_INFO, deviceInfo == null ? null : gson.toJson(deviceInfo)).apply();
    }

    public boolean hasDeviceInfo() {
        return getDeviceInfo() != null;
    }

    /**
     * The id of this installation (in test mode the one given by the test).
     */
    public String getUuid() {
        return testMode ? testPhone : preferences.getString(KEY_UUID, "");
    }

    /**
     * The speaker is no longer bound to the account: its data is dropped and, in the foreground,
     * UnbindActivity asks to set up a speaker again.
     */
    public void unbindDevice() {
        LogUtil.logDebug(TAG, "unbindDevice");
        boolean wasBound = isDeviceBound();
        preferences.edit().remove(KEY_DEVICE_ID).remove(KEY_SPEAKER_ID).remove(KEY_DEVICE_INFO).apply();
        if (wasBound && isInForeground()) {
            Intent intent = new Intent(context, UnbindActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /* ---------------- logout ---------------- */

    /**
     * Drops the session, the token and the speaker, stops the token refresh and closes every
     * screen. In the foreground the app starts again from LauncherActivity (the login); a forced
     * logout says so first.
     */
    public void logout2(LogoutType type) {
        LogUtil.logDebug(TAG, "logout " + type);
        boolean wasLoggedIn = isLoggedIn();
        String uuid = preferences.getString(KEY_UUID, "");
        preferences.edit().clear().putString(KEY_UUID, uuid).apply();
        testMode = false;
        SapiAccountManager.getInstance().logout();
        TokenRefresher.getInstance().stop();
        ChannelIdManager.getInstance().clearUploadedFlag();
        if (!wasLoggedIn) {
            return;
        }
        if (type != LogoutType.USER_LOGOUT) {
            ToastUtil.showToast(context, context.getString(R.string.logout_force));
        }
        // The session checks of the cloud calls may run on a worker thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean foreground = isInForeground();
                MyLifecycleHandler.getInstance().finishAllActivities();
                if (foreground) {
                    Intent intent = new Intent(context, LauncherActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    context.startActivity(intent);
                }
            }
        });
    }

    public void logout(LogoutType type) {
        logout2(type);
    }

    /* ---------------- automated test ---------------- */

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public void setTestBduss(String bduss) {
        testBduss = bduss;
    }

    public void setTestDeviceId(String deviceId) {
        testDeviceId = deviceId;
    }

    public void setTestAccessToken(String accessToken) {
        testAccessToken = accessToken;
    }

    public void setTestPhone(String phone) {
        testPhone = phone;
    }
}
