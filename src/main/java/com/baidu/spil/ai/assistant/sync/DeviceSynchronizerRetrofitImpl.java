/*
 * An alternative poller that chains asynchronous LongRetrofitCall audio-status requests instead of
 * running its own thread. fetchState enqueues a request only while active is set, and every
 * callback then calls scheduleRequest. scheduleRequest fires the next fetch at once, or after 20 s
 * once more than five failures have accumulated. handleResponse calls onState directly on
 * listeners whose regex key matches namespace.name. It points longCall at the device's pull_addr
 * only when gw_mac equals the current BSSID.
 */
package com.baidu.spil.ai.assistant.sync;

import android.os.Handler;

import com.baidu.speech.spil.sdk.comm.dns.SystemServiceManager;
import com.baidu.spil.ai.assistant.protocol.HeaderInterceptor;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;
import com.baidu.spil.sdk.httplibrary.LongRetrofitCall;
import com.baidu.spil.sdk.network.utils.WiFiTool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * 基于 LongRetrofitCall 轮询同步设备状态
 */

public class DeviceSynchronizerRetrofitImpl {

    private static final String logTag = DeviceSynchronizerRetrofitImpl.class.getSimpleName();

    /**
     * Maps a regex key over namespace.name to its listeners, with no locking.
     */
    private Map<String, List<DeviceStateListener>> listeners = new HashMap<>();
    private LongRetrofitCall longCall;

    private WiFiTool wifiTool = new WiFiTool(SystemServiceManager.getAppContext());

    private Handler handler;

    /**
     * scheduleRequest reads this to choose between an immediate and a 20 s delayed fetch.
     * handleResponse resets it to 0 after a good reply.
     */
    private volatile int failCount;

    /**
     * While this is false, fetchState does nothing and the request chain stops.
     */
    private volatile boolean active;

    private volatile boolean pending;

    DeviceSynchronizerRetrofitImpl() {
        longCall = new LongRetrofitCall(HeaderInterceptor.getInstance());
        handler = new Handler();
        failCount = 0;
        active = false;
        pending = false;
    }

    /**
     * new Handler() binds to the calling thread's Looper, so the delayed fetch is posted to the
     * thread that ran the callback.
     */
    private void scheduleRequest() {
        if (failCount > 5) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchState();
                }
            }, 1000 * 20);
        } else {
            fetchState();
        }
    }

    private void fetchState() {
        if (active) {
            // Each callback schedules exactly one follow-up fetch, which keeps the chain going.
            longCall.requestAudioStatus("")
                    .enqueue(new CoreRetrofitCall.CoreCallback<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody data) {
                            // handleResponse may raise failCount on bad content, so parse errors
                            // also feed the backoff that scheduleRequest checks.
                            handleResponse(data);
                            scheduleRequest();
                        }

                        @Override
                        public void onEmptyBody() {
                            failCount++;
                            scheduleRequest();
                            // All three failure callbacks count a failure and drop the local pull
                            // URL.
                            longCall.setUrl(null);
                        }

                        @Override
                        public void onHttpError(int code) {
                            failCount++;
                            scheduleRequest();
                            longCall.setUrl(null);
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            t.printStackTrace();
                            failCount++;
                            scheduleRequest();
                            longCall.setUrl(null);
                        }
                    });
        }
    }

    private void handleResponse(ResponseBody body) {

        JSONObject wifiData;
        try {
            // Clears any local URL before parsing. Only a matching gateway MAC sets it again.
            longCall.setUrl(null);
            String content = body.string();
            JSONObject rspJson = new JSONObject(content);
            int code;
            // Only code 0 is processed. Any other code counts a failure and leaves the URL
            // cleared.
            if ((code = rspJson.getInt("code")) == 0) {
                JSONObject data = rspJson.getJSONObject("data");
                if (null != data) {
                    JSONArray contexts = data.getJSONArray("contexts");
                    for (int i = 0; i < contexts.length(); i++) {
                        JSONObject context = contexts.getJSONObject(i);
                        String namespace = context.getJSONObject("header").getString("namespace");
                        String name = context.getJSONObject("header").getString("name");
                        String fullName = namespace + "." + name;
                        Iterator<Map.Entry<String, List<DeviceStateListener>>>
                                iterator = listeners.entrySet().iterator();

                        while (iterator.hasNext()) {
                            Map.Entry<String, List<DeviceStateListener>> entry = iterator.next();
                            String key = entry.getKey();
                            Iterator<DeviceStateListener> stateListeners = entry.getValue().iterator();
                            // Keys are full-string regexes, and an empty key matches nothing
                            // because fullName always contains a dot. Listeners are called
                            // directly, not posted to another thread.
                            if (fullName.matches(key)) {
                                while (stateListeners.hasNext()) {
                                    DeviceStateListener listener = stateListeners.next();
                                    listener.onState(namespace, name, context);
                                }
                            }
                        }
                    }
                }

                wifiData = rspJson.getJSONObject("data").getJSONObject("wifi");
                String gwMac = wifiData.getString("gw_mac");
                String bssid = wifiTool.getBssid();
                // Here the whole BSSID must equal gw_mac, ignoring case, not just its first 11
                // characters.
                if (bssid != null && bssid.equalsIgnoreCase(gwMac)) {
                    String usingUrl = wifiData.getString("pull_addr");
                    longCall.setUrl(usingUrl);
                } else {
                    longCall.setUrl(null);
                }
                failCount = 0;

            } else {
                failCount++;
                LogUtil.e(logTag, "code = " + code);
            }

        } catch (IOException e) {
            failCount++;
            e.printStackTrace();
        } catch (JSONException e) {
            failCount++;
            e.printStackTrace();
        } catch (Exception e) {
            failCount++;
            e.printStackTrace();
        }
    }

    /**
     * This listener type is separate from IDeviceSynchronizer.DeviceStateListener and has no
     * connection-state callback.
     */
    public interface DeviceStateListener {
        void onState(String namespace, String name, JSONObject data);
    }

}
