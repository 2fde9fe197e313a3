/*
 * Builds a Retrofit client for the OAuth token endpoint and hands out calls that request an access
 * token. The constructor binds AccessTokenService to a base URL passed through EnvUtil.resolveUrl,
 * and to a Gson converter that parses replies into AccessTokenBean. requestAccessToken only
 * forwards its arguments to that service.
 */
package com.baidu.spil.sdk.httplibrary;

import com.baidu.spil.sdk.httplibrary.bean.AccessTokenBean;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * @name AccessTokenCall
 * @desc access token call
 */
public class AccessTokenCall {
    private Retrofit retrofit;
    private AccessTokenService tokenService;

    public AccessTokenCall() {

        // The literal base URL ends in "/", which Retrofit requires so that the relative "token"
        // path is appended after it.
        retrofit = new Retrofit.Builder()
                .baseUrl(EnvUtil.resolveUrl("https://openapi.baidu.com/oauth/2.0/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        tokenService = retrofit.create(AccessTokenService.class);

    }

    /**
     * @param grant_type    grant type
     * @param client_id     client id
     * @param client_secret client secret
     * @param bduss         bduss
     * @param scope         scope
     */
    public Call<AccessTokenBean> requestAccessToken(String grant_type,
                                                    String client_id,
                                                    String client_secret,
                                                    String bduss,
                                                    String scope) {
        // The returned Call has not run yet; the caller must execute or enqueue it, and a Call can
        // run only once.
        return tokenService.requestAccessToken(
                grant_type,
                client_id,
                client_secret,
                bduss,
                scope);
    }

}
