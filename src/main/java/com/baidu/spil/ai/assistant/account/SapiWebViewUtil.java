package com.baidu.spil.ai.assistant.account;

import android.app.Activity;

import com.baidu.sapi2.SapiWebView;

/**
 * Prepares the Passport login page of LoginActivity.
 */
public class SapiWebViewUtil {

    public static void setup(Activity activity, SapiWebView webView) {
        webView.getSettings().setJavaScriptEnabled(true);
    }
}
