/*
 * Builds one Retrofit client per instance and wraps CoreRetrofitService endpoints as methods that
 * turn beans or strings into JSON request bodies. Each method returns an unexecuted Call for the
 * caller to run. The constructor fixes the base URL from the environment index in EnvUtil. The
 * OkHttp client chains an optional caller interceptor, per-request headers from an
 * IHeaderInterceptor, timeouts, RetrofitUtil's logging step and a login-status check. That check
 * reads the loginStatus response header and reports known values on the main thread to one static
 * LoginStateListener shared by all instances. CoreCallback sorts Retrofit responses into success,
 * empty body and HTTP error.
 */
package com.baidu.spil.sdk.httplibrary;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.spil.sdk.httplibrary.alarm.AlarmResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.AccessTokenBean;
import com.baidu.spil.sdk.httplibrary.bean.AlbumResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.BindDeviceBean;
import com.baidu.spil.sdk.httplibrary.bean.DeleteDefinitionResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.DeviceInfoBean;
import com.baidu.spil.sdk.httplibrary.bean.FeedBackBean;
import com.baidu.spil.sdk.httplibrary.bean.H5SupportInfo;
import com.baidu.spil.sdk.httplibrary.bean.LeaveMsgSendBean;
import com.baidu.spil.sdk.httplibrary.bean.PlayListRequestBean;
import com.baidu.spil.sdk.httplibrary.bean.PlayListResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.PlayModeRequestBean;
import com.baidu.spil.sdk.httplibrary.bean.PlayRequestBean;
import com.baidu.spil.sdk.httplibrary.bean.ReCommandResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.ResourceResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.ResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.SetDefinitionResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.SpeakerBean;
import com.baidu.spil.sdk.httplibrary.bean.TopicsResponseBean;
import com.baidu.spil.sdk.httplibrary.bean.UserInfoBean;
import com.baidu.spil.sdk.httplibrary.bean.VersionBean;
import com.baidu.spil.sdk.httplibrary.customization.CustomizationEvent;
import com.baidu.spil.sdk.httplibrary.directive.AudioData;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;
import com.baidu.spil.sdk.httplibrary.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.util.RetrofitUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Url;

public class CoreRetrofitCall {
    /**
     * Created once in the constructor; every wrapper below delegates to it.
     */
    protected CoreRetrofitService service;
    /**
     * Read on every request by the header interceptor. If it is null, all identity headers are
     * sent as empty strings.
     */
    private IHeaderInterceptor headerInterceptor;
    /**
     * Used only to serialize request beans. Response bodies are parsed by the converter factory
     * registered on the Retrofit builder.
     */
    private Gson gson;
    /**
     * Static, so one listener serves every instance, and it is read afresh on each response.
     * Setting a new one replaces the previous one.
     */
    private static LoginStateListener loginStateListener;

    public static void setLoginStateListener(LoginStateListener loginStateListener) {
        CoreRetrofitCall.loginStateListener = loginStateListener;
    }

    public static void clearLoginStateListener() {
        CoreRetrofitCall.loginStateListener = null;
    }

    public CoreRetrofitCall(IHeaderInterceptor headerInterceptor) {
        // The shorter constructors pass null for the event interceptor and the cache;
        // createHttpClient then skips both.
        this(headerInterceptor, null);
    }

    public CoreRetrofitCall(IHeaderInterceptor headerInterceptor, Interceptor eventIceptor) {
        this(headerInterceptor, eventIceptor, null);
    }

    public CoreRetrofitCall(IHeaderInterceptor headerInterceptor, Interceptor eventIceptor,
                            Cache cache) {
        // Instance field initializers, including mainHandler, have already run before this body.
        // The login-state interceptor built in createHttpClient can therefore post to the main
        // thread.
        gson = new Gson();
        this.headerInterceptor = headerInterceptor;
        OkHttpClient httpClient = createHttpClient(cache, eventIceptor);
        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .baseUrl(resolveBaseUrl())
                .build();
        service = retrofit.create(CoreRetrofitService.class);
    }

    //--------------------------appEvent-------------------------------------------------------------
    public Call<ResponseBody> postPushEvent(PushEventV2 request) {
        RequestBody body = buildJsonBody(gson.toJson(request));
        return service.postAppEvent(body);
    }

    public Call<ResponseBody> postJson(String json) {
        RequestBody body = buildJsonBody(json);
        return service.postAppEvent(body);
    }

    /**
     * Alias of postJson; both post the given string unchanged as the JSON body to postAppEvent.
     */
    public Call<ResponseBody> postEvent(String json) {
        return postJson(json);
    }

    public Call<ResponseBody> sendPushEvent(PushEvent event) {
        return service.postAppEvent(buildJsonBody(gson.toJson(event)));
    }

    //--------------------------channelId-------------------------------------------------------------
    public Call<ResponseBean> fetchStatusBean() {
        // Takes no arguments and returns the response parsed as ResponseBean, unlike fetchStatus,
        // which returns the raw body.
        return service.removeChannelId();
    }

    public Call<ResponseBody> fetchStatus() {
        return service.uploadUuid();
    }

    /**
     * Alias of fetchStatus.
     */
    public Call<ResponseBody> createCall() {
        return fetchStatus();
    }

    //--------------------------Speaker-------------------------------------------------------------
    public Call<ResponseBody> postRequest(String request) {
        RequestBody body = buildJsonBody(request);
        return service.registerSpeaker(body);
    }

    /**
     * Alias of postRequest: the string is posted as-is as the JSON body.
     */
    public Call<ResponseBody> registerSpeaker(String request) {
        return postRequest(request);
    }

    /**
     * Serializes the bean with gson and returns the response parsed as DeviceInfoBean.
     */
    public Call<DeviceInfoBean> postSpeaker(SpeakerBean speakerBean) {
        RequestBody body = buildJsonBody(gson.toJson(speakerBean));
        return service.getSpeakerInfo(body);
    }

    public Call<BindDeviceBean> fetchBindDevice() {
        return service.getBindList();
    }

    /**
     * Alias of fetchBindDevice.
     */
    public Call<BindDeviceBean> getBindDevices() {
        return fetchBindDevice();
    }

    //--------------------------Message-------------------------------------------------------------
    public Call<ResponseBody> fetchPageLarge(long time) {
        // Same service call as fetchPageById, differing only in the second argument: 10 here, 1000
        // there.
        return service.getDeviceMessageList(time, 10);
    }

    public Call<ResponseBody> fetchPageById(long time) {
        return service.getDeviceMessageList(time, 1000);
    }

    public Call<ResponseBody> fetchPageSmall(long time) {
        // Passes the caller's time with a fixed second argument of 10.
        return service.queryPreviousMessageList(time, 10);
    }

    public Call<ResponseBody> fetchByKey(String timestamp) {
        // Sends the given timestamp string with a fixed second argument of 1.
        return service.changeLeaveMsgStatus(timestamp, 1);
    }

    public Call<ResponseBody> fetchByName(String name) {
        return service.getLeaveMsg(name);
    }

    public Call<ResponseBody> sendLeaveMsg(LeaveMsgSendBean bean) {
        String json = gson.toJson(bean);
        RequestBody body = buildJsonBody(json);
        return service.addLeaveMsg(body);
    }

    public Call<ResponseBody> getLeaveMsgsBefore(long time) {
        // getLeaveMsgsBefore uses nextLeaveMsgList and getLeaveMsgsAfter uses getLeaveMsgList;
        // both pass the caller's time and a fixed 10.
        return service.nextLeaveMsgList(time, 10);
    }

    public Call<ResponseBody> getLeaveMsgsAfter(long time) {
        return service.getLeaveMsgList(time, 10);
    }

    /**
     * Posts the JSON string unchanged and returns the response parsed as AlarmResponseBean.
     */
    public Call<AlarmResponseBean> postAlarmJson(String json) {
        RequestBody body = buildJsonBody(json);
        return service.operateAlarmReminder(body);
    }

    public Call<ResponseBody> postJsonBody(String json) {
        RequestBody body = buildJsonBody(json);
        return service.operateAlarm(body);
    }

    //--------------------------prsn-------------------------------------------------------------
    public Call<ResponseBody> updateUserInfo(UserInfoBean userInfoBean) {
        RequestBody body = buildJsonBody(gson.toJson(userInfoBean));
        return service.updateUserSign(body);
    }

    /**
     * The overloads differ by argument type. A whole UserInfoBean goes to updateUserSign and
     * returns the raw body; a nested UserInfo goes to updateSpeaker and returns a parsed
     * ResponseBean.
     */
    public Call<ResponseBean> updateUserInfo(UserInfoBean.UserInfo userInfo) {
        RequestBody body = buildJsonBody(gson.toJson(userInfo));
        return service.updateSpeaker(body);
    }

    //--------------------------Feedback-------------------------------------------------------------
    public Call<ResponseBody> postFeedback(FeedBackBean feedBackBean) {
        String toJson = gson.toJson(feedBackBean);
        RequestBody body = buildJsonBody(toJson);
        return service.newFeedback(body);
    }

    public Call<ResponseBody> reportRecognizeError(long id, String content, String type) {
        // Contact is always sent as an empty string, and the single type is wrapped in a one-item
        // list.
        FeedBackBean bean = new FeedBackBean();
        bean.setContact("");
        bean.setContent(content);
        List<String> types = new ArrayList<>();
        types.add(type);
        bean.setType(types);
        String json = gson.toJson(bean);
        RequestBody body = buildJsonBody(json);
        // Differs from reportResultError only in the two integer arguments, 0 and 1 here against 1
        // and 0 there.
        return service.insFeedback(body, 0, 1, String.valueOf(id));
    }

    public Call<ResponseBody> reportResultError(long id, String content, String type) {
        FeedBackBean bean = new FeedBackBean();
        bean.setContact("");
        bean.setContent(content);
        List<String> types = new ArrayList<>();
        types.add(type);
        bean.setType(types);
        String json = gson.toJson(bean);
        RequestBody body = buildJsonBody(json);
        return service.insFeedback(body, 1, 0, String.valueOf(id));
    }

    public Call<ResponseBody> checkVersion(VersionBean versionBean) {
        // Serializes the VersionBean and posts it to uploadLogStatus.
        String json = gson.toJson(versionBean);
        RequestBody body = buildJsonBody(json);
        return service.uploadLogStatus(body);
    }

    //--------------------------Po-------------------------------------------------------------
    public Call<ResponseBody> postMap(Map<String, Object> post) {
        // The map is handed to the service unchanged; no JSON body is built here.
        return service.getSkillsData(post);
    }

    public Call<ResponseBody> postMapAlt(Map<String, Object> post) {
        return service.getSkillDetail(post);
    }

    public Call<ResponseBody> fetchSettings() {
        return service.initSkills();
    }

    //--------------------------customization-------------------------------------------------------------
    public Call<SetDefinitionResponseBean> postCustomization(CustomizationEvent customizationEvent,
                                                             long id) {
        RequestBody body = buildJsonBody(gson.toJson(customizationEvent));
        // An id of 0 selects the arguments 3 and 0; any other id selects 1 and the id itself. For
        // example, id 42 becomes (body, 1, 42).
        if (id == 0) {
            return service.proxyAiCommand(body, 3, 0);
        }
        return service.proxyAiCommand(body, 1, id);
    }

    public Call<ResponseBody> viewCustomization(CustomizationEvent customizationEvent) {
        RequestBody body = buildJsonBody(gson.toJson(customizationEvent));
        // Always passes 0 and 0 and returns the raw body instead of a parsed bean.
        return service.proxyAiCommandRaw(body, 0, 0);
    }

    public Call<DeleteDefinitionResponseBean> deleteCustomization(CustomizationEvent customizationEvent
            , long id) {
        RequestBody body = buildJsonBody(gson.toJson(customizationEvent));
        // An id of 0 sends 0 and 0; any other id sends 2 and the id. For example, id 7 becomes
        // (body, 2, 7).
        if (id == 0) {
            return service.proxyDeleteDefinition(body, 0, 0);
        }
        return service.proxyDeleteDefinition(body, 2, id);
    }

    public Call<ReCommandResponseBean> getReCommandList(int page) {
        // Sends the caller's page with a fixed 10 as the second argument.
        return service.getRecommendCommands(page, 10);
    }

    //--------------------------column-------------------------------------------------------------
    public Call<ResourceResponseBean> fetchResources() {
        return service.getResourcesAlbum();
    }

    public Call<ResponseBody> fetchPagedItems(long id, int pageIndex, int pageSize) {
        // The third argument is always 10 and the caller's pageSize goes fourth. getRankList
        // passes its style parameter into this slot.
        return service.getDailyTodayReminder(id, pageIndex, 10, pageSize);
    }

    public Call<ResponseBody> getRankList(long id, int pageIndex, int style) {
        return fetchPagedItems(id, pageIndex, style);
    }

    public Call<AlbumResponseBean> fetchAlbum(String type, String id) {
        // Passes type, a fixed 10, then id, in that order.
        return service.getAlbumData(type, 10, id);
    }

    public Call<TopicsResponseBean> fetchTopics(int pageIndex) {
        // Sends the caller's pageIndex with a fixed 10.
        return service.getTopics(pageIndex, 10);
    }

    //--------------------------audio-------------------------------------------------------------
    public Call<AudioData> postAudioEvent(AudioEvent audioEvent) {
        // Serializes the AudioEvent and returns the response parsed as AudioData.
        String toJson = gson.toJson(audioEvent);
        RequestBody body = buildJsonBody(toJson);
        return service.getHttpService(body);
    }

    public Call<ResponseBody> fetchConfig(String json) {
        buildJsonBody(json);
        return service.getNightModeConfig();
    }

    public Call<ResponseBody> postJsonRaw(String json) {
        RequestBody body = buildJsonBody(json);
        // Posts the string unchanged to updateNightModeConfig and returns the raw body.
        return service.updateNightModeConfig(body);
    }

    //--------------------------light-------------------------------------------------------------
    public Call<ResponseBody> queryLight(String json) {
        // queryLight and updateLight both post the caller's JSON string unchanged, to different
        // service methods.
        return service.queryLight(buildJsonBody(json));
    }

    public Call<ResponseBody> updateLight(String json) {
        return service.updateLight(buildJsonBody(json));
    }

    /****************************player**********************************************/
    public Call<PlayListResponseBean> fetchPlayList(PlayListRequestBean bean) {
        String toJson = gson.toJson(bean);
        RequestBody body = buildJsonBody(toJson);
        // Returns the response parsed as PlayListResponseBean.
        return service.getPlayList(body);
    }

    public Call<ResponseBody> postPlay(PlayRequestBean bean) {
        String toJson = gson.toJson(bean);
        RequestBody body = buildJsonBody(toJson);
        // postPlay, setPlayerMode and getPlayerMode all post to reportPlayReturnDirective. The two
        // mode methods are told apart only by the type field of their body.
        return service.reportPlayReturnDirective(body);
    }

    /****************************tmd**********************************************/
    public Call<AccessTokenBean> fetchAccessToken(String clientId, String clientSecret,
                                                  String grantType, String scope) {
        // The four credential values are passed straight through, in the order given.
        return service.getAccessToken(clientId, clientSecret, grantType, scope);
    }

    /****************************playerMode**********************************************/
    public Call<ResponseBody> setPlayerMode(String mode, String token) {
        PlayModeRequestBean bean = new PlayModeRequestBean();
        // setPlayerMode sends type plus a param holding mode and token; getPlayerMode sends type
        // alone with no param.
        bean.setType("setPlayerMode");
        PlayModeRequestBean.Param param = new PlayModeRequestBean.Param();
        param.setMode(mode);
        param.setToken(token);
        bean.setParam(param);
        String toJson = gson.toJson(bean);
        RequestBody body = buildJsonBody(toJson);
        return service.reportPlayReturnDirective(body);
    }

    public Call<ResponseBody> getPlayerMode() {
        PlayModeRequestBean bean = new PlayModeRequestBean();
        bean.setType("getPlayerMode");
        String toJson = gson.toJson(bean);
        RequestBody body = buildJsonBody(toJson);
        return service.reportPlayReturnDirective(body);
    }


    public Call<H5SupportInfo> fetchH5Support(String deviceid, String appid) {
        // Passes the device id and app id straight to the service and returns the parsed
        // H5SupportInfo.
        return service.queryOfflinePackageUpdate(deviceid, appid);
    }

    //-------------------------temp------------------------------------------------------
    public Call<ResponseBody> fetchUrl(@Url String url) {
        return service.getUrl(url);
    }

    public Call<ResponseBody> fetchRawUrl(String url) {
        // fetchUrl and fetchRawUrl forward the string to different service methods, getUrl and
        // getFromUrl.
        return service.getFromUrl(url);
    }

    public Call<ResponseBody> postWithBody(String url, String request) {
        // Posts the caller's JSON string to the given URL instead of a fixed endpoint under the
        // base URL.
        return service.postUrl(url, buildJsonBody(request));
    }
    //****************************static info**********************************************/

    public static final String[] environmentNames = { "线上环境", "沙盒环境", "开发环境"};

    public static String getBaseUrl() {
        // Alias of resolveBaseUrl, kept public and static so the URL can be read without an
        // instance.
        return resolveBaseUrl();
    }

    public static String resolveBaseUrl() {
        // Index 0 selects the production host and 2 a fixed-IP development server over plain HTTP.
        // Any other value, including 1, selects the sandbox host. This follows the order of
        // environmentNames: online, sandbox, development.
        String apiUrl = "";
        // 环境序号与 environmentNames 对应
        switch (EnvUtil.getInstance().getZero()) {
            case 0:
                apiUrl = "https://mel.speaker.example/spil/appController/v01/";
                break;
            case 2:
                apiUrl = "http://203.0.113.37:8082/spil/appController/v01/";
                break;
            default:
                apiUrl = "https://mel-sandbox.speaker.example/spil/appController/v01/";
                break;
        }
        LogUtil.debug("CoreRetrofitCall", apiUrl);
        // The chosen URL is logged, then passed through EnvUtil.resolveUrl, and that result is
        // what Retrofit uses.
        return EnvUtil.resolveUrl(apiUrl);
    }

    protected RequestBody buildJsonBody(String json) {
        // A null or empty string becomes "" and an error is logged. A body is still created, so
        // the request goes out with an empty JSON body instead of failing here.
        if (TextUtils.isEmpty(json)) {
            json = "";
            LogUtil.error("CoreRetrofitCall", "getJsonRequestBody json is empty");
        }
        return RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
    }

    protected OkHttpClient createHttpClient(Cache cache, Interceptor eventIceptor) {
        // OkHttp runs application interceptors in the order they are added. The caller's
        // interceptor runs first, then the header step, then whatever RetrofitUtil adds, and the
        // login-state check last, after the headers are already on the request.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        if (eventIceptor != null) {
            httpClient = httpClient.addInterceptor(eventIceptor);
        }
        if (cache != null) {
            // A cache is attached only when one was passed in; otherwise the client has none.
            httpClient.cache(cache);
        }
        httpClient = addHeaderInterceptor(httpClient);
        httpClient = applyTimeouts(httpClient);
        httpClient = RetrofitUtil.addHttpLogging(httpClient);
        httpClient = addLoginStateInterceptor(httpClient);

        return httpClient.build();
    }

    protected OkHttpClient.Builder applyTimeouts(OkHttpClient.Builder httpClient) {
        // Connecting fails after 5 seconds; reading or writing the body fails after 8 seconds.
        httpClient.connectTimeout(5, TimeUnit.SECONDS);
        httpClient.readTimeout(8, TimeUnit.SECONDS);
        httpClient.writeTimeout(8, TimeUnit.SECONDS);
        return httpClient;
    }

    protected OkHttpClient.Builder addHeaderInterceptor(OkHttpClient.Builder httpClient) {
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request original = chain.request();
                // Headers are fetched for each request, so a new token takes effect on the next
                // call without rebuilding the client.
                Headers headers = null;
                if (headerInterceptor != null) {
                    headers = headerInterceptor.getHeaders();
                }

                if (headers != null) {
                    // A non-empty token is logged only as "***"; the other header values are
                    // logged as they are.
                    LogUtil.debug("CoreRetrofitCall",
                            "OkHttp ==== Headers: token = "
                                    + (TextUtils.isEmpty(headers.getToken()) ? "" : "***"));
                    LogUtil.debug("CoreRetrofitCall",
                            "OkHttp ==== Headers: imei = " + headers.getImei());
                    LogUtil.debug("CoreRetrofitCall",
                            "OkHttp ==== Headers: deviceid = " + headers.getDeviceId());
                    LogUtil.debug("CoreRetrofitCall",
                            "OkHttp ==== Headers: channelid = " + headers.getChannelId());
                    LogUtil.debug("CoreRetrofitCall",
                            "OkHttp ==== Headers: version = " + headers.getVersion());
                    LogUtil.debug("CoreRetrofitCall",
                            "OkHttp ==== Headers: uuid = " + headers.getUuid());
                }

                Request.Builder requestBuilder;
                // A null header source, or an empty version, leads to this branch, which sends no
                // version header. With a null source, every header here is an empty string.
                if (headers == null || TextUtils.isEmpty(headers.getVersion())) {
                    requestBuilder = original.newBuilder()
                            .header("token", headers == null ? "" : headers.getToken())
                            .header("imei", headers == null ? "" : headers.getImei())
                            .header("deviceid", headers == null ? "" : headers.getDeviceId())
                            .header("channelid", headers == null ? "" : "" + headers.getChannelId())
                            .header("uuid", headers == null ? "" : headers.getUuid())
                            .header("devicetype", headers == null ? "" : headers.getDeviceType())
                            .method(original.method(), original.body());
                } else {
                    // OkHttp's header() rejects null values, so every getter used in this branch
                    // must return non-null. Each header() call also replaces any header of the
                    // same name already on the request.
                    requestBuilder = original.newBuilder()
                            .header("token", headers.getToken())
                            .header("version", headers == null ? "2" : headers.getVersion())
                            .header("imei", headers.getImei())
                            .header("deviceid", headers.getDeviceId())
                            .header("channelid", headers.getChannelId())
                            .header("uuid", headers.getUuid())
                            .header("devicetype", headers.getDeviceType())
                            .method(original.method(), original.body());
                }
                Request request = requestBuilder.build();
                return chain.proceed(request);
            }
        });
        return httpClient;
    }

    protected OkHttpClient.Builder addLoginStateInterceptor(OkHttpClient.Builder httpClient) {
        httpClient.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The request is sent first; the login status is checked only on the response that
                // comes back.
                Response response = chain.proceed(request);
                // A missing header yields null, which matches none of the status values below, so
                // no listener method is called.
                final String loginStatus = response.headers().get("loginStatus");
                LogUtil.debug("CoreRetrofitCall",
                        "http response header loginstatus = " + loginStatus);
                // This check only avoids an empty post; the actual call happens later on the main
                // thread.
                if (loginStateListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The static listener is read again because it may have been cleared
                            // between posting and running.
                            LoginStateListener listener = loginStateListener;
                            if (listener == null) {
                                return;
                            }
                            // "-4" means session expired, "-3" device unbound, "-1" invalid token
                            // and "-2" account locked. Any other value is ignored.
                            if ("-4".equals(loginStatus)) {
                                listener.onSessionExpired();
                            } else if ("-3".equals(loginStatus)) {
                                listener.onDeviceUnbound();
                            } else if ("-1".equals(loginStatus)) {
                                listener.onInvalidToken();
                            } else if ("-2".equals(loginStatus)) {
                                listener.onAccountLocked();
                            }
                        }
                    });
                }
                // The response is returned unchanged whatever loginStatus says, so the caller
                // still receives it.
                return response;
            }
        });
        return httpClient;
    }
    //****************************utils**********************************************/

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Leaves Retrofit's onFailure to subclasses, so network errors and exceptions are handled
     * there and not by the three methods below.
     */
    public abstract static class CoreCallback<T> implements Callback<T> {
        @Override
        public void onResponse(Call<T> call, retrofit2.Response<T> response) {
            // isSuccessful means an HTTP code from 200 to 299.
            if (response.isSuccessful()) {
                T bodyResponse = response.body();
                if (bodyResponse != null) {
                    LogUtil.debug("CoreRetrofitCall", "onResponseSuccess");
                    onSuccess(bodyResponse);
                } else {
                    // 这里网络无异常
                    LogUtil.error("CoreRetrofitCall", "onResponseBodyNull");
                    // For example, a 204 reply, or a 2xx whose body converts to null, ends up
                    // here.
                    onEmptyBody();
                }
            } else {
                LogUtil.error("CoreRetrofitCall", "onResponseFailed code = " + response.code());
                // For example, a 401 calls onHttpError(401); the error body is not read.
                onHttpError(response.code());
            }
        }

        public abstract void onSuccess(T bodyResponse);
        public abstract void onEmptyBody();
        public abstract void onHttpError(int httpCode);
    }

    /**
     * Implemented by the caller and set through setLoginStateListener. All four methods are called
     * on the main thread from the login-state interceptor.
     */
    public interface LoginStateListener {
        /**
         * 响应头 loginStatus 为 -4
         */
        void onSessionExpired();

        /**
         * 响应头 loginStatus 为 -1
         */
        void onInvalidToken();

        /**
         * 响应头 loginStatus 为 -3
         */
        void onDeviceUnbound();

        /**
         * 响应头 loginStatus 为 -2
         */
        void onAccountLocked();
    }
}
