/*
 * Retrofit interface for a GET to "token", relative to the base URL, with each argument sent as a
 * query parameter.
 */
package com.baidu.spil.sdk.httplibrary;

import com.baidu.spil.sdk.httplibrary.bean.AccessTokenBean;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * @name AccessTokenService
 * @desc access token service
 */
public interface AccessTokenService {
    /**
     * The third Java parameter is named app_secret but goes out as client_secret; Retrofit leaves
     * out any query parameter whose value is null.
     */
    @GET("token")
    Call<AccessTokenBean> requestAccessToken(
            @Query("grant_type") String grant_type,
            @Query("client_id") String client_id,
            @Query("client_secret") String app_secret,
            @Query("bduss") String bduss,
            @Query("scope") String scope);
}
