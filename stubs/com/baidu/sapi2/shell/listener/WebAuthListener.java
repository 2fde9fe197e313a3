// Stand-in for the Baidu Passport (SAPI) sign-in SDK (not served by any registry): it shows no
// login page. It signs in the account named by the system property "assistant.passport.account"
// ("uid:bduss" or "uid:bduss:displayname") and fails when none is set.
package com.baidu.sapi2.shell.listener;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.result.SapiResult;

public abstract class WebAuthListener {

    public abstract void onSuccess(SapiResult result);

    public abstract void onFailure(SapiResult result);

    public void beforeSuccess(SapiAccount account) {
    }

    public void onFinish() {
    }
}
