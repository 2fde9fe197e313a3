/*
 * Declares one GET that sends the caller's Cookie header value plus app_version and
 * operation_system query parameters, and returns the raw body.
 */
package com.baidu.spil.sdk.httplibrary;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

public interface UserApi {
    @GET("saiya/user/info")
    Call<ResponseBody> getUserInfo(@Header("Cookie") String header,
                                   @Query("app_version") String version,
                                   @Query("operation_system") String system);
}
