/*
 * Reports the app version and device details to a server and tells an optional listener when the
 * server accepts them. getInstance lazily creates one shared instance with double-checked locking.
 * uploadVersion fills a VersionBean from a fixed version string and android.os.Build fields, then
 * sends it asynchronously through CoreRetrofitCall with HeaderInterceptor. The listener fires only
 * on HTTP 200 with a JSON body whose "code" is 0. Every other outcome is only logged or printed,
 * so callers get no failure callback.
 */
package com.baidu.spil.ai.assistant.account;

import android.os.Build;

import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.VersionBean;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VersionUploadManager {

    /**
     * volatile makes sure a thread that reads a non-null instance also sees a fully constructed
     * object, which double-checked locking needs.
     */
    private static volatile VersionUploadManager instance;

    private VersionUploadManager() {
    }

    public static VersionUploadManager getInstance() {
        // This first check skips the lock on every call after the instance exists.
        if (instance == null) {
            synchronized (VersionUploadManager.class) {
                // This second check, made under the lock, stops two threads that both passed the
                // first check from each creating an instance.
                if (instance == null) {
                    instance = new VersionUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once; the outcome arrives later in the Retrofit callback. listener may be null,
     * in which case success is silently dropped.
     */
    public void uploadVersion(final UploadListener listener) {
        CoreRetrofitCall request = new CoreRetrofitCall(HeaderInterceptor.getInstance());
        VersionBean versionBean = new VersionBean();
        versionBean.setApkVersion("1.3.7");
        versionBean.setOsVersion(Build.VERSION.RELEASE);
        versionBean.setDeviceName(Build.BRAND);
        versionBean.setDeviceVersion(Build.MODEL);
        Call<ResponseBody> call = request.checkVersion(versionBean);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    ResponseBody body = response.body();
                    if (body != null) {
                        try {
                            // string() reads the whole body and throws IOException if reading
                            // fails; both that and malformed JSON end in the catch blocks below
                            // without calling the listener.
                            String responseStr = body.string();
                            LogUtil.logDebug("VersionUploadManager", "response is " + responseStr);
                            JSONObject object = new JSONObject(responseStr);
                            // getInt throws JSONException when "code" is missing or not numeric.
                            // For example, {"code":0} calls onUploadSuccess, while {"code":1}
                            // passes silently.
                            int code = object.getInt("code");
                            if (code == 0) {
                                if (listener != null) {
                                    listener.onUploadSuccess();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        LogUtil.logError("VersionUploadManager", "response body is null");
                    }
                } else {
                    LogUtil.logError("VersionUploadManager", "response code = " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                LogUtil.logError("VersionUploadManager", "network error");
            }
        });
    }

    public interface UploadListener {
        void onUploadSuccess();
    }
}
