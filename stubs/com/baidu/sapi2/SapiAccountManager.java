// Stand-in for the Baidu Passport (SAPI) sign-in SDK (not served by any registry): it shows no
// login page. It signs in the account named by the system property "assistant.passport.account"
// ("uid:bduss" or "uid:bduss:displayname") and fails when none is set.
package com.baidu.sapi2;

public class SapiAccountManager {

    public static final String ACCOUNT_PROPERTY = "assistant.passport.account";

    private static final SapiAccountManager instance = new SapiAccountManager();

    private volatile SapiAccount session;

    public static SapiAccountManager getInstance() {
        return instance;
    }

    /**
     * The signed-in account, or null.
     */
    public SapiAccount getSession() {
        return session;
    }

    /**
     * A field of the signed-in account (see SapiAccount.getSapiAccountInfo), or null.
     */
    public String getSession(String key) {
        SapiAccount account = session;
        return account == null ? null : account.getSapiAccountInfo(key);
    }

    public void logout() {
        session = null;
    }

    /**
     * Signs in the account of the setting; null when the setting is missing or has no bduss.
     */
    SapiAccount login() {
        String setting = System.getProperty(ACCOUNT_PROPERTY);
        if (setting == null) {
            return null;
        }
        String[] parts = setting.split(":", 3);
        if (parts.length < 2 || parts[0].isEmpty() || parts[1].isEmpty()) {
            return null;
        }
        session = new SapiAccount(parts[0], parts[1], parts.length > 2 ? parts[2] : parts[0]);
        return session;
    }
}
