/*
 * Builds an OkHttp client for the SMS verification service and computes request signatures. Every
 * request from the client passes through an interceptor that adds the current account's token and
 * device id as headers, then through a logging interceptor. The signature is a digest of the
 * business code, user name, password and message body joined in that order.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.verifycode;

import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.Utils;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class PhoneCodeUtil {

    private static final String CONTENT_TYPE = "application/json, application/xml";
    private static final String ACCEPT = "*/*";
    private static final String TAG = PhoneCodeUtil.class.getSimpleName();
    private static final String VERIFY_CODE_URL_TEST = "http://sms-staging.example/api/v1/";
    private static final String VERIFY_CODE_URL_ONLINE = "http://sms.example/api/v1/";
    private static final String BUSSCODE = "YOUR_BUSINESS_CODE";
    private static final String USER_NAME = "YOUR_USER_NAME";
    private static final String PASSWORD = "YOUR_PASSWORD";
    private static final String SIGNATURE = "";


    private Gson gson;
    private Retrofit retrofit;

    public PhoneCodeUtil() {
        gson = new Gson();
    }


    private OkHttpClient genericClient() {
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Runs for every request: header() replaces any existing token or deviceId header, and
        // method and body are copied unchanged, so only the headers differ from the original.
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request original = chain.request();

                // The account values are fetched again on each request rather than captured when
                // the client is built.
                AccountManager instance = AccountManager.getInstance();

                // Request customization: add request headers
                // token & deviceId
                Request.Builder requestBuilder = original.newBuilder()
                        .header("token", instance.getAccessToken2())
                        .header("deviceId", instance.getDeviceId())
                        .method(original.method(), original.body());

                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        // add logger
        addLog(httpClient);
        OkHttpClient client = httpClient.build();
        return client;
    }

    /**
     * 根据业务编码，用户名，秘钥，来生成签名值
     *
     * @param body 消息体
     * @return 签名值
     */
    private String getSignature(String body) {
        // 拼接业务编码、用户名、密码和消息体，并转成u8字符串
        String result = BUSSCODE + USER_NAME + PASSWORD + body;

        try {
            result = new String(result.getBytes("UTF-8"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Utils.digest receives the joined text, so any change to the constants, their order or
        // the body changes the signature.
        String signature = Utils.digest(result);

        LogUtil.logError(TAG, "signature " + signature);

        return signature;
    }

    /**
     * 设置日志
     */
    private OkHttpClient.Builder addLog(OkHttpClient.Builder httpClient) {
        // Level NONE keeps the interceptor silent; raising it here sends OkHttp request and
        // response lines to the library's debug logger.
        HttpLoggingInterceptor.Level debug = HttpLoggingInterceptor.Level.NONE;

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                com.baidu.spil.sdk.httplibrary.util.LogUtil.debug(TAG, "OkHttp ==== Message: " + message);
            }
        });

        loggingInterceptor.setLevel(debug);

        httpClient.addInterceptor(loggingInterceptor);

        return httpClient;
    }

}
