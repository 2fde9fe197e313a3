/*
 * Wraps the app's backend endpoints for contacts, call records, SMS codes, activation and
 * unbinding, net-disk audio, lab switch settings and a phone number lookup behind callback-style
 * methods. Each instance builds its own OkHttp client and Retrofit instance in initService and
 * creates one proxy per nested service interface. Most public methods call a private twin that
 * turns the arguments into a Retrofit Call, usually by serializing a request bean to JSON. A
 * dispatcher (opNet, opNetV2, opNetV3, deskOpt, settingOpt, phoneOp, or inline code in active and
 * unbind) then checks the network, enqueues the call and maps the outcome onto a nested result
 * interface.
 */
package com.baidu.speech.spil.sdk.comm.contact.net.contact;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.speech.spil.sdk.comm.account.PhoneAccount;
import com.baidu.speech.spil.sdk.comm.contact.bean.CodeBean;
import com.baidu.speech.spil.sdk.comm.contact.bean.Contact;
import com.baidu.speech.spil.sdk.comm.contact.net.ResponseBase;
import com.baidu.speech.spil.sdk.comm.contact.net.active.ActiveRequest;
import com.baidu.speech.spil.sdk.comm.contact.net.active.ActiveResponse;
import com.baidu.speech.spil.sdk.comm.contact.net.active.UnbindResponse;
import com.baidu.speech.spil.sdk.comm.contact.net.verifycode.PhoneCodeResponseBean;
import com.baidu.speech.spil.sdk.comm.contact.net.verifycode.PhoneNumResponseBean;
import com.baidu.speech.spil.sdk.comm.contact.net.verifycode.VerifyCodeBean;
import com.baidu.speech.spil.sdk.comm.contact.utils.GsonUtil;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.netdesk.DeskConstant;
import com.baidu.spil.ai.assistant.netdesk.bean.FileDetailBean;
import com.baidu.spil.ai.assistant.netdesk.bean.FileImportBean;
import com.baidu.spil.ai.assistant.netdesk.bean.FileNumBean;
import com.baidu.spil.ai.assistant.netdesk.net.ImportAudioRequest;
import com.baidu.spil.ai.assistant.netdesk.net.JudgeFileIfImport;
import com.baidu.spil.ai.assistant.netdesk.net.ManageRequest;
import com.baidu.spil.ai.assistant.netdesk.net.NetDeskBaseResponse;
import com.baidu.spil.ai.assistant.netdesk.net.PlayRequest;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.setting.net.BaseResponseV2;
import com.baidu.spil.ai.assistant.setting.net.SettingRequest;
import com.baidu.spil.ai.assistant.util.NetworkUtils;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.assistant.R;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.httplibrary.IHeaderInterceptor;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;
import com.baidu.spil.sdk.httplibrary.util.LogUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 联系人 操作网络处理逻辑
 */

public class ContactOperation {
    /**
     * Log tag used by every log call in this class, including the OkHttp interceptors and the
     * Retrofit callbacks. It is public, static and not final, so other code can read it or
     * reassign it.
     */
    public static String TAG = ContactOperation.class.getSimpleName();
    /**
     * Serializes the outgoing request beans. Responses are parsed by the separate Gson inside
     * GsonConverterFactory.create(), not by this instance, so any custom settings in GsonUtil
     * apply to requests only.
     */
    private Gson gson = GsonUtil.getGson();
    /**
     * Bound to the main looper so that login-state callbacks raised on OkHttp's network threads
     * reach the listener on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Both values are in seconds. READ_TIME_OUT also serves as the write timeout in setTimeout.
     */
    private static final int READ_TIME_OUT = 20; //read time out
    private static final int CONNECT_TIME_OUT = 20; //connect time out
    /**
     * Built once per instance in initService and used only there, to create the service proxies
     * below.
     */
    private Retrofit retrofit;
    /**
     * Supplies per-request header values. The header interceptor reads this field again on every
     * request, so replacing it through setHeaderInterceptor affects later calls without rebuilding
     * the client.
     */
    private IHeaderInterceptor headerInterceptor;
    /**
     * Header names written by addHeaders. LOGIN_STATUS is read from response headers instead.
     */
    private static final String TOKEN = "token";
    private static final String VERSION = "version";
    private static final String IMEI = "imei";
    private static final String DEVICE_ID = "deviceid";
    private static final String CHANNEL_ID = "channelid";
    private static final String UUID = "uuid";
    private static final String LOGIN_STATUS = "loginStatus";

    /**
     * Static, so one listener is shared by every ContactOperation instance and by every client
     * they build. Setting a new one replaces the old one, and clearing it stops all later
     * notifications.
     */
    private static CoreRetrofitCall.LoginStateListener statusListener; //登录状态改变监听器

    /**
     * Retrofit proxies for the nested service interfaces, all created in initService from the same
     * Retrofit instance and so sharing its client, base URL and converter.
     */
    private IContactService contractService;
    private IActiveService activeService;
    private IGetPhoneCodeService getPhoneCodeService;
    private IGetPhoneNumService getPhoneNumService;
    private INetDeskService netDeskService;
    private ILabSwitchService labSwitchService;


    /**
     * Uses the shared HeaderInterceptor instance as the header source and then builds the HTTP
     * stack, so the object is ready to issue calls as soon as it is constructed.
     */
    public ContactOperation() {
        headerInterceptor = HeaderInterceptor.getInstance();
        initService();
    }

    /**
     * Lets a caller supply its own header source. A null value is allowed: the header interceptor
     * then sends empty token, IMEI, device, channel and UUID headers and no version header.
     */
    public ContactOperation(IHeaderInterceptor headerInterceptor) {
        this.headerInterceptor = headerInterceptor;
        initService();
    }

    /**
     * Replaces the process-wide listener. Because addLoginStatus reads the field only when a
     * response arrives, a listener set after a call was enqueued still receives that call's
     * status.
     */
    public static void setLoginListener(CoreRetrofitCall.LoginStateListener listener) {
        statusListener = listener;
    }

    /**
     * After this call, responses that arrive later produce no login-state callbacks. Runnables
     * already posted check the field again and do nothing.
     */
    public static void clearLoginListener() {
        statusListener = null;
    }

    /**
     * Chooses a base URL from the environment value, builds the client, then creates every service
     * proxy. It must run before any request method is used, which both constructors ensure.
     */
    private void initService() {
        String baseUrl;
        // Only 0 and 2 have their own cases; any other value falls to the default base URL. The
        // chosen URL is passed through EnvUtil.resolveUrl before Retrofit sees it.
        int curEnv = EnvUtil.getInstance().getZero();
        switch (curEnv) {
            case 0:
                baseUrl = "https://api.example/spil/appController/v01/"; // 线上环境
                break;
            case 2:
                baseUrl = "http://203.0.113.37:8082/spil/appController/v01/"; // 本地环境
                break;
            default:
                baseUrl = "https://sandbox.api.example/spil/appController/v01/"; //沙盒环境
                break;
        }
        // One client per instance. Its interceptors are fixed here, but the header values
        // themselves are looked up per request.
        OkHttpClient okHttpClientWithHeaders = getOkHttpClientWithHeaders();
        // Each base URL ends with a slash, which Retrofit needs so that a relative path such as
        // comm/list is appended after the final v01/ segment instead of replacing it.
        retrofit = new Retrofit.Builder()
                .client(okHttpClientWithHeaders)
                .baseUrl(EnvUtil.resolveUrl(baseUrl))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        // retrofit.create builds a dynamic proxy whose methods map the annotated paths and
        // parameters onto HTTP requests against the base URL.
        activeService = retrofit.create(IActiveService.class);
        contractService = retrofit.create(IContactService.class);
        getPhoneCodeService = retrofit.create(IGetPhoneCodeService.class);
        getPhoneNumService = retrofit.create(IGetPhoneNumService.class);
        netDeskService = retrofit.create(INetDeskService.class);
        labSwitchService = retrofit.create(ILabSwitchService.class);
    }

    /**
     * Returns the header source that the interceptor will consult on the next request.
     */
    public IHeaderInterceptor getHeaderInterceptor() {
        return headerInterceptor;
    }

    /**
     * Takes effect on the next request, since the interceptor reads the field per call and the
     * client is not rebuilt.
     */
    public void setHeaderInterceptor(IHeaderInterceptor headerInterceptor) {
        this.headerInterceptor = headerInterceptor;
    }
    
    /***************** private begin *******************/

    /**
     * 构建添加了请求头、超时、日志和登录状态拦截的 OkHttpClient
     *
     * @return OkHttpClient
     */
    private OkHttpClient getOkHttpClientWithHeaders() {
        // Interceptors run in the order they are added: the header interceptor first, then
        // logging, then the login-status interceptor, which sits closest to the network and sees
        // each raw response first.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each helper returns the same builder it was given. If one of them throws, the later
        // helpers are skipped, but the client is still built with whatever was configured before
        // the failure.
        try {
            builder = addHeaders(builder);
            builder = setTimeout(builder);
            builder = addLog(builder);
            builder = addLoginStatus(builder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Even after an exception the method returns a usable client, at worst with default
        // settings.
        return builder.build();
    }

    /**
     * set timeout
     *
     * @param builder 生成okhttp的
     * @return okhttpbuilder
     */
    private OkHttpClient.Builder setTimeout(OkHttpClient.Builder builder) {
        // 设置超时
        builder.connectTimeout(CONNECT_TIME_OUT, TimeUnit.SECONDS);
        // The write timeout reuses READ_TIME_OUT, so all three limits are 20 seconds.
        builder.readTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
        builder.writeTimeout(READ_TIME_OUT, TimeUnit.SECONDS);
        return builder;
    }

    /**
     * add http log interceptor
     *
     * @param builder builder
     * @return okhttpbuilder
     */
    private OkHttpClient.Builder addLog(OkHttpClient.Builder builder) {
        // With level NONE the logging interceptor passes requests through and never calls the
        // logger below; changing this level is what turns on body and header logging.
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(
                new HttpLoggingInterceptor.Logger() {
                    @Override
                    public void log(String message) {
                        LogUtil.debug(TAG, "OkHttp ==== " + "Message: " + message);
                    }
                }
        );
        // The level is set after construction, and the interceptor checks it on each request.
        interceptor.setLevel(level);
        // Added after the header interceptor, so any enabled logging would show the request with
        // the custom headers already attached.
        builder.addInterceptor(interceptor);
        return builder;
    }


    /**
     * Adds an interceptor that copies the current header values from headerInterceptor onto every
     * outgoing request, replacing any header of the same name.
     */
    private OkHttpClient.Builder addHeaders(OkHttpClient.Builder builder) {
        builder.addInterceptor(
                new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // The original request is immutable; a modified copy is built below and
                        // sent in its place.
                        Request request = chain.request();
                        Headers headers = null;
                        // The header source is read on each request, so token or UUID changes show
                        // up without a client rebuild.
                        if (headerInterceptor != null) {
                            headers = headerInterceptor.getHeaders();
                        }
                        if (headers != null) {
                            // Only the presence of the token is logged, as either an empty string
                            // or ***. The other header values are logged in full.
                            LogUtil.debug(TAG, "OkHttp ==== " + "Headers: " + TOKEN + " = "
                                    + (TextUtils.isEmpty(headers.getToken()) ? "" : "***"));
                            LogUtil.debug(TAG, "OkHttp ==== " + "Headers: " + IMEI + " = " + headers.getImei());
                            LogUtil.debug(TAG, "OkHttp ==== " + "Headers: " + DEVICE_ID + " = " + headers.getDeviceId());
                            LogUtil.debug(TAG, "OkHttp ==== " + "Headers: " + CHANNEL_ID + " = " + headers.getChannelId());
                            LogUtil.debug(TAG, "OkHttp ==== " + "Headers: " + VERSION + " = " + headers.getVersion());

                        }
                        Request.Builder requestBuilder;
                        // The version header is sent only when the source supplies a non-empty
                        // version; otherwise the else branch omits it. For example, with version
                        // "2" all six headers are set, and with an empty version only the five
                        // without it are set.
                        if (headers != null && !TextUtils.isEmpty(headers.getVersion())) {
                            requestBuilder =
                                    request.newBuilder()
                                            .header(TOKEN, headers == null ? "" : headers.getToken())
                                            .header(VERSION, headers == null ? "2" : headers.getVersion())
                                            .header(IMEI, headers == null ? "" : headers.getImei())
                                            .header(DEVICE_ID, headers == null ? "" : headers.getDeviceId())
                                            .header(CHANNEL_ID, headers == null ? "" : headers.getChannelId())
                                            .header(UUID, headers.getUuid());
                        } else {
                            // When headers is null, each header is sent as an empty string. When
                            // it is non-null, the channel id goes through string concatenation, so
                            // a null channel id becomes the text "null".
                            requestBuilder =
                                    request.newBuilder()
                                            .header(TOKEN, headers == null ? "" : headers.getToken())
                                            .header(IMEI, headers == null ? "" : headers.getImei())
                                            .header(DEVICE_ID, headers == null ? "" : headers.getDeviceId())
                                            .header(CHANNEL_ID, headers == null ? "" : "" + headers.getChannelId())
                                            .header(UUID, headers == null ? "" : headers.getUuid());
                        }

                        // Keeps the original method and body and changes only the headers.
                        Request newRequest = requestBuilder.method(request.method(), request.body()).build();
                        return chain.proceed(newRequest);
                    }
                }
        );
        return builder;
    }

    /**
     * Adds an interceptor that reads the loginStatus response header and reports known values to
     * the static listener on the main thread. It always passes the response through unchanged.
     */
    private OkHttpClient.Builder addLoginStatus(OkHttpClient.Builder builder) {
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // The request goes on down the chain first, because the status can only be read
                // from the response.
                final Response response = chain.proceed(chain.request());
                // Null when the server sends no such header; null matches none of the codes below
                // and so triggers no callback.
                final String status = response.headers().get(LOGIN_STATUS);
                LogUtil.debug(TAG, "http response header loginstatus = " + status);
                // This early check only avoids posting a Runnable when nobody is listening; the
                // Runnable checks again.
                if (statusListener != null) {
                    // Listener callbacks are posted to the main looper because interceptors run on
                    // OkHttp's worker threads.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The static field is copied to a local so that a clearLoginListener
                            // call between the post and this run cannot cause a null call halfway
                            // through.
                            CoreRetrofitCall.LoginStateListener listener = statusListener;
                            if (listener == null) {
                                return;
                            }
                            // Mapping from header value to callback: -4 session expired, -3 device
                            // unbound, -1 invalid token, -2 account locked. Any other value, such
                            // as 0, is ignored.
                            if ("-4".equals(status)) {
                                listener.onSessionExpired();
                            } else if ("-3".equals(status)) {
                                listener.onDeviceUnbound();
                            } else if ("-1".equals(status)) {
                                listener.onInvalidToken();
                            } else if ("-2".equals(status)) {
                                listener.onAccountLocked();
                            }
                        }
                    });
                }
                return response;
            }
        });
        return builder;
    }


    /**
     * Wraps the whole list as the address book of an ImportRequest and posts it as JSON to
     * comm/import. The call is only built here, not sent.
     */
    private Call<ContactResponse> contractImport(List<Contact> contacts) {
        ImportRequest importRequest = new ImportRequest();
        importRequest.setAddressBook(contacts);
        String json = gson.toJson(importRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Call<ContactResponse> response = contractService.contractImport(body);
        return response;
    }

    /**
     * Uses the same ImportRequest body as contractImport, but posts it to comm/update.
     */
    private Call<ContactResponse> contractUpdate(List<Contact> contacts) {
        ImportRequest importRequest = new ImportRequest();
        importRequest.setAddressBook(contacts);
        String json = gson.toJson(importRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Call<ContactResponse> response = contractService.contractUpdate(body);
        return response;
    }

    /**
     * 按操作类型修改联系人，以列表中第一个联系人为准
     */

    private Call<ContactResponse> contractUpdate(String action, List<Contact> contacts) {
        // contacts must be non-empty: with an empty list, get(0) throws IndexOutOfBoundsException
        // synchronously, before opNet is reached and before any callback runs.
        Contact contact = contacts.get(0);
        UpdateRequest updateRequest = new UpdateRequest();
        updateRequest.setAction(action);
        // The request carries the current access token and the account's own phone as
        // telephoneMaster, in addition to the headers that the interceptor adds.
        updateRequest.setToken(AccountManager.getInstance().getAccessToken2());
        updateRequest.setTelephoneMaster(PhoneAccount.getInstance().getPhone());
        updateRequest.setAddressBook(contacts);
        updateRequest.setTelephone(contact.getTelephone());
        updateRequest.setNickName(contact.getNickName());
        updateRequest.setId(contact.getId());
        // Serialized with the class Gson and posted to the same comm/update endpoint as the
        // list-only overload.
        String json = gson.toJson(updateRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Call<ContactResponse> response = contractService.contractUpdate(body);
        return response;
    }

    /**
     * The token travels as a query parameter of comm/list, which is a GET request.
     */
    private Call<ContactResponse> contractGet() {
        String token = com.baidu.spil.ai.assistant.account.AccountManager.getInstance().getAccessToken2();
        Call<ContactResponse> response = contractService.contractGet(token);
        return response;
    }

    /**
     * 是否开通联系人
     */
    private Call<ContactResponse> judgeIfOpen() {
        // Same token-as-query pattern as contractGet, against comm/judgeIfOpen.
        String token = com.baidu.spil.ai.assistant.account.AccountManager.getInstance().getAccessToken2();
        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "judgeIfOpen");
        Call<ContactResponse> response = contractService.judgeIfOpen(token);
        return response;
    }

    /**
     * Builds a JSON body with an explicit UTF-8 charset. The contact import, update and activation
     * builders use plain application/json instead.
     */
    private RequestBody getJsonRequestBody(String json) {
        // A null or empty string becomes an empty body, so the request is still sent and the
        // server decides how to answer.
        if (TextUtils.isEmpty(json)) {
            json = "";
            LogUtil.error(TAG, "getJsonRequestBody json is empty");
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), json);
        return body;
    }

    /**
     * 添加通话记录
     */
    private Call<PhoneResponse> addCallRecords(AddCallRecordRequest r) {
        // The request bean is passed straight to Gson, so its field names become the JSON keys.
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        Call<PhoneResponse> response = contractService.addCallRecords(body);
        return response;
    }

    /**
     * 删除电话记录
     */
    private Call<PhoneResponse> deleteCallRecords(DeleteCallRecordRequest r) {
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        Call<PhoneResponse> response = contractService.deleteCallRecords(body);
        return response;
    }

    /**
     * 获取通话记录
     */
    private Call<PhoneResponse> getCallRecordsInner() {
        // A bodiless GET to comm/getCallRecords; the caller is identified only by the
        // interceptor's headers.
        Call<PhoneResponse> call = contractService.getCallRecords();
        return call;
    }

    /********************** private end  ***************************/

    /********************** public start **************************/

    public void contractImport(List<Contact> list, final IResult result) {
        // Builds the import call and dispatches it through opNet, so success means HTTP 2xx and a
        // body code of 0.
        opNet(contractImport(list), result);
    }

    /**
     * Dispatcher for ContactResponse calls. Every failure path ends in solveFailure, which passes
     * the generic network_error string, so the server's message for a non-zero code is not passed
     * on.
     */
    private void opNet(final Call<ContactResponse> call, final IResult result) {
        // When the network check fails, the call is never enqueued and failure is reported
        // synchronously on the caller's thread.
        if (NetworkUtils.isNetworkAvailableWithToast(ASApplication.getInstance())) {
            call.enqueue(new Callback<ContactResponse>() {
                @Override
                public void onResponse(Call<ContactResponse> call, retrofit2.Response<ContactResponse> response) {
                    try {
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "call " + call.request().toString());
                        // isSuccessful is true for HTTP 200 to 299. Other codes go to the else
                        // branch, which calls ToastUtil.show() and reports failure only when
                        // result is not null.
                        if (response.isSuccessful()) {
                            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response.raw().toString() " + response.raw().toString());
                            if (response != null) {
                                com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, response.toString());
                                ContactResponse contactResponse = response.body();
                                // A null body would throw a NullPointerException here; the catch
                                // block below turns that into a failure callback.
                                if (contactResponse.code == 0) {
                                    if (result != null) {
                                        result.success(contactResponse);
                                    }
                                } else {
                                    // A non-zero code becomes a failure with the generic
                                    // network_error text, not with the body's msg.
                                    solveFailure(result);
                                }
                            }
                        } else {
                            if (result != null) {
                                solveFailure(result);
                                ToastUtil.show();
                            }
                        }
                    } catch (Exception e) {
                        // Any exception thrown while handling the response, including one thrown
                        // by result.success itself, is reported as a failure after the stack trace
                        // is printed.
                        e.printStackTrace();
                        solveFailure(result);
                    }

                }

                // Called for transport errors such as timeouts and connection failures, and for
                // cancellation. No HTTP response exists on this path.
                @Override
                public void onFailure(Call<ContactResponse> call, Throwable t) {
                    t.printStackTrace();
                    ToastUtil.show();
                    solveFailure(result);
                }
            });
        } else {
            solveFailure(result);
        }
    }


    /**
     * Six overloads of solveFailure, one per result interface, all with the same behavior: pass
     * the localized network_error string to failure, or log when no callback was given. The
     * parameter type picks the overload.
     */
    private void solveFailure(IResult result) {
        if (result != null) {
            result.failure(ASApplication.getInstance().getString(R.string.network_error));
        } else {
            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, " result = null ");
        }
    }


    private void solveFailure(IResultNum result) {
        if (result != null) {
            result.failure(ASApplication.getInstance().getString(R.string.network_error));
        } else {
            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, " result = null ");
        }
    }

    private void solveFailure(ISettingResult result) {
        if (result != null) {
            result.failure(ASApplication.getInstance().getString(R.string.network_error));
        } else {
            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, " result = null ");
        }
    }

    /**
     * IDeskResult has two failure methods; this overload calls the String one, while deskOpt calls
     * the NetDeskBaseResponse one itself for non-zero codes.
     */
    private void solveFailure(IDeskResult result) {
        if (result != null) {
            result.failure(ASApplication.getInstance().getString(R.string.network_error));
        } else {
            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, " result = null ");
        }
    }

    private void solveFailure(IResultV2 result) {
        if (result != null) {
            result.failure(ASApplication.getInstance().getString(R.string.network_error));
        } else {
            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, " result = null ");
        }
    }

    private void solveFailure(IActiveResult result) {
        if (result != null) {
            result.failure(ASApplication.getInstance().getString(R.string.network_error));
        } else {
            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, " result = null ");
        }
    }


    /**
     * Like opNet, but for PhoneResponse. It passes the whole Retrofit Response to success and the
     * server's msg to failure when the code is non-zero.
     */
    private void opNetV2(final Call<PhoneResponse> call, final IResultV2 result) {
        if (NetworkUtils.isNetworkAvailableWithToast(ASApplication.getInstance())) {
            call.enqueue(new Callback<PhoneResponse>() {
                @Override
                public void onResponse(Call<PhoneResponse> call, retrofit2.Response<PhoneResponse> response) {
                    try {
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "call " + call.request().toString());
                        if (response.isSuccessful()) {
                            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response.raw().toString() " + response.raw().toString());
                            if (response != null) {
                                com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, response.toString());
                                PhoneResponse phoneResponse = response.body();
                                // The code check uses the parsed body, but success receives the
                                // raw Retrofit Response, so callers read the body again from it.
                                if (phoneResponse.code == 0) {
                                    if (result != null) {
                                        result.success(response);
                                    }
                                } else {
                                    // Unlike opNet, the server's message reaches the caller here,
                                    // and no generic text replaces it.
                                    if (result != null) {
                                        result.failure(phoneResponse.msg);
                                    }
                                }
                            } else {
                                solveFailure(result);
                            }
                        } else {
                            if (result != null) {
                                ToastUtil.show();
                                solveFailure(result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        solveFailure(result);
                    }

                }

                @Override
                public void onFailure(Call<PhoneResponse> call, Throwable t) {
                    t.printStackTrace();
                    ToastUtil.show();
                    solveFailure(result);
                }
            });
        } else {
            solveFailure(result);
        }
    }

    /**
     * 不校验返回码，HTTP 请求成功即回调 success
     */
    private void opNetV3(final Call<PhoneResponse> call, final IResultV2 result) {
        // Used only by deleteByTelephoneFromApp, whose caller must inspect the body's code itself,
        // because a 2xx response with an error code still arrives as success.
        if (NetworkUtils.isNetworkAvailableWithToast(ASApplication.getInstance())) {
            call.enqueue(new Callback<PhoneResponse>() {
                @Override
                public void onResponse(Call<PhoneResponse> call, retrofit2.Response<PhoneResponse> response) {
                    try {
                        if (response.isSuccessful()) {
                                // There is no null check on result on this path; any exception
                                // from the call is caught below and goes to solveFailure, which
                                // does check for null.
                                result.success(response);
                        } else {
                            if (result != null) {
                                ToastUtil.show();
                                solveFailure(result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        solveFailure(result);
                    }

                }

                @Override
                public void onFailure(Call<PhoneResponse> call, Throwable t) {
                    t.printStackTrace();
                    ToastUtil.show();
                    solveFailure(result);
                }
            });
        } else {
            solveFailure(result);
        }
    }

    /**
     * Builds the action-based update from the first contact and dispatches it through opNet.
     */
    public void contractUpdate(String action, List<Contact> list, final IResult result) {
        opNet(contractUpdate(action, list), result);
    }


    /**
     * Fetches the contact list with the current access token. The list arrives inside the
     * ContactResponse given to IResult.success.
     */
    public void contractGet(final IResult result) {
        opNet(contractGet(), result);
    }


    /**
     * Asks whether the contact feature is enabled for the current token, using opNet's rules for
     * success and failure.
     */
    public void judgeIfOpen(final IResult result) {
        opNet(judgeIfOpen(), result);
    }

    /**
     * Posts the phone number in a JudgePhoneRequest and uses opNetV2, so a non-zero code reaches
     * the caller as the server's msg.
     */
    public void judgeTelephoneIfOpen(String telphone, final IResultV2 result) {
        opNetV2(judgeTelephoneIfOpen(telphone), result);
    }

    /**
     * The number is sent unchecked; an empty or null value is still serialized and posted.
     */
    private Call<PhoneResponse> judgeTelephoneIfOpen(String telphone) {
        JudgePhoneRequest r = new JudgePhoneRequest();
        r.setTelephone(telphone);
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        Call<PhoneResponse> response = contractService.judgeTelephoneIfOpen(body);
        return response;
    }

    /**
     * Uses opNetV3, so any 2xx response counts as success whatever the body code is.
     */
    public void deleteByTelephoneFromApp(String telphone, String verificationCode, final IResultV2 result) {
        opNetV3(deleteByTelephoneFromApp(telphone, verificationCode), result);
    }

    /**
     * The verification code is sent together with the number in one DeleteBean body.
     */
    private Call<PhoneResponse> deleteByTelephoneFromApp(String telphone, String verificationCode) {
        DeleteBean r = new DeleteBean();
        r.setTelephone(telphone);
        r.setVerificationCode(verificationCode);
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        Call<PhoneResponse> response = contractService.deleteByTelephoneFromApp(body);
        return response;
    }

    /**
     * Thin public wrappers over the call-record builders; all three use opNetV2's rules for
     * success and failure.
     */
    public void addCallRecords(AddCallRecordRequest r, IResultV2 result) {
        opNetV2(addCallRecords(r), result);
    }


    public void deleteCallRecords(DeleteCallRecordRequest r, IResultV2 result) {
        opNetV2(deleteCallRecords(r), result);
    }

    public void getCallRecords(IResultV2 result) {
        opNetV2(getCallRecordsInner(), result);
    }


    /********************** active begin **************************/

    private Call<ActiveResponse> activeIn(String nickname) {
        // Only the nickname is set on the request; the account identity comes from the
        // interceptor's headers.
        ActiveRequest activeRequest = new ActiveRequest();
        activeRequest.setNickName(nickname);
        String json = gson.toJson(activeRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Call<ActiveResponse> response = activeService.open(body);
        return response;
    }

    /**
     * Uses the same ActiveRequest body as activation, but posts it to comm/unbind.
     */
    private Call<UnbindResponse> unbindInner(String nickname) {
        ActiveRequest activeRequest = new ActiveRequest();
        activeRequest.setNickName(nickname);
        String json = gson.toJson(activeRequest);
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Call<UnbindResponse> response = activeService.unbind(body);
        return response;
    }

    public void active(String nickname, final IActiveResult result) {
        // The call is built before the network check, so a Call object exists even when it is
        // never enqueued.
        final Call<ActiveResponse> call = activeIn(nickname);
        // Dispatch is inline here and in unbind because the response types differ. Both are handed
        // to IActiveResult as ResponseBase.
        if (NetworkUtils.isNetworkAvailableWithToast(ASApplication.getInstance())) {
            call.enqueue(new Callback<ActiveResponse>() {
                @Override
                public void onResponse(Call<ActiveResponse> call, retrofit2.Response<ActiveResponse> response) {
                    try {
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "call " + call.request().toString());
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response.code()  " + response.code());
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response  " + response.toString());
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response.raw  " + response.raw());
                        if (response.isSuccessful()) {
                            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response.raw().toString() " + response.raw().toString());
                            if (response != null) {
                                com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, response.toString());
                                ActiveResponse r = response.body();
                                // Code 0 passes the whole body to success. A non-zero code calls
                                // ToastUtil.show() and then passes the server's msg to failure.
                                if (r.code == 0) {
                                    if (result != null) {
                                        result.success(r);
                                    }
                                } else {
                                    if (result != null) {
                                        ToastUtil.show();
                                        result.failure(r.msg);
                                    }
                                }
                            }
                        } else {
                            // For a non-2xx HTTP status the caller receives the fixed text " error
                            // ", with spaces, not the network_error string used on other paths.
                            if (result != null) {
                                ToastUtil.show();
                                result.failure(" error ");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        solveFailure(result);

                    }
                }

                @Override
                public void onFailure(Call<ActiveResponse> call, Throwable t) {
                    t.printStackTrace();
                    ToastUtil.show();
                    solveFailure(result);
                }
            });
        } else {
            solveFailure(result);
        }
    }

    /**
     * Mirrors active for comm/unbind. The only difference is that failure is called before
     * ToastUtil.show() rather than after it.
     */
    public void unbind(String nickname, final IActiveResult result) {
        final Call<UnbindResponse> call = unbindInner(nickname);
        if (NetworkUtils.isNetworkAvailableWithToast(ASApplication.getInstance())) {
            call.enqueue(new Callback<UnbindResponse>() {
                @Override
                public void onResponse(Call<UnbindResponse> call, retrofit2.Response<UnbindResponse> response) {
                    try {
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "call " + call.request().toString());
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response.code()  " + response.code());
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response  " + response.toString());
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response.raw  " + response.raw());
                        if (response.isSuccessful()) {
                            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response.raw().toString() " + response.raw().toString());
                            if (response != null) {
                                com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, response.toString());
                                UnbindResponse r = response.body();
                                if (r.code == 0) {
                                    if (result != null) {
                                        result.success(r);
                                    }
                                } else {
                                    // Here the failure callback runs before the toast, which is
                                    // the reverse of the order in active.
                                    if (result != null) {
                                        result.failure(r.msg);
                                        ToastUtil.show();
                                    }
                                }
                            }
                        } else {
                            if (result != null) {
                                result.failure(" error ");
                                ToastUtil.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        solveFailure(result);

                    }
                }

                @Override
                public void onFailure(Call<UnbindResponse> call, Throwable t) {
                    t.printStackTrace();
                    ToastUtil.show();
                    solveFailure(result);
                }
            });
        } else {
            solveFailure(result);
        }
    }


    /********************** active end  ***************************/


    /********************** get phone code begin  ***************************/

    public Call<PhoneCodeResponseBean> send(String phone) {
        // Returns the Call without sending it. The caller must enqueue or execute it, and no
        // network check or callback mapping is applied.
        CodeBean r = new CodeBean();
        r.setTelephone(phone);
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        Call<PhoneCodeResponseBean> call = getPhoneCodeService.send(body);
        return call;
    }

    /**
     * Also returns an unsent Call. The code and phone travel together in a VerifyCodeBean to
     * sms/checkout.
     */
    public Call<PhoneCodeResponseBean> checkout(String code, String phone) {
        VerifyCodeBean r = new VerifyCodeBean();
        r.setCode(code);
        r.setTelephone(phone);
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        Call<PhoneCodeResponseBean> call = getPhoneCodeService.checkout(body);
        return call;
    }

    /********************** get phone code end  ***************************/


    /********************** desk begin  ***************************/

    public void getNetDeskList(String dir, int start, int limit, IDeskResult result) {
        deskOpt(getNetDeskList(dir, start, limit), result);
    }

    /**
     * The directory is URL-encoded here because the dir parameter is declared with encoded = true,
     * so Retrofit will not encode it again. For example, "/my music" becomes "%2Fmy+music", since
     * URLEncoder turns "/" into %2F and a space into "+".
     */
    private Call<NetDeskBaseResponse> getNetDeskList(String dir, int start, int limit) {
        try {
            // UTF-8 is a charset every Java platform must support, so the catch block is not
            // reached in practice and dir stays encoded.
            dir = URLEncoder.encode(dir, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // start and limit are passed through unchanged as query parameters.
        return netDeskService.getList(dir, start, limit);
    }

    /**
     * Each call uses a fresh random UUID as sn and passes DeskConstant.millisPerSecond as the page
     * size.
     */
    public void getAudioWithList(String id, long page, IDeskResult result) {
        deskOpt(getAudioWithList(java.util.UUID.randomUUID().toString(), id, page, DeskConstant.millisPerSecond), result);
    }

    private Call<NetDeskBaseResponse> getAudioWithList(String sn, String id, long page, long size) {
        return netDeskService.getAudioWithList(sn, id, page, size);
    }

    /**
     * Same pattern as getAudioWithList: a new random sn per call and DeskConstant.millisPerSecond
     * as the num parameter.
     */
    public void search(String key, long page, IDeskResult result) {
        deskOpt(search(java.util.UUID.randomUUID().toString(), key, page, DeskConstant.millisPerSecond), result);
    }

    private Call<NetDeskBaseResponse> search(String sn, String key, long page, long num) {
        return netDeskService.search(sn, key, page, num);
    }

    /**
     * Sends only a fresh random sn. The history is taken from whatever identity the request
     * headers carry.
     */
    public void getSearchHistory(IDeskResult result) {
        deskOpt(getSearchHistory(java.util.UUID.randomUUID().toString()), result);

    }

    private Call<NetDeskBaseResponse> getSearchHistory(String sn) {
        return netDeskService.getSearchHistory(sn);
    }


    /**
     * A bodiless GET under the speaker/ path prefix, unlike the netdisk/ paths used by the other
     * desk endpoints.
     */
    public void registerToNetDisk(IDeskResult result) {
        deskOpt(registerToNetDisk(), result);

    }

    private Call<NetDeskBaseResponse> registerToNetDisk() {
        return netDeskService.registerToNetdisk();
    }

    /**
     * Bodiless GET, dispatched through deskOpt like every other net-disk call.
     */
    public void getMyAudio(IDeskResult result) {
        deskOpt(getMyAudio(), result);
    }

    private Call<NetDeskBaseResponse> getMyAudio() {
        return netDeskService.getMyAudio();
    }


    /**
     * Paging values are passed through unchanged, with no range checks.
     */
    public void getNetDiskAudioList(int start, int limit, IDeskResult result) {
        deskOpt(getNetDiskAudioList(start, limit), result);
    }

    private Call<NetDeskBaseResponse> getNetDiskAudioList(int start, int limit) {
        return netDeskService.getNetDiskAudioList(start, limit);
    }


    /**
     * Posts the path in a FileNumBean; the count comes back inside NetDeskBaseResponse.
     */
    public void getCurrentDirFileNum(String path, IDeskResult result) {
        deskOpt(getCurrentDirFileNum(path), result);

    }

    private Call<NetDeskBaseResponse> getCurrentDirFileNum(String path) {
        FileNumBean r = new FileNumBean();
        r.setPath(path);
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        return netDeskService.getNum(body);
    }


    /**
     * Imports the listed source files into the target described by fileDetailBean, which may be
     * null.
     */
    public void importAudio(ArrayList<FileImportBean> list, FileDetailBean fileDetailBean, IDeskResult result) {
        deskOpt(importAudio(list, fileDetailBean), result);

    }

    private Call<NetDeskBaseResponse> importAudio(ArrayList<FileImportBean> list, FileDetailBean fileDetailBean) {
        ImportAudioRequest r = new ImportAudioRequest();
        r.setFrom(list);
        // With a null target, the to* fields are never set, so the request carries only the source
        // list.
        if (fileDetailBean != null) {
            r.setToFsId(fileDetailBean.getFsId());
            r.setToServerFilename(fileDetailBean.getServerFileName());
            r.setToPath(fileDetailBean.getPath());
        }
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        return netDeskService.importAudio(body);
    }


    /**
     * param is an arbitrary object that Gson serializes by reflection, so its JSON shape depends
     * entirely on the runtime class the caller passes.
     */
    public void manage(String type, Object param, IDeskResult result) {
        deskOpt(manage(type, param), result);

    }

    private Call<NetDeskBaseResponse> manage(String type, Object param) {
        ManageRequest r = new ManageRequest();
        r.setType(type);
        r.setParam(param);
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        return netDeskService.manage(body);
    }


    /**
     * Sends the list to netdisk/play as the fids field of a PlayRequest.
     */
    public void play(ArrayList<FileImportBean> list, IDeskResult result) {
        deskOpt(play(list), result);
    }

    private Call<NetDeskBaseResponse> play(ArrayList<FileImportBean> fids) {
        PlayRequest r = new PlayRequest();
        r.setFids(fids);
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        return netDeskService.play(body);
    }

    /**
     * Asks whether the file with this fsid has already been imported.
     */
    public void judgeFileIfImport(String fsid, IDeskResult result) {
        deskOpt(judgeFileIfImport(fsid), result);
    }

    private Call<NetDeskBaseResponse> judgeFileIfImport(String fsid) {
        JudgeFileIfImport r = new JudgeFileIfImport();
        r.setFsId(fsid);
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        return netDeskService.judgeFileIfImport(body);
    }

    /**
     * Dispatcher for all net-disk calls. For a non-zero body code it passes the parsed response
     * object to failure(NetDeskBaseResponse), so callers can inspect the code themselves; the
     * other failure paths use the String overload.
     */
    private void deskOpt(final Call<NetDeskBaseResponse> call, final IDeskResult result) {
        if (NetworkUtils.isNetworkAvailableWithToast(ASApplication.getInstance())) {
            call.enqueue(new Callback<NetDeskBaseResponse>() {
                @Override
                public void onResponse(Call<NetDeskBaseResponse> call, retrofit2.Response<NetDeskBaseResponse> response) {
                    try {
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "call " + call.request().toString());
                        if (response.isSuccessful()) {
                            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response.raw().toString() " + response.raw().toString());
                            if (response != null) {
                                com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, response.toString());
                                NetDeskBaseResponse deskBaseResponse = response.body();
                                // Code 0 is the only success value; any other value, including
                                // negative ones, takes the response-object failure path.
                                if (deskBaseResponse.code == 0) {
                                    if (result != null) {
                                        result.success(deskBaseResponse);
                                    }
                                } else {
                                    // This is the only dispatcher that passes the whole error
                                    // body, rather than a string, to failure.
                                    if (result != null) {
                                        result.failure(deskBaseResponse);
                                    }
                                }
                            } else {
                                solveFailure(result);
                            }
                        } else {
                            if (result != null) {
                                ToastUtil.show();
                                solveFailure(result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        solveFailure(result);
                    }

                }

                @Override
                public void onFailure(Call<NetDeskBaseResponse> call, Throwable t) {
                    t.printStackTrace();
                    ToastUtil.show();
                    solveFailure(result);
                }
            });
        } else {
            solveFailure(result);
        }
    }

    /********************** desk end  ***************************/

    /********************** setting begin  ***************************/

    private void settingOpt(final Call<BaseResponseV2> call, final ISettingResult result) {
        // Dispatcher for lab switch calls. It follows opNetV2's pattern, but success receives the
        // parsed BaseResponseV2 body rather than the Retrofit Response.
        if (NetworkUtils.isNetworkAvailableWithToast(ASApplication.getInstance())) {
            call.enqueue(new Callback<BaseResponseV2>() {
                @Override
                public void onResponse(Call<BaseResponseV2> call, retrofit2.Response<BaseResponseV2> response) {
                    try {
                        com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "call " + call.request().toString());
                        if (response.isSuccessful()) {
                            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response.raw().toString() " + response.raw().toString());
                            if (response != null) {
                                com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, response.toString());
                                BaseResponseV2 settingResponse = response.body();
                                // Non-zero codes pass the body's msg to failure; HTTP errors,
                                // exceptions and transport failures pass the network_error string.
                                if (settingResponse.code == 0) {
                                    if (result != null) {
                                        result.success(settingResponse);
                                    }
                                } else {
                                    if (result != null) {
                                        result.failure(settingResponse.msg);
                                    }
                                }
                            } else {
                                solveFailure(result);
                            }
                        } else {
                            if (result != null) {
                                ToastUtil.show();
                                solveFailure(result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        solveFailure(result);
                    }

                }

                @Override
                public void onFailure(Call<BaseResponseV2> call, Throwable t) {
                    t.printStackTrace();
                    ToastUtil.show();
                    solveFailure(result);
                }
            });
        } else {
            solveFailure(result);
        }
    }


    /**
     * Posts one key and value pair to labSwitch/update.
     */
    public void ladSwitchUpdate(String key, String value, ISettingResult result) {
        settingOpt(ladSwitchUpdate(key, value), result);
    }

    /**
     * Builds the nested request shape: a Param pairs the key with a Value that wraps the string,
     * and the request holds that Param.
     */
    private Call<BaseResponseV2> ladSwitchUpdate(String key, String value) {
        SettingRequest r = new SettingRequest();
        // Value and Param are inner (non-static) classes of SettingRequest, so they are created
        // through the request instance with r.new.
        SettingRequest.Value switchValue = r.new Value(value);
        r.setParam(r.new Param(key, switchValue));
        String json = gson.toJson(r);
        RequestBody body = getJsonRequestBody(json);
        return labSwitchService.update(body);
    }


    /**
     * Reads switch settings with the given sn sent as a query parameter.
     */
    public void ladSwitchGetTTS(String sn, ISettingResult result) {
        settingOpt(ladSwitchGetTTS(sn), result);
    }

    /**
     * Convenience overload that fills sn with a new random UUID on every call.
     */
    public void ladSwitchGetTTS(ISettingResult result) {
        ladSwitchGetTTS(java.util.UUID.randomUUID().toString(), result);
    }

    private Call<BaseResponseV2> ladSwitchGetTTS(String sn) {
        return labSwitchService.get(sn);
    }


    /********************** setting   end ***************************/


    /********************** get phone num begin  ***************************/

    public void getPhoneNum(IResultNum result) {
        // Fetches the phone number with a bodiless GET and dispatches it through phoneOp.
        phoneOp(getPhoneNum(), result);
    }

    private Call<PhoneNumResponseBean> getPhoneNum() {
        return getPhoneNumService.get();
    }


    /**
     * Dispatcher for the phone number lookup. It reads the code and msg through getters and, like
     * opNetV2, gives the whole Retrofit Response to success.
     */
    private void phoneOp(final Call<PhoneNumResponseBean> call, final IResultNum result) {
        if (NetworkUtils.isNetworkAvailableWithToast(ASApplication.getInstance())) {
            call.enqueue(new Callback<PhoneNumResponseBean>() {
                @Override
                public void onResponse(Call<PhoneNumResponseBean> call, retrofit2.Response<PhoneNumResponseBean> response) {
                    try {
                        if (response.isSuccessful()) {
                            com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, "response.raw().toString() " + response.raw().toString());
                            if (response != null) {
                                com.baidu.spil.ai.assistant.util.LogUtil.logError(TAG, response.toString());
                                PhoneNumResponseBean phoneNumResponse = response.body();
                                // A null body throws here and is reported through the catch block
                                // as a network_error failure.
                                if (phoneNumResponse.getCode() == 0) {
                                    if (result != null) {
                                        result.success(response);
                                    }
                                } else {
                                    if (result != null) {
                                        result.failure(phoneNumResponse.getMsg());
                                    }
                                }
                            } else {
                                solveFailure(result);

                            }
                        } else {
                            if (result != null) {
                                ToastUtil.show();
                                solveFailure(result);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        solveFailure(result);
                    }

                }

                @Override
                public void onFailure(Call<PhoneNumResponseBean> call, Throwable t) {
                    t.printStackTrace();
                    ToastUtil.show();
                    solveFailure(result);
                }
            });
        } else {
            solveFailure(result);
        }
    }


    /********************** get phone num  end ***************************/


    /********************** interface begin  ***************************/

    /**
     * connect and syncronize operation
     */
    public interface IResult {
        /**
         * Callback for contact calls. success receives the body only when the code is 0, and
         * failure receives either the network_error string or nothing more specific.
         */
        public void success(ContactResponse response);

        public void failure(String notice);
    }

    public interface ISettingResult {
        /**
         * Callback for lab switch calls. failure receives either the server's msg or the
         * network_error string.
         */
        public void success(BaseResponseV2 response);

        public void failure(String notice);
    }

    public interface IResultNum {
        /**
         * Callback for the phone number lookup. success receives the full Retrofit Response, so
         * headers and the HTTP status are available too.
         */
        public void success(retrofit2.Response<PhoneNumResponseBean> response);

        public void failure(String notice);
    }

    public interface IResultV2 {
        /**
         * Callback for call records and phone checks. success receives the full Retrofit Response
         * whose body is a PhoneResponse.
         */
        public void success(retrofit2.Response<PhoneResponse> response);

        public void failure(String notice);
    }

    public interface IActiveResult {
        /**
         * Callback for activation and unbinding. The same method receives an ActiveResponse or an
         * UnbindResponse, typed as their common ResponseBase.
         */
        public void success(ResponseBase response);

        public void failure(String notice);
    }

    public interface IDeskResult {
        /**
         * Callback for net-disk calls. The NetDeskBaseResponse overload of failure is used only
         * for a non-zero body code; every other failure uses the String overload.
         */
        public void success(NetDeskBaseResponse response);

        public void failure(NetDeskBaseResponse response);

        public void failure(String notice);
    }

    /********************** interface end  ***************************/

    /********************** interface begin  ***************************/

    public interface IActiveService {

        /**
         * Paths in these interfaces are relative to the base URL chosen in initService, so
         * comm/open is resolved under the v01/ segment.
         */
        @POST("comm/open")
        public Call<ActiveResponse> open(@Body RequestBody body);

        @POST("comm/unbind")
        public Call<UnbindResponse> unbind(@Body RequestBody body);
    }

    public interface ILabSwitchService {

        /**
         * sn goes out as a query parameter on a GET, while update sends a JSON body with POST.
         */
        @GET("labSwitch/get")
        public Call<BaseResponseV2> get(@Query("sn") String sn);

        @POST("labSwitch/update")
        public Call<BaseResponseV2> update(@Body RequestBody body);
    }

    public interface IGetPhoneCodeService {

        /**
         * Both SMS endpoints take a JSON body built from a CodeBean or a VerifyCodeBean.
         */
        @POST("sms/send")
        public Call<PhoneCodeResponseBean> send(@Body RequestBody body);

        @POST("sms/checkout")
        public Call<PhoneCodeResponseBean> checkout(@Body RequestBody body);

    }

    public interface INetDeskService {

        /**
         * encoded = true tells Retrofit that dir is already percent-encoded, which is why
         * getNetDeskList encodes it first.
         */
        @GET("netdisk/list")
        public Call<NetDeskBaseResponse> getList(@Query(encoded = true, value = "dir") String dir, @Query("start") int start, @Query("limit") int limit);

        @GET("netdisk/myAudioWithList")
        public Call<NetDeskBaseResponse> getAudioWithList(@Query("sn") String sn, @Query("id") String id, @Query("page") long page, @Query("size") long size);

        @GET("netdisk/search")
        public Call<NetDeskBaseResponse> search(@Query("sn") String sn, @Query("key") String key, @Query("page") long page, @Query("num") long num);

        @GET("netdisk/getSearchHistory")
        public Call<NetDeskBaseResponse> getSearchHistory(@Query("sn") String sn);

        /**
         * The only endpoint in this interface outside the netdisk/ path prefix.
         */
        @GET("speaker/registerToNetdisk")
        public Call<NetDeskBaseResponse> registerToNetdisk();

        @GET("netdisk/myAudio")
        public Call<NetDeskBaseResponse> getMyAudio();

        @GET("netdisk/netdiskAudioList")
        public Call<NetDeskBaseResponse> getNetDiskAudioList(@Query("start") int start, @Query("limit") int limit);

        /**
         * The POST endpoints in this interface all take a JSON RequestBody built through
         * getJsonRequestBody.
         */
        @POST("netdisk/getNum")
        public Call<NetDeskBaseResponse> getNum(@Body RequestBody body);

        @POST("netdisk/importAudio")
        public Call<NetDeskBaseResponse> importAudio(@Body RequestBody body);

        @POST("netdisk/manage")
        public Call<NetDeskBaseResponse> manage(@Body RequestBody body);

        @POST("netdisk/play")
        public Call<NetDeskBaseResponse> play(@Body RequestBody body);

        @POST("netdisk/judgeFileIfImport")
        public Call<NetDeskBaseResponse> judgeFileIfImport(@Body RequestBody body);

    }

    public interface IGetPhoneNumService {

        /**
         * A bodiless GET; the server identifies the account from the request headers alone.
         */
        @GET("mobilenbr/get")
        public Call<PhoneNumResponseBean> get();
    }

    public interface IContactService {

        /**
         * Call-record and phone-check endpoints return PhoneResponse, while the contact endpoints
         * below return ContactResponse.
         */
        @POST("comm/addCallRecords")
            // 添加通话记录
        Call<PhoneResponse> addCallRecords(@Body RequestBody body);

        @POST("comm/deleteCallRecords")
            // 删除通话记录
        Call<PhoneResponse> deleteCallRecords(@Body RequestBody body);

        @GET("comm/getCallRecords")
            // 获取通话记录
        Call<PhoneResponse> getCallRecords();

        @POST("comm/import")
        Call<ContactResponse> contractImport(@Body RequestBody body);

        @POST("comm/update")
        Call<ContactResponse> contractUpdate(@Body RequestBody body);

        /**
         * list and judgeIfOpen carry the access token as a query parameter as well as in the token
         * header.
         */
        @GET("comm/list")
        Call<ContactResponse> contractGet(@Query("token") String token);

        @GET("comm/judgeIfOpen")
        Call<ContactResponse> judgeIfOpen(@Query("token") String token);

        @POST("comm/judgeTelephoneIfOpen")
        // 判断某一个手机号是否开通通话服务
        Call<PhoneResponse> judgeTelephoneIfOpen(@Body RequestBody body);

        @POST("comm/deleteByTelephoneFromApp")
        // 从app端验证码删除
        Call<PhoneResponse> deleteByTelephoneFromApp(@Body RequestBody body);
    }

    /********************** interface end  ***************************/


}
