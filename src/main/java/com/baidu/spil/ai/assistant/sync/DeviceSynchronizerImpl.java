/*
 * Keeps device state in sync by long-polling an audio-status endpoint on a background thread and
 * sending each returned context to listeners whose key, used as a regex, matches it. The first
 * addListener starts syncThread. run() loops without end and polls only while the app is visible
 * and syncing is on. Each good reply goes to broadcastContent, which caches it and posts onState
 * calls to the main thread. The same reply's wifi block decides whether later polls use a local
 * pull_addr and whether pushInterceptor reroutes pushEvent to push_addr. Failures fall back to the
 * cloud URL, count toward a 20 s backoff and can flip a network-available flag reported through
 * onBoxConnectedState.
 */
package com.baidu.spil.ai.assistant.sync;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.speech.spil.sdk.comm.dns.SystemServiceManager;
import com.baidu.spil.ai.assistant.MyLifecycleHandler;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.protocol.PushEventBuilder;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.httplibrary.PushEventV2;
import com.baidu.spil.sdk.httplibrary.directive.Directive;
import com.baidu.spil.sdk.httplibrary.directive.Header;
import com.baidu.spil.sdk.httplibrary.message.notify.Constants;
import com.baidu.spil.sdk.network.utils.WiFiTool;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * DeviceSynchronizer 实现
 *
 */

class DeviceSynchronizerImpl implements IDeviceSynchronizer, Runnable {

    private static final String logTag = DeviceSynchronizerImpl.class.getSimpleName();

    /**
     * Caller threads write this through enableSync/disableSync and syncThread reads it on every
     * pass, hence volatile. While it is false the loop only sleeps 1 s per pass.
     */
    private volatile boolean syncing;
    /**
     * Maps a device key, matched as a regex against namespace.name, to its listeners. Code guards
     * it by synchronizing on the map itself, and broadcasts read it only through
     * snapshotListeners().
     */
    private Map<String, List<DeviceStateListener>> stateListeners = new HashMap<>();
    /**
     * Every listener callback is posted here so it runs on the main thread, not on syncThread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds the last full response text whose contexts array was non-empty, and broadcastState
     * replays it. A reply with an empty contexts array never clears it.
     */
    private String lastContexts;
    private Gson gson = new Gson();
    /**
     * run() sets this when the gateway MAC prefix matches the Wi-Fi BSSID. pushInterceptor uses
     * localPushUrl only when this is true and the URL is non-empty.
     */
    private boolean localPushEnabled = false;
    private String localPushUrl;
    private String host;
    private int port;

    /**
     * The thread is created once and started lazily by the first addListener. It is never
     * restarted, because start() is only called while it is in the NEW state.
     */
    private Thread syncThread = new Thread(this, "DeviceSynchronizerImpl");
    /**
     * resetSync sets this. The next pass that is visible and syncing moves usingUrl back to the
     * cloud URL and clears the flag.
     */
    private volatile boolean forceReset = false;

    /**
     * Counts consecutive poll failures. Above 5, each pass first sleeps 20 s. A good reply resets
     * it to 0, and so does networkChanged.
     */
    private AtomicInteger failCount = new AtomicInteger(0);
    /**
     * Starts true, so the first successful poll broadcasts nothing. Only transitions are reported
     * through onBoxConnectedState.
     */
    private volatile boolean networkAvailable = true;

    private WiFiTool wifiTool = new WiFiTool(SystemServiceManager.getAppContext());

    // 本地推送可用时改用本地地址，否则使用云端地址
    private Interceptor pushInterceptor = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response;
            // Both checks matter. The failure paths in run() clear localPushUrl but leave
            // localPushEnabled unchanged, and the empty URL then sends the push to the cloud.
            if (localPushEnabled && !TextUtils.isEmpty(localPushUrl)) {
                LogUtil.d(logTag, "push localUrl = " + localPushUrl);
                Request localRequest = request.newBuilder()
                        .url(localPushUrl)
                        .build();

                // A failure on the local address is not retried against the cloud. The caller gets
                // a synthetic 404 with an empty body instead of an exception.
                try {
                    response = chain.proceed(localRequest);
                    response.isSuccessful();
                } catch (IOException e) {
                    e.printStackTrace();
                    response = new Response.Builder().request(request)
                            .protocol(Protocol.HTTP_1_1)
                            .code(404)
                            .message("404")
                            .body(ResponseBody.create(null, ""))
                            .build();
                }
            } else {
                // On the cloud path, the request URL is always replaced by the base URL plus
                // HttpService/appEvent.
                String url = CoreRetrofitCall.getBaseUrl() + "HttpService/appEvent";
                request = request.newBuilder()
                        .url(url)
                        .build();
                response = chain.proceed(request);
            }
            return response;
        }
    };

    /**
     * Every call through this client passes the header interceptor and then pushInterceptor, so
     * pushEvent's destination is chosen per request.
     */
    private CoreRetrofitCall coreRetrofitCall = new CoreRetrofitCall(HeaderInterceptor.getInstance(), pushInterceptor);

    DeviceSynchronizerImpl() {
        LogUtil.d(logTag, "DeviceSynchronizerImpl");
    }

    public void enableSync() {
        syncing = true;
    }

    public void disableSync() {
        syncing = false;
    }

    /**
     * The poll thread is started before the null check, so a null listener still starts it but
     * changes no list and leaves syncing unchanged.
     */
    public void addListener(String device, DeviceStateListener listener) {

        if (syncThread.getState() == Thread.State.NEW) {
            syncThread.start();
        }

        if (null != listener) {
            synchronized (stateListeners) {
                List<DeviceStateListener> listenerList = stateListeners.get(device);
                // Several listeners may share one device key. The same listener can be added twice
                // and will then be called twice per matching context.
                if (null == listenerList) {
                    listenerList = new ArrayList<>();
                }
                listenerList.add(listener);

                stateListeners.put(device, listenerList);
            }
            enableSync();
        }
    }

    /**
     * Removes one occurrence of the listener. When the last key goes, syncing is turned off, but
     * syncThread keeps looping and sleeping.
     */
    public void removeListener(String device, DeviceStateListener listener) {
        if (null != listener) {
            synchronized (stateListeners) {
                List<DeviceStateListener> listenerList = stateListeners.get(device);
                if (null != listenerList && listenerList.contains(listener)) {
                    listenerList.remove(listener);
                    if (listenerList.isEmpty()) {
                        stateListeners.remove(device);
                    }
                }

                // size() counts device keys; a key is removed once its last listener is gone.
                if (stateListeners.size() == 0) {
                    disableSync();
                }
            }
        }
    }

    /**
     * If nothing is cached yet, this sends the hlp push event instead of calling listeners.
     * Otherwise it replays lastContexts through broadcastContent with nameKey as an extra filter,
     * and parse errors are only printed.
     */
    public void broadcastState(String nameKey) {
        if (TextUtils.isEmpty(lastContexts)) {
            sendHlpEvent();
        } else {
            try {
                broadcastContent(nameKey, lastContexts);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a directive with the hlp header and an empty JSON payload, wraps it through
     * PushEventBuilder, serializes it with Gson and hands it to pushEvent.
     */
    public void sendHlpEvent() {
        Header header = new Header("ai.e2edueros.device_interface.hlp", Constants.Directives.NotifyHlp.NAME);

        Directive directive = new Directive(header, new JsonObject());
        PushEventV2 request = PushEventBuilder.buildPushEvent(6, directive);

        String body = gson.toJson(request);
        pushEvent(body);
    }

    /**
     * The call is enqueued asynchronously. The response body and any failure are only logged and
     * never reach the caller.
     */
    public void pushEvent(final String pushEvent) {

        final long startTime = System.currentTimeMillis();

        LogUtil.d(logTag, "push begin " + startTime);

        Call<ResponseBody> retrofitCall = coreRetrofitCall.postEvent(pushEvent);
        retrofitCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                LogUtil.d(logTag, "response code = " + response.code());
                LogUtil.d(logTag, "push end = " + (System.currentTimeMillis() - startTime));
                try {
                    ResponseBody responseBody = response.body();
                    if (null != responseBody) {
                        LogUtil.d(logTag, responseBody.string());
                    } else {
                        LogUtil.e(logTag, "body is null");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
            }
        });
    }

    /**
     * RxBus delivers this only after run() has registered the object.
     */
    @Subscribe(tags = {@Tag("ui_network_changed")})
    public void networkChanged(Boolean isConnected) {
        LogUtil.d(logTag, "networkChanged = " + isConnected);
        // The interrupt wakes syncThread from its 50 ms, 1 s or 20 s sleep so it polls at once.
        // The InterruptedException lands in the generic catch, which resets usingUrl and adds one,
        // so failCount ends at 1 after a reconnect.
        if (isConnected && syncThread != null && syncThread.isAlive()) {
            failCount.set(0);
            syncThread.interrupt();
        }
    }

    @Override
    public void run() {
        // Registration happens on the poll thread when it starts, so network events arrive only
        // after the first addListener has started it.
        RxBus.get().register(this);

        // connectUrl is the fixed cloud endpoint. usingUrl switches to the device's pull_addr
        // after a matching reply and goes back to connectUrl on any failure.
        String connectUrl = CoreRetrofitCall.getBaseUrl() + "audioStatus/get";
        String usingUrl = connectUrl;

        failCount.set(0);

        HttpURLConnection httpConn = null;
        for (int i = 0; i < Integer.MAX_VALUE; i++) {
            try {
                LogUtil.d(logTag, "ds #" + i + ", start");

                // For example, after six straight failures failCount is 6, so every later pass
                // waits 20 s before trying until a good reply resets it.
                if (failCount.get() > 5) {
                    Thread.sleep(1000 * 20);
                }

                Thread.sleep(50);
                // Polls only while the app is visible and syncing is on.
                if (MyLifecycleHandler.getInstance().isVisible() && syncing) {
                    if (forceReset) {
                        LogUtil.d(logTag, "force reset using url " + usingUrl);
                        usingUrl = connectUrl;
                        forceReset = false;
                    }

                    LogUtil.d(logTag, "ds #" + i + ",  usingUrl= " + usingUrl);
                    Headers httpHeaders = HeaderInterceptor.getInstance().getHeaders();
                    URL url = new URL(usingUrl);
                    httpConn = (HttpURLConnection) url.openConnection();
                    // Each value is concatenated with "", so a null getter result becomes the text
                    // null instead of throwing.
                    httpConn.addRequestProperty("token", "" + httpHeaders.getToken());
                    httpConn.addRequestProperty("version", "" + httpHeaders.getVersion());
                    httpConn.addRequestProperty("imei", "" + httpHeaders.getImei());
                    httpConn.addRequestProperty("deviceid", "" + httpHeaders.getDeviceId());
                    httpConn.addRequestProperty("channelid", "" + httpHeaders.getChannelId());
                    httpConn.addRequestProperty("uuid", "" + httpHeaders.getUuid());
                    httpConn.addRequestProperty("devicetype", "" + httpHeaders.getDeviceType());
                    httpConn.addRequestProperty("Content-Type", "application/json;charset=utf-8");
                    // setDoOutput(true) makes HttpURLConnection send a POST, and the body written
                    // below is the JSON {"params":""}.
                    httpConn.setDoOutput(true);
                    httpConn.setConnectTimeout(20000);
                    httpConn.setReadTimeout(20000);
                    JSONObject params = new JSONObject();
                    params.put("params", "");

                    OutputStream os = httpConn.getOutputStream();
                    os.write(params.toString().getBytes());

                    int code = httpConn.getResponseCode();

                    // Any non-200 status is thrown as "bad http code!", which the generic catch
                    // treats as a network loss.
                    if (code == 200) {
                        Scanner scanner = new Scanner(httpConn.getInputStream());
                        // The \A delimiter makes next() return the whole response body as one
                        // token.
                        scanner.useDelimiter("\\A");
                        String content = scanner.next();
                        JSONObject rspJson = new JSONObject(content);
                        LogUtil.d(logTag, "ds #" + i + ",  content= " + content);
                        // A reply needs both HTTP 200 and a JSON code of 0; anything else counts
                        // as a failure.
                        if (rspJson.getInt("code") != 0) {
                            throw new Exception("bad response code!");
                        }

                        if (!networkAvailable) {
                            // 网络从断开到连接
                            broadcastNetworkAvailable(true);
                            networkAvailable = true;

                        }


                        // 广播一下内容
                        broadcastContent("", content);

                        // The count resets only after the content has been parsed and dispatched.
                        // An exception in broadcastContent skips this line and counts as a
                        // failure.
                        failCount.set(0);

                        // The wifi block is read after listeners are notified. A missing block
                        // still delivers state but then counts a failure and reverts to the cloud
                        // URL.
                        JSONObject wifiData = rspJson.getJSONObject("data").getJSONObject("wifi");
                        String gwMac = wifiData.getString("gw_mac");
                        String bssid = wifiTool.getBssid();

                        host = wifiData.getString("host");
                        port = wifiData.getInt("port");

                        try {
                            // Compares the first 11 characters, ignoring case. For
                            // aa:bb:cc:dd:ee:ff that is aa:bb:cc:dd, the first four octets. A null
                            // or shorter BSSID throws here, and the catch only clears
                            // localPushUrl.
                            if (!bssid.substring(0, 11).equalsIgnoreCase(gwMac.substring(0, 11))) {
                                LogUtil.d(logTag, "bssid not equal");
                                localPushEnabled = false;
                            } else {
                                // On a match both directions go local: the next poll uses
                                // pull_addr and pushInterceptor sends pushes to push_addr.
                                usingUrl = wifiData.getString("pull_addr");
                                localPushEnabled = true;
                                localPushUrl = wifiData.getString("push_addr");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            localPushUrl = "";
                        }
                    } else {
                        throw new Exception("bad http code!" + code);
                    }

                } else {
                    LogUtil.d(logTag, "ds #" + i + ", isSync=" + syncing);
                    Thread.sleep(1000);
                }

            } catch (IOException ex) {
                if (networkAvailable) {
                    broadcastNetworkAvailable(false);
                    networkAvailable = false;
                }

                localPushUrl = "";

                failCount.addAndGet(1);
                usingUrl = connectUrl;
            } catch (Exception e) {
                e.printStackTrace();
                if (null != e.getMessage()) {
                    LogUtil.d(logTag, e.getMessage());
                    // Among other exceptions, only the non-200 case signals a network loss. JSON
                    // errors and non-zero codes only count as failures.
                    if (e.getMessage().startsWith("bad http code!") && networkAvailable) {
                        broadcastNetworkAvailable(false);
                        networkAvailable = false;
                    }
                } else {
                    LogUtil.d(logTag, "exception");
                }

                localPushUrl = "";

                failCount.addAndGet(1);
                usingUrl = connectUrl;
            } finally {
                LogUtil.d(logTag, "run finally");
                // The connection is closed after every pass, and each poll opens a new one.
                if (null != httpConn) {
                    httpConn.disconnect();
                }
            }
        }

        LogUtil.d(logTag, "run end");
        RxBus.get().unregister(this);
    }

    /**
     * Takes effect on the next polling pass, not at once; a request in flight finishes on its
     * current URL.
     */
    public void resetSync() {
        LogUtil.d(logTag, "resetSync");
        forceReset = true;
    }

    // 向所有监听者广播状态内容
    private void broadcastContent(String nameKey, String content) throws Exception {

        // Parses content and throws on a non-zero code. It caches the reply when contexts is
        // non-empty, then posts onState on the main thread to matching listeners for each context.
        LogUtil.d(logTag, "broadcastContent nameKey = " + nameKey + ", content = " + content);
        JSONObject rootContent = new JSONObject(content);

        if (rootContent.getInt("code") != 0) {
            throw new Exception("bad response code!");
        }

        JSONObject data = rootContent.getJSONObject("data");
        JSONArray contexts = data.getJSONArray("contexts");

        if (null != contexts && contexts.length() > 0) {
            lastContexts = content;
            LogUtil.d(logTag, "contexts : " + data.toString());
        }

        if (null != contexts) {
            for (int i = 0; i < contexts.length(); i++) {
                JSONObject contxt = contexts.getJSONObject(i);
                String namespace = contxt.getJSONObject("header").getString("namespace");
                String name = contxt.getJSONObject("header").getString("name");
                String fullName = namespace + "." + name;

                // Iterates a copy of the listener map, so listeners added or removed during
                // dispatch do not disturb the loop.
                for (Map.Entry<String, List<DeviceStateListener>> entry : snapshotListeners().entrySet()) {
                    String key = entry.getKey();
                    LogUtil.d(logTag, "key = " + key);
                    final List<DeviceStateListener> listeners = entry.getValue();

                    // An empty nameKey, as passed by polling, sends each context to every listener
                    // whose key matches namespace.name as a full-string regex. A listener under an
                    // empty key gets every context.
                    if ("".equals(nameKey)) {
                        if (!TextUtils.isEmpty(key) && !fullName.matches(key)) {
                            continue;
                        }

                        for (final DeviceStateListener listener : listeners) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onState(namespace, name, contxt);
                                }
                            });
                        }
                    } else {
                        // With a nameKey, a non-empty key needs both a regex match and fullName
                        // equal to nameKey. For example, nameKey a.B reaches key a\..* only for
                        // the a.B context. An empty key still receives every context.
                        if (!TextUtils.isEmpty(key) && (!fullName.matches(key) || !fullName.equals(nameKey))) {
                            continue;
                        }
                        LogUtil.d(logTag, "fullName = " + fullName);

                        for (final DeviceStateListener listener : listeners) {
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    listener.onState(namespace, name, contxt);
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    /**
     * Posts onBoxConnectedState to every listener under every key on the main thread, with no key
     * filtering.
     */
    private void broadcastNetworkAvailable(final boolean connected) {

        LogUtil.d(logTag, "broadcastNetworkAvailable " + connected);
        for (Map.Entry<String, List<DeviceStateListener>> entry : snapshotListeners().entrySet()) {
            final List<DeviceStateListener> listeners = entry.getValue();

            for (final DeviceStateListener listener : listeners) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onBoxConnectedState(connected);
                    }
                });
            }
        }
    }

    /**
     * Builds a new map and new lists under the lock, so callers can iterate without holding it.
     * The listener objects themselves are shared.
     */
    private Map<String, List<DeviceStateListener>> snapshotListeners() {
        synchronized (stateListeners) {
            Map<String, List<DeviceStateListener>> copy = new HashMap<>();
            for (Map.Entry<String, List<DeviceStateListener>> entry : stateListeners.entrySet()) {
                copy.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            return copy;
        }
    }

}
