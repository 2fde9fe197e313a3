/*
 * Runs the OAuth authorization-code sign-in inside a full-screen dialog that holds a WebView.
 * authorize builds the authorize URL, resolved through EnvUtil, and loads it; the WebView client
 * catches the navigation to the bdconnect redirect and passes it to onRedirect. A code, an error
 * or the dialog closing each end in finish, and the finished flag lets finish report only once per
 * authorize call. cancel dismisses the dialog, and the dismiss listener turns that into a
 * cancellation unless a result was already reported.
 */
package com.baidu.duer.smartmate.user.oauth;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.duer.smartmate.DuerApp;
import com.baidu.duer.smartmate.out.DuerConstant;
import com.baidu.duer.smartmate.out.OauthParam;
import com.baidu.duer.smartmate.out.oauth.ILoginAdaptor;
import com.baidu.duer.smartmate.out.oauth.IOauthCallback;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;

import org.json.JSONObject;

/**
 * Baidu OAuth sign-in: shows the authorize page of the client in a dialog and catches the
 * redirect. A redirect with "code" reports the code as JSON {"code": "..."}; one with "error"
 * reports OAUTH_CODE_ERROR; closing the dialog reports OAUTH_CANCELLED. Results go to the given
 * callback and to the login adaptor set on DuerApp.
 */
public class Baidu {
    public enum OauthType {
        appSdk
    }

    private static final String AUTHORIZE_URL = "https://openapi.baidu.com/oauth/2.0/authorize";
    private static final String REDIRECT_URI = "bdconnect://success";

    private final String clientId;
    private final OauthType type;
    private Dialog dialog;
    private IOauthCallback callback;
    private boolean finished;

    /**
     * The activity is not kept. clientId is used only when authorize gets a null OauthParam.
     */
    public Baidu(Activity activity, String clientId, OauthType type) {
        this.clientId = clientId;
        this.type = type;
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void authorize(Activity activity, OauthParam param, IOauthCallback callback, String scope) {
        this.callback = callback;
        // Reset so that a new authorize call can report again after an earlier one finished.
        this.finished = false;
        // Example: with param null, scope null and type appSdk, the query has response_type=code,
        // the stored client_id, the encoded redirect_uri, scope=basic, display=mobile and
        // login_type=appSdk.
        Uri url = Uri.parse(EnvUtil.resolveUrl(AUTHORIZE_URL)).buildUpon()
                .appendQueryParameter("response_type", "code")
                .appendQueryParameter("client_id", param != null ? param.getClientId() : clientId)
                .appendQueryParameter("redirect_uri", REDIRECT_URI)
                .appendQueryParameter("scope", scope == null ? "basic" : scope)
                .appendQueryParameter("display", "mobile")
                .appendQueryParameter("login_type", type.name())
                .build();
        WebView webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the redirect is caught. Returning true keeps the WebView from loading the
                // custom scheme, and every other url loads normally.
                if (url != null && url.startsWith(REDIRECT_URI)) {
                    onRedirect(Uri.parse(url));
                    return true;
                }
                return false;
            }
        });
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(webView);
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                // Any dismissal, by the user or by cancel, reports a cancellation. After a
                // redirect, finish has already run, so this call does nothing.
                finish(DuerConstant.OAUTH_CANCELLED, "oauth cancelled", null);
            }
        });
        dialog.show();
        webView.loadUrl(url.toString());
    }

    /**
     * Closes the sign-in page; a sign-in still open reports OAUTH_CANCELLED.
     */
    public void cancel() {
        // Before any authorize, dialog is null and this does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private void onRedirect(Uri uri) {
        String code = uri.getQueryParameter("code");
        if (code != null) {
            try {
                // The result is JSON text; for example, the code abc gives {"code":"abc"}. The 0
                // is not reported, because a non-null result selects success.
                finish(0, null, new JSONObject().put("code", code).toString());
            } catch (Exception e) {
                finish(DuerConstant.OAUTH_CODE_ERROR, e.getMessage(), null);
            }
        } else {
            // With no code, the error query parameter, which may be null, becomes errorInfo.
            finish(DuerConstant.OAUTH_CODE_ERROR, uri.getQueryParameter("error"), null);
        }
        // Closing comes after finish, so the dismiss listener's cancellation is dropped by the
        // finished flag.
        cancel();
    }

    private void finish(int errorNo, String errorInfo, String result) {
        if (finished) {
            return;
        }
        finished = true;
        ILoginAdaptor adaptor = DuerApp.getInstance().getLoginAdaptor();
        // A non-null result selects success. The callback and the adaptor from DuerApp are each
        // told, and either may be null.
        if (result != null) {
            if (callback != null) {
                callback.onSuccess(result);
            }
            if (adaptor != null) {
                adaptor.onLoginSuccess(result);
            }
        } else {
            if (callback != null) {
                callback.onError(errorNo, errorInfo);
            }
            if (adaptor != null) {
                adaptor.onLoginError(errorNo, errorInfo);
            }
        }
    }
}
