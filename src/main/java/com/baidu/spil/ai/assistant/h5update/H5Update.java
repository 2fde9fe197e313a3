package com.baidu.spil.ai.assistant.h5update;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.PackageUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.H5SupportInfo;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The H5 pages of the light and sleep modes: their addresses, and the app and speaker version
 * ranges that the current page package supports (offlinepackage/queryupdate). The last answer is
 * kept in the preferences, so it is known before the next check returns.
 */
public class H5Update {
    private static final String TAG = "H5Update";
    /** Version of the page package the app asks for. */
    private static final String H5_VERSION = "1.0.0";
    private static final String PAGE_BASE_URL = "https://mel.speaker.example/spil/h5/light2/index.html";
    private static final String PREF_SUPPORT_INFO = "h5update_support_info";

    private static volatile H5Update instance;

    private final Context context;
    private H5SupportInfo supportInfo;

    private H5Update(Context context) {
        this.context = context.getApplicationContext();
        String saved = getPrefs().getString(PREF_SUPPORT_INFO, null);
        if (saved != null) {
            supportInfo = new Gson().fromJson(saved, H5SupportInfo.class);
        }
    }

    public static H5Update getInstance(Context context) {
        if (instance == null) {
            synchronized (H5Update.class) {
                if (instance == null) {
                    instance = new H5Update(context);
                }
            }
        }
        return instance;
    }

    /**
     * Asks the server which versions the page package supports and keeps the answer.
     */
    public void checkUpdate() {
        new CoreRetrofitCall(HeaderInterceptor.getInstance())
                .fetchH5Support(PackageUtil.getVersionName(context), H5_VERSION)
                .enqueue(new Callback<H5SupportInfo>() {
                    @Override
                    public void onResponse(Call<H5SupportInfo> call, Response<H5SupportInfo> response) {
                        H5SupportInfo info = response.body();
                        if (response.isSuccessful() && info != null) {
                            supportInfo = info;
                            getPrefs().edit().putString(PREF_SUPPORT_INFO, new Gson().toJson(info)).apply();
                        } else {
                            LogUtil.logError(TAG, "checkUpdate response code = " + response.code());
                        }
                    }

                    @Override
                    public void onFailure(Call<H5SupportInfo> call, Throwable t) {
                        LogUtil.logError(TAG, "checkUpdate failed " + t.getMessage());
                    }
                });
    }

    /**
     * @return the last known support ranges, or null before the first answer
     */
    public H5SupportInfo getSupportInfo() {
        return supportInfo;
    }

    /**
     * @param page the page of the package, e.g. "light" or "sleep"
     */
    public String getPageUrl(String page) {
        return EnvUtil.resolveUrl(PAGE_BASE_URL) + "?page=" + page;
    }

    private SharedPreferences getPrefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
