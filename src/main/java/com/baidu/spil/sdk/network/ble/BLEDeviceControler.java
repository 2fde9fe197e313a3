/*
 * Runs one Bluetooth LE pairing session with a speaker from the phone side. It binds BLEService,
 * connects to the stored device address once the binding arrives, and sends the phone's WiFi
 * details over BLE when the service reports a listening TCP port. Status from the service comes
 * back as broadcasts, which the receiver turns into BleConnListener callbacks or into further BLE
 * writes. getInstance keeps a single controller. onDestroy unregisters the receiver, unbinds the
 * service and clears INSTANCE, so the next getInstance creates a fresh binding. Until
 * onServiceConnected runs, calls that need the service either do nothing or have their failure
 * caught and logged.
 */
package com.baidu.spil.sdk.network.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.httplibrary.util.LogUtil;
import com.baidu.spil.sdk.network.BleConnectionPair;
import com.baidu.spil.sdk.network.bean.SpeakerToken;
import com.baidu.spil.sdk.network.protocol.PairProtocolBean;
import com.baidu.spil.sdk.network.protocol.ProtocolFormatter;
import com.baidu.spil.sdk.network.utils.WiFiTool;

import java.util.UUID;

import org.json.JSONObject;

/**
 * Ble操作总入口，操作方法
 * <p>1. connect
 * <p>2. send data
 * <p>3. disconnect
 */
public class BLEDeviceControler {
    private static final String TAG = "BLEDeviceControler";
    public final static String EXTRAS_DEVICE_NAME = "DEVICE_NAME";
    public final static String EXTRAS_DEVICE_ADDRESS = "DEVICE_ADDRESS";
    public static final String EXTRAS_BLE_RETRY_COUNT = "BLE_RETRY_COUNT";
    public static final String EXTRAS_BLE_CONNECT_TIME = "BLE_CONNECT_TIME";
    public static UUID UUID_SERVER = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static UUID UUID_CHARREAD = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    /**
     * The characteristic that both the WiFi payload in sendWifiData and the user-info bytes from
     * the receiver are written to.
     */
    public static UUID UUID_CHARWRITE = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static UUID UUID_DESCRIPTOR = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Bound to the main looper, so a delayed reconnect runs connect() on the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object.
     * onDestroy resets it to null.
     */
    public static volatile BLEDeviceControler INSTANCE = null;
    private WiFiTool wiFiTool;

    private Context context;
    private String mDeviceName;
    private String mDeviceAddress;

    private BLEService mBluetoothLeService;
    private boolean mConnected = false;
    private boolean isDestroyed = false;
    private BleConnListener bleConnListener;


    /**
     * Private, so construction goes only through getInstance. bindService is asynchronous, so
     * mBluetoothLeService stays null right after this returns and is set later in
     * onServiceConnected.
     */
    private BLEDeviceControler(Context context, String deviceName, String deviceAddress, BleConnListener bleConnListener) {
        LogUtil.debug("asdf", "new BLEDeviceControler " + deviceName + "-" + deviceAddress);
        this.bleConnListener = bleConnListener;
        this.context = context;
        this.mDeviceName = deviceName;
        this.mDeviceAddress = deviceAddress;
        wiFiTool = new WiFiTool(context);
        Intent gattServiceIntent = new Intent(context, BLEService.class);
        context.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        // On Android 13 and later the receiver is registered as not exported, so only broadcasts
        // from this app reach it. On older versions a sender must hold the given permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                    "com.baidu.spil.ai.assistant.permission.APP_BROADCAST", null);
        }
    }

    /**
     * Only the first call's context, name and address are used. Later calls, even with a different
     * address, return the existing controller and replace only its listener, until onDestroy
     * clears INSTANCE.
     */
    public static BLEDeviceControler getInstance(Context context, String deviceName, String deviceAddress, BleConnListener bleConnListener) {
        if (null == INSTANCE) {
            synchronized (BLEDeviceControler.class) {
                if (null == INSTANCE) {
                    INSTANCE = new BLEDeviceControler(context, deviceName, deviceAddress, bleConnListener);
                }
            }
        }
        // Runs on every call, outside the lock, so the most recent caller's listener receives all
        // later callbacks.
        INSTANCE.bleConnListener = bleConnListener;
        return INSTANCE;
    }

    /**
     * Hands the session data to the service and waits for its TCP-port callback before writing
     * anything over BLE. If the service is not yet bound, the resulting exception is caught below
     * and only logged.
     */
    public void sendWifiData(final String pwd, int type, String window_id, SpeakerToken token, Headers headers) {
        try {
            mBluetoothLeService.startBLEConnectionNIO(pwd, type, window_id, token, headers, new BleConnectionPair.ListenTCPPortListener() {
                @Override
                public void onListenTCPPort(int devIp, int listenPort) {
                    LogUtil.debug(TAG, "onListenTCPPort=" + listenPort + " ip=" + devIp);
                    try {
                        JSONObject wifiData = new JSONObject();
                        wifiData.put("ip", wiFiTool.intToIp(devIp));
                        wifiData.put("port", listenPort);
                        wifiData.put("ssid", wiFiTool.getSsid());
                        wifiData.put("password", pwd);
                        wifiData.put("keyMgmt", wiFiTool.getKeyMgmt());
                        wifiData.put("isHidden", wiFiTool.isHidden());
                        // Wraps the JSON as the data of a protocol message with code "200" and msg
                        // "ok" before ProtocolFormatter encodes it.
                        PairProtocolBean protocolBean = new PairProtocolBean();
                        protocolBean.setCode("200");
                        protocolBean.setData(wifiData.toString());
                        protocolBean.setMsg("ok");
                        String dataStr = ProtocolFormatter.encode(protocolBean);
                        // dataStr carries the WiFi password, so only its length is logged
                        LogUtil.debug(TAG, "dataStr length=" + dataStr.length());
                        // getBytes uses the platform default charset, which is UTF-8 on Android.
                        mBluetoothLeService.writeBle(dataStr.getBytes(), UUID_CHARWRITE, false);
                    } catch (Exception e) {
                        LogUtil.error(TAG, e.toString());
                    }
                }
            });
        } catch (Exception e) {
            LogUtil.error(TAG, e.toString());
        }
    }

    /**
     * Forwards received data to the service; it is dropped if the service is not bound.
     */
    public void onReadCompleted(String data) {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.onReadComplete(data);
        }
    }

    private Runnable reConnectRunable = new Runnable() {
        @Override
        public void run() {
            connect();
        }
    };

    /**
     * Always returns false; the result of the new attempt arrives later through the broadcast
     * receiver. Removing the pending runnable before posting again means several quick calls
     * produce a single connect, 500 ms after the last one. Nothing happens while the service is
     * unbound.
     */
    public boolean reConnect() {
        LogUtil.debug(TAG, "reConnect mBluetoothLeService=" + mBluetoothLeService);
        if (mBluetoothLeService != null) {
            mBluetoothLeService.close();
            onConnecting();
            handler.removeCallbacks(reConnectRunable);
            handler.postDelayed(reConnectRunable, 500);
        }
        return false;
    }

    /**
     * Returns false without trying when the service is unbound or the address is null or empty.
     * Otherwise it returns the service's result for starting the connection.
     */
    public boolean connect() {
        LogUtil.debug(TAG, "connect mBluetoothLeService=" + mBluetoothLeService + " mDeviceAddress=" + mDeviceAddress);
        boolean result = false;
        if (mBluetoothLeService != null && !TextUtils.isEmpty(mDeviceAddress)) {
            result = mBluetoothLeService.connect(mDeviceAddress);
            Log.d(TAG, "connect mBluetoothLeService.connect result=" + result);
        }
        return result;
    }

    /**
     * A true result only means the request reached a bound service, not that the link has already
     * dropped.
     */
    public boolean disconnect() {
        LogUtil.debug(TAG, "disconnect mBluetoothLeService=" + mBluetoothLeService);
        boolean result = false;
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            result = true;
        }
        return result;
    }

    public void onResume() {
        LogUtil.debug(TAG, "onResume");
        if (mBluetoothLeService != null) {
            boolean result = mBluetoothLeService.connect(mDeviceAddress);
            Log.d(TAG, "onResume mBluetoothLeService.connect result=" + result);
        }
    }

    public void onPause() {
        LogUtil.debug(TAG, "onPause");
    }


    /**
     * Safe to call more than once; the second call returns at the isDestroyed check. The finally
     * block clears the service reference and INSTANCE even when unregistering or unbinding throws,
     * so getInstance will build a new controller next time.
     */
    public void onDestroy() {
        try {
            if (isDestroyed) {
                LogUtil.debug(TAG, "isDestroyed");
                return;
            }
            isDestroyed = true;
            LogUtil.debug(TAG, "onDestroy");
            context.unregisterReceiver(mGattUpdateReceiver);
            context.unbindService(mServiceConnection);
        } catch (Exception e) {
            LogUtil.error(TAG, e.toString());
        } finally {
            mBluetoothLeService = null;
            INSTANCE = null;
        }
    }


    // Code to manage Service lifecycle.
    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            LogUtil.debug(TAG, "onServiceConnected");
            // The binder is cast to BLEService.LocalBinder, which works only because the service
            // runs in the same process.
            mBluetoothLeService = ((BLEService.LocalBinder) service).getService();
            // A failed initialize is only logged; the connect below is still attempted.
            if (!mBluetoothLeService.initialize()) {
                LogUtil.error(TAG, "Unable to initialize Bluetooth");
            }
            // Connects to the device once the service is bound.
            mBluetoothLeService.connect(mDeviceAddress);
            onConnecting();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // Clearing the reference makes the null checks in connect, disconnect, reConnect and
            // onResume skip their work until the service binds again.
            mBluetoothLeService = null;
        }
    };

    // Handles various events fired by the Service.
    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.baidu.spil.blegattclient.ACTION_GATT_CONNECTFAIL".equals(action)) {
                LogUtil.debug(TAG + "-" + BLEService.TAG, "ACTION_GATT_CONNECTFAIL");
                onConnectFail();
            } else if ("com.baidu.spil.blegattclient.ACTION_GATT_CONNECTING".equals(action)) {
                LogUtil.debug(TAG + "-" + BLEService.TAG, "ACTION_GATT_CONNECTING");
                onConnecting();
            } else if ("com.baidu.spil.blegattclient.ACTION_GATT_CONNECTED".equals(action)) {
                LogUtil.debug(TAG + "-" + BLEService.TAG, "ACTION_GATT_CONNECTED");
                onConnected();
            } else if ("com.baidu.spil.blegattclient.ACTION_GATT_DISCONNECTED".equals(action)) {
                LogUtil.debug(TAG + "-" + BLEService.TAG, "ACTION_GATT_DISCONNECTED");
                onDisConnected();
            } else if ("com.baidu.spil.blegattclient.ACTION_GATT_SERVICES_DISCOVERING".equals(action)) {
                LogUtil.debug(TAG + "-" + BLEService.TAG, "ACTION_GATT_SERVICES_DISCOVERING");
                onServicesDiscovering();
            } else if ("com.baidu.spil.blegattclient.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                LogUtil.debug(TAG + "-" + BLEService.TAG, "ACTION_GATT_SERVICES_DISCOVERED");
                // The service must send a long array with at least two elements; the first two are
                // passed on unchanged.
                long[] data = intent.getLongArrayExtra("com.baidu.spil.blegattclient.EXTRA_DATA");
                onServicesDiscovered(data[0], data[1]);
            } else if ("com.baidu.spil.blegattclient.ACTION_DATA_AVAILABLE".equals(action)) {
                String stringExtra = intent.getStringExtra("com.baidu.spil.blegattclient.EXTRA_DATA");
                LogUtil.debug(TAG, "ACTION_DATA_AVAILABLE data=" + stringExtra);
            } else if ("com.baidu.spil.blegattclient.ACTION_GATT_CHARACTER_WRITE".equals(action)) {
                LogUtil.debug(TAG, "ACTION_GATT_CHARACTER_WRITE_SUCCESS");
            } else if ("com.baidu.spil.blegattclient.ACTION_GATT_WIFI_CONN_FAIL".equals(action)) {
                LogUtil.debug(TAG + "-" + BLEService.TAG, "ACTION_GATT_WIFI_CONN_FAIL");
                // Tears down the whole controller, which also unregisters this receiver, so no
                // later broadcast reaches it.
                onDestroy();
            } else if ("com.baidu.spil.blegattclient.ACTION_GATT_SEND_USER_INFO".equals(action)) {
                LogUtil.debug(TAG + "-" + BLEService.TAG, "ACTION_GATT_SEND_USER_INFO");
                byte[] userInfoArray = intent.getByteArrayExtra("com.baidu.spil.blegattclient.EXTRA_DATA");
                // Writes the bytes supplied in the broadcast, with a true third argument where
                // sendWifiData passes false. These three write branches use mBluetoothLeService
                // without a null check.
                mBluetoothLeService.writeBle(userInfoArray, UUID_CHARWRITE, true);
            } else if ("com.baidu.spil.blegattclient.ACTION_GATT_SEND_BOX_END_ACK".equals(action)) {
                LogUtil.debug(TAG + "-" + BLEService.TAG, "ACTION_GATT_SEND_BOX_END_ACK");
                // Defaults to false when the extra is missing.
                boolean isSendSpeakerWifiInfo = intent.getBooleanExtra("com.baidu.spil.blegattclient.EXTRA_DATA", false);
                mBluetoothLeService.writeEndAck(isSendSpeakerWifiInfo);
            } else if ("com.baidu.spil.blegattclient.ACTION_GATT_SEND_REGISTE_SUCCESS".equals(action)) {
                LogUtil.debug(TAG + "-" + BLEService.TAG, "ACTION_GATT_SEND_REGISTE_SUCCESS");
                mBluetoothLeService.writeRegisteSuccess();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                LogUtil.debug(TAG + "-" + BLEService.TAG, "BluetoothAdapter.ACTION_STATE_CHANGED" + state);
            } else {
                LogUtil.debug(TAG + "-" + BLEService.TAG, "unSupport action:" + action);
            }
        }
    };

    /**
     * An action reaches onReceive only if it is added here; the filter lists twelve actions.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_GATT_CONNECTFAIL");
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_GATT_CONNECTING");
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_GATT_SERVICES_DISCOVERING");
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_GATT_SEND_USER_INFO");
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_GATT_SEND_BOX_END_ACK");
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_GATT_SEND_REGISTE_SUCCESS");
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_DATA_AVAILABLE");
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_GATT_CHARACTER_WRITE");
        intentFilter.addAction("com.baidu.spil.blegattclient.ACTION_GATT_WIFI_CONN_FAIL");
        return intentFilter;
    }

    /**
     * These helpers forward an event to the current listener and do nothing when none is set.
     */
    private void onConnecting() {
        if (bleConnListener != null) {
            bleConnListener.onConnecting();
        }
    }

    private void onConnected() {
        if (bleConnListener != null) {
            bleConnListener.onConnected();
        }
    }

    private void onServicesDiscovering() {
        if (bleConnListener != null) {
            bleConnListener.onServicesDiscovering();
        }
    }

    private void onServicesDiscovered(long data0, long data1) {
        if (bleConnListener != null) {
            bleConnListener.onServicesDiscovered(data0, data1);
        }
    }

    private void onConnectFail() {
        if (bleConnListener != null) {
            bleConnListener.onConnectFail();
        }
    }

    private void onDisConnected() {
        if (bleConnListener != null) {
            bleConnListener.onDisConnected();
        }
    }

    private void onServiceDiscoverTimeout() {
        if (bleConnListener != null) {
            bleConnListener.onServiceDiscoverTimeout();
        }
    }

    /**
     * Receives the connection stages relayed by the receiver and the service connection.
     * Implementations are swapped by each getInstance call.
     */
    public interface BleConnListener {
        /**
         * 连接中
         */
        void onConnecting();

        /**
         * 连接完成
         */
        void onConnected();

        /**
         * 连接断开
         */
        void onDisConnected();

        /**
         * 服务开始
         */
        void onServicesDiscovering();

        /**
         * 服务完成
         */
        void onServicesDiscovered(long data0, long data1);

        /**
         * 连接异常
         */
        void onConnectFail();

        /**
         * 服务发现超时
         */
        void onServiceDiscoverTimeout();
    }

}
