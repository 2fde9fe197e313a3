/*
 * Hosts a web page in a bridge-enabled WebView and gives its JavaScript native services in two
 * ways: a Java object bound under two global names, and named bridge handlers registered on the
 * WebView. The launching Intent supplies the address and whether the title bar shows. onCreate
 * builds the HTTP client, then the views, then the WebView setup, then the handlers, because later
 * steps use webView, hintView and retrofitCall. Device state flows from DeviceSynchronizer into
 * NativeApiImpl.onState, which pushes changed JSON into the page by loading a javascript: URL.
 * Resume, pause and back presses are forwarded to page-side functions, and state listeners the
 * page registered are dropped in onDestroy.
 */
package com.baidu.spil.ai.assistant.light;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.baidu.spil.ai.assistant.R;
import com.baidu.spil.ai.assistant.h5update.H5Update;
import com.baidu.spil.ai.assistant.me.BaseActivity;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.sync.DeviceSynchronizer;
import com.baidu.spil.ai.assistant.sync.IDeviceSynchronizer;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.PackageUtil;
import com.baidu.spil.ai.assistant.util.ToastUtil;
import com.baidu.spil.ai.assistant.view.HintView;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.bean.H5SupportInfo;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeWebViewClient;
import com.github.lzyzsd.jsbridge.CallBackFunction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LightWebActivity extends BaseActivity {

    /**
     * Intent extra holding the page address; initWebView configures and loads nothing when it is
     * missing or empty.
     */
    public final static String INTENT_URL_KEY = "url";

    public final static String INTENT_TITLE_KEY = "title";

    private final static String TAG = "LightWebActivity";

    /**
     * Name of the page-side object that receives lifecycle calls and also one of the two names
     * nativeApi is bound under, so onResume builds "javascript:nativeApi.onPageResume()".
     */
    private final static String JSAPI_PREFIX = "nativeApi";

    /**
     * Set by either error callback and read, then cleared, in onPageFinished, so the error hint
     * survives the failed load and the next load starts fresh.
     */
    private boolean pageFailed = false;

    /**
     * Boolean extra; when absent it defaults to false and the title bar is hidden.
     */
    public static final String INTENT_SHOW_TITLE_KEY = "show_title";

    /**
     * Built in onCreate around the shared header interceptor; used by push and by the nativeAjax
     * handler.
     */
    CoreRetrofitCall retrofitCall;

    /**
     * One instance is bound under both JavaScript names and also registered as the device state
     * listener, so both names share lastStates and forceNextNotify.
     */
    private final NativeApi nativeApi = new NativeApiImpl();

    private BridgeWebView webView;

    private HintView hintView;

    private String url;

    /**
     * Shared singleton that supplies the device id and token that push copies into each message.
     */
    private HeaderInterceptor headerInterceptor = HeaderInterceptor.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_light_web);

        retrofitCall = new CoreRetrofitCall(headerInterceptor);

        // Must run before initWebView, which reads webView and hintView from the views found here.
        initViews();

        // 初始化WEB相关（webview）
        initWebView();

        // 给web注册通用handler
        registerWebViewHandlers();

        // 检查H5离线包更新
        H5Update.getInstance(this.getApplicationContext()).checkUpdate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading a javascript: URL runs the snippet in the current page instead of navigating
        // away.
        String js = String.format("javascript:%s.onPageResume()", JSAPI_PREFIX);
        webView.loadUrl(js);
    }

    @Override
    protected void onPause() {
        super.onPause();
        String js = String.format("javascript:%s.onPagePause()", JSAPI_PREFIX);
        webView.loadUrl(js);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super so DeviceSynchronizer stops delivering onState to this screen
        // once it ends.
        nativeApi.removeAllListeners();
        super.onDestroy();
    }

    private void initViews() {
        hintView = (HintView) findViewById(R.id.hint_view);

        webView = (BridgeWebView) findViewById(R.id.web_view);
        ImageView backImageView = (ImageView) findViewById(R.id.title_choose_back);
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LogUtil.logError(TAG, "backImageView onclick ");
                // RESULT_OK lets a caller that started this screen for a result know it was left
                // through the back icon.
                setResult(RESULT_OK);
                finish();
            }
        });
        // The title stays empty until the WebChromeClient reports the page title.
        setTitleText("");
    }

    private void initWebView() {
        Intent intent = getIntent();
        // Returning here leaves the WebView without settings, clients or a page.
        if (intent == null) {
            return;
        }

        // 设置标题栏是否显示
        boolean isShowTitle = intent.getBooleanExtra(LightWebActivity.INTENT_SHOW_TITLE_KEY, false);
        findViewById(R.id.common_title).setVisibility(isShowTitle ? View.VISIBLE : View.GONE);

        // 获取url
        url = intent.getStringExtra(LightWebActivity.INTENT_URL_KEY);
        // Returns before JavaScript, the bound object and the clients are set up, so the screen
        // stays blank.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtil.logError(TAG, "url = " + url);
        WebSettings ws = webView.getSettings();
        ws.setAllowUniversalAccessFromFileURLs(true);
        ws.setJavaScriptEnabled(true);
        // The same object answers under both names, so venusNative.saveData(...) and
        // nativeApi.saveData(...) reach one method; only @JavascriptInterface methods are visible
        // to the page.
        webView.addJavascriptInterface(nativeApi, "venusNative");
        webView.addJavascriptInterface(nativeApi, JSAPI_PREFIX);
        webView.loadUrl(url);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                LogUtil.logDebug(TAG, "title = " + title);
                // Empty titles are ignored, keeping the last non-empty title shown.
                if (!TextUtils.isEmpty(title)) {
                    setTitleText(title);
                }
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage cmsg) {
                // Page console output goes to the app log tagged "console", with its level, source
                // and line.
                LogUtil.logInfo("console", "[" + cmsg.messageLevel() + "] " + cmsg.message() + "("
                        + cmsg.sourceId() + ":" + cmsg.lineNumber() + ")");

                return super.onConsoleMessage(cmsg);
            }

            @Override
            public void onConsoleMessage(String message, int lineNumber, String sourceID) {
                LogUtil.logInfo("console", message + "(" + sourceID + ":" + lineNumber + ")");
                super.onConsoleMessage(message, lineNumber, sourceID);
            }
        });

        webView.setWebViewClient(new BridgeWebViewClient(webView) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.logDebug(TAG, "onPageStarted");
                // Runs for every load, including reloads started by the retry button, so the
                // loading hint returns each time.
                hintView.showLoading(LightWebActivity.this);
                hintView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                LogUtil.logDebug(TAG, "shouldOverrideUrlLoading " + request.getUrl());
                // A web page of another host opens in the browser, so the native API stays with
                // the pages of the host this screen was opened for.
                Uri target = request.getUrl();
                if (target.getScheme() != null && target.getScheme().startsWith("http")
                        && !TextUtils.equals(target.getHost(), Uri.parse(url).getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, target));
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Unlike the HTTP error callback below, this one does not check isForMainFrame, so
                // a failing subresource also marks the load failed and shows the error hint.
                super.onReceivedError(view, request, error);
                LogUtil.logDebug(TAG, "onReceivedError " + request.getUrl());
                pageFailed = true;
                hintView.showNetworkError(LightWebActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reloads, which fires onPageStarted and shows the loading hint
                        // again.
                        webView.reload();
                    }
                });
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtil.logDebug(TAG, "onReceivedHttpError");
                // Error statuses for images, scripts and other subresources are ignored; only the
                // main document's status shows the error hint.
                if (!request.isForMainFrame()) {
                    return;
                }
                pageFailed = true;
                hintView.showNetworkError(LightWebActivity.this, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        webView.reload();
                    }
                });
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtil.logDebug(TAG, "onPageFinished");
                // The hint is hidden only after a clean load; resetting the flag lets a later
                // retry clear it.
                if (!pageFailed) {
                    hintView.setVisibility(View.GONE);
                }
                pageFailed = false;
            }
        });
    }

    /**
     * 定义Native给JS暴露的API
     */
    interface NativeApi {
        @JavascriptInterface
        void statOnEvent(String event, String lable, String key, String value);

        /**
         * Not annotated here or in NativeApiImpl, so the page cannot call it; only onDestroy does.
         */
        void removeAllListeners();
    }

    /**
     * Holds the page's storage, messaging and device-state calls; JavaScript calls reach these
     * methods on a thread owned by the WebView, not the UI thread.
     */
    class NativeApiImpl implements NativeApi, IDeviceSynchronizer.DeviceStateListener {

        // 已注册监听的状态路径
        ArrayList<String> stateListenerNames = new ArrayList<>();

        /**
         * A page key "volume" is stored as "light2_volume" in the default SharedPreferences,
         * keeping page data apart from other preference keys.
         */
        final String prefix = "light2_";

        /**
         * Set by touch and cleared by the next onState for any key, which is then delivered even
         * if unchanged.
         */
        boolean forceNextNotify = false;

        // state key -> last state json
        HashMap<String, String> lastStates = new HashMap<>();

        /**
         * H5持久化数据，H5数据key以light2_为前缀。
         */
        @JavascriptInterface
        public void saveData(String key, String value) {
            // apply updates the in-memory preferences at once and writes to disk later, so an
            // immediate getData sees the new value.
            PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                .edit()
                .putString(prefix + key, value)
                .apply();
        }

        /**
         * H5持久化数据，H5数据key以light2_为前缀。
         */
        @JavascriptInterface
        public void setData(String key, String value) {
            // Alias of saveData under another JavaScript name.
            saveData(key, value);
        }

        /**
         * 获取持久化数据，H5数据key以light2_为前缀。
         */
        @JavascriptInterface
        public String getData(String key) {
            // Returns null for a key never saved.
            return PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                    .getString(prefix + key, null);
        }

        /**
         * 向设备推送H5传入的消息。
         */
        @JavascriptInterface
        public void push(String data) {
            try {
                // Each push gets a fresh random message id.
                final String msgId = UUID.randomUUID().toString();
                // data must be a JSON object string; otherwise the JSONException is caught below
                // and nothing is sent. Added fields overwrite same-named page fields, so
                // {"cmd":"x"} goes out with dcs_deviceid, dcs_token, msg_id, msg_type 6 and pid
                // 8001 added.
                JSONObject newObj = new JSONObject(data);
                newObj.put("dcs_deviceid", headerInterceptor.getHeaders().getDeviceId());
                newObj.put("dcs_token", headerInterceptor.getHeaders().getToken());
                newObj.put("msg_id", msgId);
                newObj.put("msg_type", 6);
                newObj.put("pid", 8001);
                // The reply is ignored and nothing is returned to the page; only a failure shows a
                // network toast.
                retrofitCall.postJson(newObj.toString())
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call,
                                                   Response<ResponseBody> response) {
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable e) {
                                ToastUtil.showNetworkError();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void back() {
            finish();
        }

        @JavascriptInterface
        public void addStateListener(String statePath) {
            // The path is recorded so removeAllListeners can unregister it in onDestroy; adding
            // the same path twice records it twice.
            stateListenerNames.add(statePath);
            DeviceSynchronizer.getInstance().registerListener(statePath, this);
            DeviceSynchronizer.getInstance().startSync(statePath);
        }

        @JavascriptInterface
        public void removeStateListener(String statePath) {
            // The path stays in stateListenerNames, so onDestroy unregisters it again.
            DeviceSynchronizer.getInstance().unregisterListener(statePath, this);
        }

        @Override
        public void onState(String interfaceName, String stateName, JSONObject stateJson) {
            // lastStates maps "interface.state" keys to the last JSON seen. The first value for a
            // key finds null and is always sent; an identical JSON later is skipped unless
            // forceNextNotify is set.
            String key = interfaceName + "." + stateName;
            String lastValue = lastStates.get(key);
            String newValue = stateJson.toString();
            if (forceNextNotify || !newValue.equals(lastValue)) {
                // Backslashes are doubled before quotes are escaped so the added escapes are not
                // doubled again: {"n":"it's"} becomes '{"n":"it\'s"}' inside the single-quoted
                // argument. interfaceName and stateName are inserted as they are.
                String js = String
                        .format("javascript:nativeApi.onState('%s', '%s', '%s')", interfaceName,
                                stateName,
                                newValue.replace("\\", "\\\\").replace("'", "\\'"));
                webView.loadUrl(js);
            }
            // Recorded even when not sent, and the force flag is cleared after any state,
            // whichever key it belongs to.
            lastStates.put(key, newValue);
            forceNextNotify = false;
        }

        @Override
        public void onBoxConnectedState(boolean isConnected) {
            LogUtil.logDebug(TAG, "onBoxConnectedState " + isConnected);
        }

        /**
         * 统计打点
         */
        @Override
        @JavascriptInterface
        public void statOnEvent(String eventId, String eventLable, String key, String value) {
            // With a non-empty key the event carries a one-entry attribute map; otherwise it is
            // sent without one. The count is 1 either way.
            if (!TextUtils.isEmpty(key)) {
                Map<String, String> map = new HashMap<>();
                map.put(key, value);
                StatService.onEvent(LightWebActivity.this, eventId, eventLable, 1, map);
            } else {
                StatService.onEvent(LightWebActivity.this, eventId, eventLable, 1);
            }

            LogUtil.logDebug(TAG, "statOnEvent " + eventId + "=" + eventLable + "," + key + value);
        }

        /**
         * 更新状态
         */
        @JavascriptInterface
        public void touch(String statePath) {
            // Makes the next state delivered, for any key, reach the page even if unchanged.
            forceNextNotify = true;
            DeviceSynchronizer.getInstance().startSync(statePath);
        }

        @Override
        public void removeAllListeners() {
            // Unregisters every recorded path, including ones the page already removed and
            // duplicates.
            for (String id : stateListenerNames) {
                DeviceSynchronizer.getInstance().unregisterListener(id, this);
            }
        }
    }

    /**
     * 当前页面子类可以点覆盖此方法，此方法决定如何注册webview handlers
     */
    void registerWebViewHandlers() {
        // #################### 底层系统状态 ################################

        webView.registerHandler("nativeApi_getDeviceVersion", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // Incoming data is logged at error level.
                Log.e(TAG, "指定Handler接收来自web的数据：" + data);
                JSONObject jsonObject = new JSONObject();
                try {
                    H5Update instance = H5Update.getInstance(getApplicationContext());
                    H5SupportInfo info = instance.getSupportInfo();
                    // When no support info is available the callback still runs and receives "{}".
                    if (info != null) {
                        jsonObject.put("currentAppVersion", PackageUtil.getVersionName(getApplicationContext()));
                        jsonObject.put("currentRomVersion", "1.0.55");
                        jsonObject.put("romSupportRange", info.getRomlow() + "-" + info.getRomhigh());
                        jsonObject.put("appSupportRange", info.getApplow() + "-" + info.getApphigh());
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                function.onCallBack(jsonObject.toString());
            }
        });
        /************************** Native发送ajax请求及取消请求 ***********/
        final Set<String> ajaxTags = new TreeSet<>();
        webView.registerHandler("nativeApi_nativeAjax", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {
                try {
                    JSONObject json = new JSONObject(data);
                    final String url = json.optString("url", null);
                    // Without a tag a random one is used, which the page never learns and so
                    // cannot cancel.
                    final String tag = json.optString("tag", UUID.randomUUID().toString());
                    String requestMethod = json.optString("method", "GET");
                    String sendData = json.optString("data", null);
                    // A tag reused while pending stays one entry: with two requests tagged "a",
                    // the first completion removes "a" and the second result is dropped.
                    ajaxTags.add(tag);
                    Callback<ResponseBody> callback = new Callback<ResponseBody>() {
                        private JSONObject result = new JSONObject();

                        @Override
                        public void onResponse(Call<ResponseBody> call,
                                               Response<ResponseBody> response) {
                            // Cancelling only removes the tag; the request still runs, but its
                            // result is discarded here.
                            if (ajaxTags.contains(tag)) {
                                ajaxTags.remove(tag);
                                try {
                                    result.put("requestStatus", true);
                                    Headers headers = response.headers();
                                    JSONObject headersJson = new JSONObject();
                                    for (String key : headers.names()) {
                                        String value = headers.get(key);
                                        headersJson.put(key, value);
                                    }
                                    result.put("headers", headersJson);
                                    result.put("code", response.code());
                                    if (response.isSuccessful()) {
                                        // string() reads and closes the body; an IOException
                                        // leaves the result partly filled, yet the callback still
                                        // runs.
                                        result.put("body", response.body().string());
                                    } else {
                                        result.put("body", response.errorBody().string());
                                    }
                                    // Written for every completed response, even non-2xx ones;
                                    // "code" carries the real status.
                                    result.put("errorMsg", "成功");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                function.onCallBack(result.toString());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            if (ajaxTags.contains(tag)) {
                                ajaxTags.remove(tag);
                                try {
                                    // A failed request reports no "code" field and an empty body.
                                    result.put("requestStatus", false);
                                    JSONObject headers = new JSONObject();
                                    result.put("headers", headers);
                                    result.put("body", "");
                                    result.put("errorMsg", "失败");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                function.onCallBack(result.toString());
                            }
                        }
                    };
                    // Methods other than GET and POST, matched ignoring case, enqueue nothing, so
                    // the tag stays pending and the page gets no callback.
                    if (requestMethod.equalsIgnoreCase("GET")) {
                        retrofitCall.fetchRawUrl(url).enqueue(callback);
                    } else if (requestMethod.equalsIgnoreCase("POST")) {
                        retrofitCall.postWithBody(url, sendData).enqueue(callback);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        webView.registerHandler("nativeApi_cancelNativeAjax", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // A missing tag gives null, and removing null from a naturally ordered TreeSet
                    // throws NullPointerException, caught below; the page never gets a reply.
                    String cancelTag = new JSONObject(data).optString("tag", null);
                    ajaxTags.remove(cancelTag);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        webView.registerHandler("nativeApi_openUrl", new BridgeHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                // data is used as the address itself, not parsed as JSON; the new screen gets no
                // show_title extra, so its title bar is hidden.
                Intent intent = new Intent(LightWebActivity.this, LightWebActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(LightWebActivity.INTENT_URL_KEY, data);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs after 100 ms unless the page answers "false" first: a "false"
        // reply at 50 ms cancels it, while "true", any other reply, or a reply after 100 ms leaves
        // the back press in effect.
        final Handler handler = new Handler();
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                LightWebActivity.super.onBackPressed();
            }
        };
        handler.postDelayed(runnable, 100);
        webView.callHandler("h5api_onBackPressed", "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                if ("false".equalsIgnoreCase(data)) {
                    handler.removeCallbacks(runnable);
                }

            }
        });
    }
}
