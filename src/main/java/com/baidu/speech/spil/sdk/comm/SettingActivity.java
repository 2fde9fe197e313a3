/*
 * Shows a preference screen for the calling account and server settings and keeps each entry's
 * summary showing its current value. Each summary refresh also copies that value into
 * PreferenceSetting, so the other store is rewritten on every resume and after every change. The
 * change listener is registered in onResume and removed in onPause, so edits made while the screen
 * is visible go through onSharedPreferenceChanged. A change to the user-info key also hands the
 * new text to the PhoneAccount singleton before its summary is refreshed.
 */
package com.baidu.speech.spil.sdk.comm;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.phone.PreferenceSetting;
import com.baidu.spil.assistant.R;

public class SettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Each key must name an EditTextPreference in communicate_preference, because
     * setSummaryForEditTextPref casts findPreference's result to that type.
     */
    public static final String KEY_PREF_SERVER_IP = "pref_server_ip";
    public static final String KEY_PREF_SERVER_PORT = "pref_server_port";
    public static final String KEY_PREF_SERVER_URL = "pref_server_url";
    public static final String KEY_PREF_MEDIA_IP = "pref_media_server_ip";
    public static final String KEY_PREF_MEDIA_PORT = "pref_media_server_port";

    public static final String KEY_PREF_ACCOUNT_PID = "pref_account_pid";
    public static final String KEY_PREF_ACCOUNT_TOKEN = "pref_account_token";
    public static final String KEY_PREF_ACCOUNT_SPEAKER_ID = "pref_account_speaker_id";
    public static final String KEY_PREF_ACCOUNT_DEV_ID = "pref_account_dev_id";
    public static final String KEY_PREF_ACCOUNT_SYSTEM_TYPE = "pref_account_system_type";
    public static final String KEY_PREF_ACCOUNT_USER_DEV_TYPE = "pref_account_user_dev_type";
    public static final String KEY_PREF_ACCOUNT_USER_INFO = "pref_account_user_info";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the preference hierarchy that findPreference searches; every key used below must
        // be declared there.
        addPreferencesFromResource(R.xml.communicate_preference);
    }

    @Override
    public void onResume() {
        // Registered on every resume and paired with the unregister in onPause.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
        super.onResume();
        // All twelve summaries are refreshed on each resume so the screen and PreferenceSetting
        // reflect values changed while it was hidden; a stored value wins, and the resource string
        // is used only when the key is absent.
        SharedPreferences sharedPreferences = getPreferenceScreen().getSharedPreferences();

        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_SERVER_IP, getResources().getString(R.string.communicate_default_server_ip));
        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_SERVER_PORT, getResources().getString(R.string.communicate_default_server_port));
        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_SERVER_URL, getResources().getString(R.string.communicate_default_server_url));
        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_MEDIA_IP, getResources().getString(R.string.communicate_default_media_ip));
        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_MEDIA_PORT, getResources().getString(R.string.communicate_default_media_port));
        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_PID, getResources().getString(R.string.communicate_default_account_pid));
        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_TOKEN, getResources().getString(R.string.communicate_default_account_token));
        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_SPEAKER_ID, getResources().getString(R.string.communicate_default_account_speaker_id));
        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_DEV_ID, getResources().getString(R.string.communicate_default_account_dev_id));
        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_SYSTEM_TYPE, getResources().getString(R.string.communicate_default_account_system_type));
        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_USER_DEV_TYPE, getResources().getString(R.string.communicate_default_account_user_dev_type));
        setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_USER_INFO, getResources().getString(R.string.communicate_default_account_user_info));
    }

    @Override
    public void onPause() {
        // Unregistering stops change callbacks, and the PreferenceSetting writes they trigger,
        // while the screen is not in the foreground.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if (key.equals(KEY_PREF_SERVER_IP)) {
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_SERVER_IP, getResources().getString(R.string.communicate_default_server_ip));
        }
        if (key.equals(KEY_PREF_SERVER_PORT)) {
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_SERVER_PORT, getResources().getString(R.string.communicate_default_server_port));
        }
        if (key.equals(KEY_PREF_SERVER_URL)) {
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_SERVER_URL, getResources().getString(R.string.communicate_default_server_url));
        }
        if (key.equals(KEY_PREF_MEDIA_IP)) {
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_MEDIA_IP, getResources().getString(R.string.communicate_default_media_ip));
        }
        if (key.equals(KEY_PREF_MEDIA_PORT)) {
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_MEDIA_PORT, getResources().getString(R.string.communicate_default_media_port));
        }
        if (key.equals(KEY_PREF_ACCOUNT_PID)) {
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_PID, getResources().getString(R.string.communicate_default_account_pid));
        }
        if (key.equals(KEY_PREF_ACCOUNT_TOKEN)) {
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_TOKEN, getResources().getString(R.string.communicate_default_account_token));
        }
        if (key.equals(KEY_PREF_ACCOUNT_SPEAKER_ID)) {
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_SPEAKER_ID, getResources().getString(R.string.communicate_default_account_speaker_id));
        }
        if (key.equals(KEY_PREF_ACCOUNT_DEV_ID)) {
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_DEV_ID, getResources().getString(R.string.communicate_default_account_dev_id));
        }
        if (key.equals(KEY_PREF_ACCOUNT_SYSTEM_TYPE)) {
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_SYSTEM_TYPE, getResources().getString(R.string.communicate_default_account_system_type));
        }
        if (key.equals(KEY_PREF_ACCOUNT_USER_DEV_TYPE)) {
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_USER_DEV_TYPE, getResources().getString(R.string.communicate_default_account_user_dev_type));
        }
        if (key.equals(KEY_PREF_ACCOUNT_USER_INFO)) {
            // The stored text, or the default from resources if none is set, is read before the
            // summary refresh so PhoneAccount receives the same value the summary will show.
            String text = sharedPreferences.getString(key, getResources().getString(R.string.communicate_default_account_user_info));
            PhoneAccount sdk = PhoneAccount.getInstance();
            sdk.setPhone(text);
            setSummaryForEditTextPref(sharedPreferences, KEY_PREF_ACCOUNT_USER_INFO, getResources().getString(R.string.communicate_default_account_user_info));
        }

    }

    /**
     * Sets the summary and copies the value only when it is one of the list's values; for an
     * unknown value findIndexOfValue returns -1 and the preference is left unchanged. For a stored
     * value at index 2, the summary shows the label in getEntries()[2].
     */
    private void setSummaryForListPref(SharedPreferences sharedPreferences, String key, String def) {
        ListPreference listPreference = (ListPreference) findPreference(key);
        String text = sharedPreferences.getString(key, def);
        int index = listPreference.findIndexOfValue(text);
        if (index != -1) {
            listPreference.setSummary("当前设置为：" + listPreference.getEntries()[index].toString());
            PreferenceSetting.setString(this, key, text);
        }
    }

    /**
     * Always writes the value, stored or default, to PreferenceSetting, so opening the screen once
     * saves the defaults there.
     */
    private void setSummaryForEditTextPref(SharedPreferences sharedPreferences, String key, String def) {
        EditTextPreference editTextPreference = (EditTextPreference) findPreference(key);
        String text = sharedPreferences.getString(key, def);
        editTextPreference.setSummary("当前设置为：" + text);
        PreferenceSetting.setString(this, key, text);
    }

    /**
     * Copies the checkbox state to PreferenceSetting without touching any summary.
     */
    private void setCheckboxPref(SharedPreferences sharedPreferences, String key, boolean isDefaultChecked) {
        boolean isCheck = sharedPreferences.getBoolean(key, isDefaultChecked);
        PreferenceSetting.setBoolean(this, key, isCheck);
    }
}
