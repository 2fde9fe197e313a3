package com.baidu.spil.ai.assistant.account;

import android.text.TextUtils;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.Utils;
import com.baidu.spil.sdk.httplibrary.AccessTokenCall;
import com.baidu.spil.sdk.httplibrary.bean.AccessTokenBean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Trades the Passport bduss for an access token of the speaker cloud (OAuth "token" endpoint)
 * and keeps it in AccountManager. The OAuth client id and secret are the application meta-data
 * "oauth_client_id" and "oauth_client_secret"; unset, they are left out of the request.
 */
public class AccessTokenFetcher {

    private static final String TAG = "AccessTokenFetcher";
    private static final String GRANT_TYPE = "bduss";
    private static final String SCOPE = "basic";

    /**
     * The answer of one fetch. onSuccess gets the token as "Bearer ..."; onFailed gets the HTTP
     * code or the error message. onGetToken and onFailure are the names other versions used and
     * are called from them.
     */
    public abstract static class IGetAccessToken {
        public void onSuccess(String token) {
            onGetToken(token);
        }

        public void onGetToken(String token) {
        }

        public void onFailed(String code) {
            onFailure(code);
        }

        public void onFailure(String error) {
        }
    }

    private static volatile AccessTokenFetcher instance;

    private final AccessTokenCall accessTokenCall = new AccessTokenCall();
    private Call<AccessTokenBean> call;

    private AccessTokenFetcher() {
    }

    public static AccessTokenFetcher getInstance() {
        if (instance == null) {
            synchronized (AccessTokenFetcher.class) {
                if (instance == null) {
                    instance = new AccessTokenFetcher();
                }
            }
        }
        return instance;
    }

    /**
     * @param listener may be null
     */
    public void fetchAccessToken(final String bduss, final IGetAccessToken listener) {
        if (TextUtils.isEmpty(bduss)) {
            LogUtil.logError(TAG, "bduss is empty");
            if (listener != null) {
                listener.onFailed("bduss is empty");
            }
            return;
        }
        call = accessTokenCall.requestAccessToken(GRANT_TYPE,
                Utils.getMetaValue(ASApplication.getAppContext(), "oauth_client_id"),
                Utils.getMetaValue(ASApplication.getAppContext(), "oauth_client_secret"),
                bduss, SCOPE);
        call.enqueue(new Callback<AccessTokenBean>() {
            @Override
            public void onResponse(Call<AccessTokenBean> call, Response<AccessTokenBean> response) {
                AccessTokenBean bean = response.body();
                if (response.isSuccessful() && bean != null && !TextUtils.isEmpty(bean.getAccessToken())) {
                    AccountManager.getInstance().saveAccessToken(bduss, bean);
                    LogUtil.logDebug(TAG, "access token fetched");
                    if (listener != null) {
                        listener.onSuccess(AccountManager.getInstance().getAccessToken());
                    }
                } else {
                    LogUtil.logError(TAG, "fetch failed, code = " + response.code());
                    if (listener != null) {
                        listener.onFailed(String.valueOf(response.code()));
                    }
                }
            }

            @Override
            public void onFailure(Call<AccessTokenBean> call, Throwable t) {
                LogUtil.logError(TAG, "fetch failed " + t.getMessage());
                if (listener != null && !call.isCanceled()) {
                    listener.onFailed(t.getMessage());
                }
            }
        });
    }

    /**
     * Drops the answer of the fetch in flight.
     */
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }
}
