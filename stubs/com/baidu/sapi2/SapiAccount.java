// Stand-in for the Baidu Passport (SAPI) sign-in SDK (not served by any registry): it shows no
// login page. It signs in the account named by the system property "assistant.passport.account"
// ("uid:bduss" or "uid:bduss:displayname") and fails when none is set.
package com.baidu.sapi2;

public class SapiAccount {

    public String uid;
    public String bduss;
    public String displayname;

    SapiAccount(String uid, String bduss, String displayname) {
        this.uid = uid;
        this.bduss = bduss;
        this.displayname = displayname;
    }

    /**
     * A field of the session by name: "uid", "bduss" or "displayname"; else null.
     */
    public String getSapiAccountInfo(String key) {
        if ("uid".equals(key)) {
            return uid;
        } else if ("bduss".equals(key)) {
            return bduss;
        } else if ("displayname".equals(key)) {
            return displayname;
        }
        return null;
    }
}
