// Stand-in for the Baidu Passport (SAPI) sign-in SDK (not served by any registry): it shows no
// login page. It signs in the account named by the system property "assistant.passport.account"
// ("uid:bduss" or "uid:bduss:displayname") and fails when none is set.
package com.baidu.sapi2.shell.result;

import com.baidu.sapi2.result.SapiResult;
import com.baidu.sapi2.utils.enums.AccountType;

public class WebAuthResult extends SapiResult {

    public AccountType accountType = AccountType.NORMAL;
    private final String loginType;

    public WebAuthResult(String loginType) {
        this.loginType = loginType;
    }

    public String getLoginType() {
        return loginType;
    }

    /**
     * Closes the SDK's login page; the stand-in has none open.
     */
    public void finishActivity() {
    }
}
