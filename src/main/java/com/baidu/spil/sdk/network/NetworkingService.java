/*
 * Android started service that runs one Wi-Fi pairing session at a time. The static start reads
 * the current SSID and signal level and packs them with the password, security type, account and
 * headers into an Intent. Each onStartCommand stops any previous WiFiConnectionNIO before building
 * and starting a new one from those extras. The static started flag makes stop call stopService
 * only after start ran, and onDestroy stops whatever connection is live.
 */
package com.baidu.spil.sdk.network;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.httplibrary.util.LogUtil;
import com.baidu.spil.sdk.network.bean.SpeakerToken;
import com.baidu.spil.sdk.network.bean.account.AccountInfoBean;
import com.baidu.spil.sdk.network.bean.wifi.WifiInfoBean;
import com.baidu.spil.sdk.network.builder.AccountInfoBeanBuilder;
import com.baidu.spil.sdk.network.builder.WifiInfoBeanBuilder;
import com.baidu.spil.sdk.network.utils.WiFiTool;

public class NetworkingService extends Service {

    /**
     * Static, so it outlives service instances; only start, stop and onDestroy change it.
     */
    private static boolean started = false;
    private IConnection connection;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only through startService, so binding is refused.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("NetworkingService", "onStartCommand");
        // A sticky service that the system recreates gets a null intent, and that restart is only
        // logged here.
        if (intent != null) {
            WifiInfoBean wifiInfoBean = (WifiInfoBean) intent.getSerializableExtra("wifi");
            AccountInfoBean accountInfoBean = (AccountInfoBean) intent.getSerializableExtra("account");
            Headers headers = (Headers) intent.getSerializableExtra("headers");
            if (null == connection) {
                connection = new WiFiConnectionNIO(this, wifiInfoBean, accountInfoBean, headers, null, false);
            } else {
                // Stopping the old session first shuts down its executors and timers, so only one
                // pairing runs.
                connection.stop();
                connection = new WiFiConnectionNIO(this, wifiInfoBean, accountInfoBean, headers, null, false);
            }
            connection.start();
        } else {
            LogUtil.debug("NetworkingService", "intent is null");
        }
        // START_STICKY asks the system to recreate the service after it is killed; see the
        // null-intent branch above.
        return Service.START_STICKY;
    }

    public static void start(Context context, String pwd, int security, String uid, SpeakerToken speakerToken, Headers headers) {
        if (null == context){
            Log.e("NetworkingService","context is null");
            return;
        }
        // The SSID and level are read from the Wi-Fi the phone is on now, and the device is later
        // told to join that network.
        String wifiName = getWifiName(context);
        int wifiLevel = getWifiLevel(context);
        WifiInfoBean wifiInfoBean = new WifiInfoBeanBuilder().setName(wifiName).setPassword(pwd).setLevel(wifiLevel).setSecurity(security).build();
        AccountInfoBean accountInfoBean = new AccountInfoBeanBuilder().setUid(uid).setToken(speakerToken).build();
        Intent intent = new Intent(context, NetworkingService.class);
        intent.putExtra("wifi", wifiInfoBean);
        intent.putExtra("account", accountInfoBean);
        intent.putExtra("headers", headers);
        started = true;
        context.startService(intent);
    }

    public static void stop(Context context) {
        if (started) {
            context.stopService(new Intent(context, NetworkingService.class));
        }
        // Cleared even when not started, so repeated stop calls are harmless.
        started = false;
    }

    /**
     * Each helper builds its own WiFiTool from the given context.
     */
    private static String getWifiName(Context context) {
        WiFiTool wiFiTool = new WiFiTool(context);
        return wiFiTool.getSsid();
    }

    private static int getWifiLevel(Context context) {
        WiFiTool wiFiTool = new WiFiTool(context);
        return wiFiTool.getWifiLevel();
    }

    @Override
    public void onDestroy() {
        Log.d("NetworkingService", "onDestroy");
        if (null != connection) {
            connection.stop();
        }
        // Resetting here also covers the case where the connection ends the service through
        // stopSelf rather than through stop.
        started = false;
    }

}
