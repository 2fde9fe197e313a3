// Stand-in for the Baidu Passport (SAPI) sign-in SDK (not served by any registry): it shows no
// login page. It signs in the account named by the system property "assistant.passport.account"
// ("uid:bduss" or "uid:bduss:displayname") and fails when none is set.
package com.baidu.sapi2;

import android.view.View;

/**
 * Holds the views the SDK's login page would show; the stand-in has no page to show them on.
 */
public class PassportViewManager {

    private static final PassportViewManager instance = new PassportViewManager();

    public static class TitleViewModule {
        public int leftBtnImgVisible;
    }

    public static PassportViewManager getInstance() {
        return instance;
    }

    public void configTitle(TitleViewModule module) {
    }

    public void reloadWebview() {
    }

    public void setNoNetworkView(View view) {
    }

    public void setTimeoutView(View view) {
    }

    public void setWebviewLoadingView(View view) {
    }
}
