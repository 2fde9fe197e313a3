/*
 * Holds an access token, a BDUSS value and an expiry time, loading them from the private
 * baidu_sdk_config shared preferences and carrying them across processes as a Parcelable. When
 * built with a Context it registers a preference listener that reloads the fields once the stored
 * token differs from the one held; the Parcel constructor restores only the fields, with no
 * Context. isTokenValid calls loadConfig lazily when token or expiry is missing, and loadConfig
 * removes the stored entries through clearConfig once the computed expiry has passed.
 */
package com.baidu.duer.smartmate.user.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class  AccessTokenManager implements Parcelable {
    private String accessToken = null;
    private String bduss = null;
    private long createTime = 0;
    private long expireTime = 0;

    public static final Creator<AccessTokenManager> CREATOR = new Creator<AccessTokenManager>() {
        public AccessTokenManager createFromParcel(Parcel source) {
            return new AccessTokenManager(source);
        }

        public AccessTokenManager[] newArray(int size) {
            return new AccessTokenManager[size];
        }
    };
    private Context context = null;
    private SharedPreferences.OnSharedPreferenceChangeListener configListener = null;

    public AccessTokenManager(Context context) {
        this.context = context;
        registerConfigListener();
    }

    /**
     * The Parcel must start with a Bundle as written by writeToParcel; keys absent from it leave
     * the field defaults of null and zero.
     */
    public AccessTokenManager(Parcel source) {
        Bundle b = Bundle.CREATOR.createFromParcel(source);
        if (b != null) {
            accessToken = b.getString("baidu_token_manager_access_token");
            bduss = b.getString("baidu_token_manager_bduss");
            expireTime = b.getLong("baidu_token_manager_expire_time");
        }
        // Context is never set on this path, so no listener is registered and loadConfig later
        // returns without reading preferences.
        registerConfigListener();
    }

    private void registerConfigListener(){
        if (context != null) {
            final SharedPreferences sharedPreferences = context.getSharedPreferences("baidu_sdk_config", Context.MODE_PRIVATE);
            // The listener is kept in a field because SharedPreferences holds its listeners
            // weakly; without this reference it could be garbage collected.
            configListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                    String value = sharedPreferences.getString("baidu_sdk_config_prop_access_token", null);
                    // reload only when a known token has been replaced
                    if (accessToken == null || accessToken.equals(value)) {
                        return;
                    }
                    loadConfig();
                }
            };
            sharedPreferences.registerOnSharedPreferenceChangeListener(configListener);
        }
    }

    protected void loadConfig() {
        if (context == null) {
            return;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("baidu_sdk_config", 0);
        if (sharedPreferences != null) {
            accessToken = sharedPreferences.getString("baidu_sdk_config_prop_access_token", null);
            bduss = sharedPreferences.getString("baidu_sdk_config_prop_bduss", null);
            long expireSecond = sharedPreferences.getLong("baidu_sdk_config_prop_expire_secends", 0);
            long createTime = sharedPreferences.getLong("baidu_sdk_config_prop_create_time", 0);
            long currentTime = System.currentTimeMillis();
            // Expiry is the stored create time plus the stored expire value: create time 1000 and
            // expire value 500 give 1500, and a current time above 1500 clears the config. Zero
            // for both keeps expiry at zero, which is never treated as expired here.
            this.expireTime = createTime + expireSecond;
            if (this.expireTime != 0 && this.expireTime < currentTime) {
                clearConfig();
            }
        }
    }

    protected void clearConfig() {
        // Requires a non-null context; loadConfig reaches this only after its own context check.
        SharedPreferences.Editor editor = this.context.getSharedPreferences("baidu_sdk_config", 0).edit();
        editor.remove("baidu_sdk_config_prop_access_token");
        editor.remove("baidu_sdk_config_prop_bduss");
        editor.remove("baidu_sdk_config_prop_create_time");
        editor.remove("baidu_sdk_config_prop_expire_secends");
        // commit writes synchronously, before the in-memory token and expiry are reset.
        editor.commit();
        this.accessToken = null;
        this.expireTime = 0;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        Bundle b = new Bundle();
        if (accessToken != null) {
            b.putString("baidu_token_manager_access_token", accessToken);
        }
        if (bduss != null) {
            b.putString("baidu_token_manager_bduss", bduss);
        }
        // Null or zero fields are omitted, and the Parcel constructor reads missing keys back as
        // null or zero, so defaults round-trip unchanged.
        if (expireTime != 0) {
            b.putLong("baidu_token_manager_expire_time", expireTime);
        }

        b.writeToParcel(dest, flags);
    }

    protected boolean isTokenValid() {
        if (accessToken == null || expireTime == 0) {
            loadConfig();
        }
        // Valid only with a token, a non-zero expiry and the current time strictly before that
        // expiry; an expired token found by loadConfig has already been cleared to null.
        return accessToken != null && expireTime != 0 && System.currentTimeMillis() < expireTime;
    }
}
