/*
 * Runs a bound Android service that acts as a BLE GATT client and carries a framed data exchange
 * over one characteristic. connectBLE opens the GATT link, and the callback moves through the
 * connected, discovering and discovered states. setBleConnectionState broadcasts each state as an
 * intent and arms or cancels 5-second timers that post a retry to the main-thread handler.
 * Outgoing payloads are split by TransportImpl.splitBleByte into a queue: writeBle sends the first
 * chunk, and each successful onCharacteristicWrite sends the next until the queue drains and
 * dataWrited becomes true. Incoming notifications are CRC-checked, dispatched on their directive
 * byte and handed to the BleConnectionPair that startBLEConnectionNIO builds from the current
 * Wi-Fi and account data.
 */
package com.baidu.spil.sdk.network.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;

import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.httplibrary.util.LogUtil;
import com.baidu.spil.sdk.network.BleConnectionPair;
import com.baidu.spil.sdk.network.bean.SpeakerToken;
import com.baidu.spil.sdk.network.bean.account.AccountInfoBean;
import com.baidu.spil.sdk.network.bean.wifi.WifiInfoBean;
import com.baidu.spil.sdk.network.builder.AccountInfoBeanBuilder;
import com.baidu.spil.sdk.network.builder.WifiInfoBeanBuilder;
import com.baidu.spil.sdk.network.utils.WiFiTool;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Lifetime follows binding: onBind sets started, onUnbind closes the GATT link and drops every
 * pending handler message, and onDestroy also stops the BleConnectionPair.
 */
public class BLEService extends Service {
    public final static String TAG = BLEService.class.getSimpleName();

    /**
     * Intent actions sent with sendBroadcast by setBleConnectionState and onCharacteristicWrite;
     * receivers match on these exact strings.
     */
    public final static String ACTION_GATT_CONNECTING = "com.baidu.spil.blegattclient.ACTION_GATT_CONNECTING";
    public final static String ACTION_GATT_CONNECTFAIL = "com.baidu.spil.blegattclient.ACTION_GATT_CONNECTFAIL";
    public final static String ACTION_GATT_CONNECTED = "com.baidu.spil.blegattclient.ACTION_GATT_CONNECTED";
    public final static String ACTION_GATT_DISCONNECTED = "com.baidu.spil.blegattclient.ACTION_GATT_DISCONNECTED";
    public final static String ACTION_GATT_SERVICES_DISCOVERING = "com.baidu.spil.blegattclient.ACTION_GATT_SERVICES_DISCOVERING";
    public final static String ACTION_GATT_SERVICES_DISCOVERED = "com.baidu.spil.blegattclient.ACTION_GATT_SERVICES_DISCOVERED";
    public final static String ACTION_GATT_SERVICES_DISCOVERTIMEOUT = "com.baidu.spil.blegattclient.ACTION_GATT_SERVICES_DISCOVERTIMEOUT";
    public final static String ACTION_DATA_AVAILABLE = "com.baidu.spil.blegattclient.ACTION_DATA_AVAILABLE";
    public final static String EXTRA_DATA = "com.baidu.spil.blegattclient.EXTRA_DATA";
    public final static String ACTION_GATT_SEND_REGISTE_SUCCESS = "com.baidu.spil.blegattclient.ACTION_GATT_SEND_REGISTE_SUCCESS";
    public final static String ACTION_GATT_SEND_USER_INFO = "com.baidu.spil.blegattclient.ACTION_GATT_SEND_USER_INFO";
    public final static String ACTION_GATT_SEND_BOX_END_ACK = "com.baidu.spil.blegattclient.ACTION_GATT_SEND_BOX_END_ACK";
    public final static String ACTION_GATT_SERVER_NETCONNECT_SUCCESS = "com.baidu.spil.blegattclient.ACTION_GATT_CHARACTER_WRITE";
    public final static String ACTION_GATT_CHARACTER_WRITE_SUCCESS = "com.baidu.spil.blegattclient.ACTION_GATT_CHARACTER_WRITE";
    public final static String ACTION_GATT_WIFI_CONN_FAIL = "com.baidu.spil.blegattclient.ACTION_GATT_WIFI_CONN_FAIL";

    /**
     * Receives parsed notification payloads through onReadComplete and onReadFromClient. It is
     * created lazily by onReadComplete or replaced by startBLEConnectionNIO, and it is stopped and
     * cleared in onDestroy.
     */
    BleConnectionPair bleConnectionNIO;
    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattService bluetoothGattService;
    /**
     * Target of every writeData call. It is set by writeBle from the requested UUID or by
     * sendFirstAckData; until one of them runs, writes are only logged as errors.
     */
    private BluetoothGattCharacteristic cWriteTargetCharacteristic;
    /**
     * Service list cached at discovery and cleared on disconnect, so getSupportedGattServices
     * falls back to asking the GATT object directly.
     */
    private List<BluetoothGattService> mServiceList;
    private String mBluetoothDeviceAddress;

    /**
     * Values are ordered so that isConnected can treat everything up to STATE_CONNECTING (idle,
     * fail, connecting) as not connected.
     */
    public final static int STATE_IDEL = -1;
    public final static int STATE_CONNECTFAIL = 0;
    public final static int STATE_CONNECTING = 1;
    public final static int STATE_CONNECTED = 2;
    public final static int STATE_SERVICE_DISCOVERING = 3;
    public final static int STATE_SERVICE_DISCOVERED = 4;
    public final static int STATE_DISCONNECTED = 5;
    public final static int STATE_DISCOVERTIMEOUT = 6;

    /**
     * Static and volatile because it is written from GATT binder threads and the main thread and
     * read by isConnected from any caller.
     */
    public volatile static int mConnectionState = STATE_IDEL;

    /**
     * Start time set in connectBLE; at discovery the difference becomes bleConnectDuration, e.g. a
     * start at 1000 ms and discovery at 3500 ms gives 2500 ms.
     */
    private long bleStartConnectTime;
    private long bleConnectDuration;
    private int delay = 10;

    /**
     * Last priority the stack accepted; it is updated only when requestConnectionPriority returns
     * true, so the "!= HIGH" checks below skip repeat requests.
     */
    private int currentPriority = BluetoothGatt.CONNECTION_PRIORITY_BALANCED;

    /**
     * Directive of the last frame passed to writeData. Notifications are ignored during a
     * directive 1 transfer, and the low-power switch is made after a directive 4 transfer.
     */
    private byte currentDerict = 0x00;//当前传输的指令

    /**
     * Bound to the main looper, so retries, reconnects, priority requests and adapter disabling
     * all run serialized on the main thread, even when posted from Timer threads.
     */
    private Handler myHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Repeats the high-priority request; it is queued 2 s after discovery and
                // cancelled when writeBle starts a transfer.
                case RequestBLEHIGH:
                    LogUtil.debug(TAG, "RequestBLEHIGH start");
                    try {
                        // requestConnectionPriority exists only from API 21 on.
                        if (Build.VERSION.SDK_INT >= 21) {
                            Log.w(TAG, "start requestConnectionPriority CONNECTION_PRIORITY_HIGH");
                            boolean priorityStatus = mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                            LogUtil.debug(TAG, "requestConnectionPriority HIGH result " + priorityStatus);
                            if (priorityStatus) {
                                currentPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
                            }
                        }
                    } catch (Throwable throwable) {
                        // close() sets mBluetoothGatt to null without removing this delayed
                        // message, so the catch keeps a late run from crashing the main thread.
                        LogUtil.error(TAG, "RequestBLEHIGH" + " exception:" + throwable.toString());
                    }
                    break;
                case ReTryConnect:
                    LogUtil.debug(TAG, "ReTryConnect ble by mainLooper");
                    retryConnect();
                    break;
                case ConnectBLE:
                    LogUtil.debug(TAG, "ConnectBLE ble by mainLooper");
                    // retryCount is incremented before connect, so connect sees a non-zero count
                    // and skips its first-attempt log. retrying is cleared only after connect,
                    // which re-arms the connecting timer, so that timer may post the next retry.
                    retryCount++;
                    connect(mBluetoothDeviceAddress);
                    retrying = false;
                    break;
                case DisableBLE:
                    LogUtil.debug(TAG, "DisableBLE by mainLooper");
                    try{
                        // Turns the Bluetooth adapter off; any exception is only logged.
                        mBluetoothAdapter.disable();
                    } catch(Exception e){
                        LogUtil.error(TAG, e.toString());
                    }
                    break;
            }
        }
    };
    /**
     * What codes for myHandler; each case in handleMessage matches one of these.
     */
    private static final int RequestBLEHIGH = 10104;
    private static final int ReTryConnect = 10101;
    private static final int ConnectBLE = 10102;
    private static final int DisableBLE = 10103;
    /**
     * True between onBind and onDestroy; retryConnect checks it so that no reconnect is scheduled
     * for a service that is gone.
     */
    private boolean started = false;

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status,
                                            int newState) {
            // Discovery starts as soon as the link is up. Moving to CONNECTED stops the connecting
            // timer, and moving to SERVICE_DISCOVERING starts the 5 s discovery timer.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                setBleConnectionState(STATE_CONNECTED);
                Log.i(TAG, "Connected to GATT server.");
                // discoverServices is invoked inside the log string and its result is only logged;
                // a discovery that never completes is caught by the discovery timer.
                Log.i(TAG, "Attempting to start service discovery:"+ mBluetoothGatt.discoverServices());
                setBleConnectionState(STATE_SERVICE_DISCOVERING);
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // A disconnect is broadcast only after services were discovered. A drop while
                // connecting or discovering leaves the state unchanged, so the still-armed timer
                // drives retryConnect.
                if (mConnectionState == STATE_SERVICE_DISCOVERED) {
                    setBleConnectionState(STATE_DISCONNECTED);
                }

                // Dropping the cache keeps getSupportedGattServices from returning services of the
                // lost connection.
                mServiceList = null;

                Log.w(TAG, "Disconnected from GATT server.");
            }
            LogUtil.debug(TAG, "onConnectionStateChange status=" + status);
        }

        // New services discovered
        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The service is looked up before the status check, so after a failed discovery it can
            // be null and writeBle then returns without sending.
            bluetoothGattService = mBluetoothGatt.getService(BLEDeviceControler.UUID_SERVER);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                retrySendWifiCount = 0;
                if (Build.VERSION.SDK_INT >= 21) {
                    Log.w(TAG, "start requestConnectionPriority CONNECTION_PRIORITY_HIGH");
                    boolean priorityStatus = mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    LogUtil.debug(TAG, "requestConnectionPriority HIGH result " + priorityStatus);
                    if(priorityStatus) {
                        currentPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
                    }
                    delay = 10;
                    myHandler.removeMessages(RequestBLEHIGH);
                    // Any queued request is removed first so only one delayed high-priority
                    // request is pending at a time.
                    myHandler.sendEmptyMessageDelayed(RequestBLEHIGH, 2000);
                } else {
                    delay = 20;
                }

                // Computed before the state change because the DISCOVERED broadcast carries this
                // duration in its extra.
                bleConnectDuration = System.currentTimeMillis() - bleStartConnectTime;
                setBleConnectionState(STATE_SERVICE_DISCOVERED);
                // The list must be cached before initCharacteristicNotification, which reads it
                // through getSupportedGattServices.
                mServiceList = gatt.getServices();
                initCharacteristicNotification();
                Log.w(TAG, "bleConnection onServicesDiscovered retryCount=" + retryCount + " connectTime=" + bleConnectDuration);
            } else {
                // A failed discovery is only logged; the discovery timer stays armed and triggers
                // a retry after 5 s.
                Log.w(TAG, "bleConnection onServicesDiscovered failed, retryCount=" + retryCount + " status= " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Status 0 equals BluetoothGatt.GATT_SUCCESS.
            if(status == 0) {
                LogUtil.debug(TAG, "onCharacteristicRead" + DataTransfer.bytesToHexString(characteristic.getValue()));
            }
            Log.w(TAG, "onCharacteristicRead status = " + status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            final byte[] value = characteristic.getValue();
            // Kept as the frame writeEndAck answers; it is stored before the CRC check, so even a
            // corrupt frame becomes the reference.
            endReadData = value;
            LogUtil.debug(TAG, "onCharacteristicChanged-hex:" + DataTransfer.bytesToHexString(value));

            if (!TransportImpl.crcCheck(value)) {
                LogUtil.debug(TAG, "onCharacteristicChanged : crcCheck false");
                // A frame failing the CRC check gets a negative ack built from that same frame,
                // written back at once.
                writeData(TransportImpl.getAckData(value, false));
            } else {
                // ignore notifications while a directive 1 transfer is still being written
                if (dataWrited || currentDerict != 1) {
                    // Directives other than 2, 3 and 5 fall through the switch and are dropped
                    // without a reply.
                    switch (TransportImpl.getDirective(value[0])) {
                        case 2:
                            // The code treats 0 as a finished payload ready to read, 1 as an
                            // intermediate step and -1 as a parse error.
                            int parseDataFlag2First = TransportImpl.parseData(value);
                            switch (parseDataFlag2First) {
                                case 0:
                                    String connState = TransportImpl.getConnctState();
                                    LogUtil.debug(TAG, "connState=" + connState);
                                    bleConnectionNIO.onReadComplete(connState);
                                    break;
                                case 1:
                                    // For an intermediate step, high priority is requested again
                                    // only if it is not already recorded as accepted.
                                    if (currentPriority != BluetoothGatt.CONNECTION_PRIORITY_HIGH) {
                                        LogUtil.debug(TAG, "TransportImpl.parseData wait");
                                        if (Build.VERSION.SDK_INT >= 21) {
                                            Log.w(TAG, "start requestConnectionPriority CONNECTION_PRIORITY_HIGH_end_ack");
                                            boolean priorityStatus = mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                                            LogUtil.debug(TAG, "requestConnectionPriority HIGH_end_ack result " + priorityStatus);
                                            if(priorityStatus) {
                                                currentPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
                                            }
                                        }
                                    }
                                    break;
                                case -1:
                                    LogUtil.debug(TAG, "TransportImpl.parseData error");
                                    break;
                            }
                            break;
                        case 3:
                            int parseDataFlag3First = TransportImpl.parseData(value);
                            switch (parseDataFlag3First) {
                                case 0:
                                    String deviceInfoJson = TransportImpl.getDeviceInfoJson();
                                    LogUtil.debug(TAG, "deviceInfoJson=" + deviceInfoJson);
                                    // The assembled device-info JSON is handed to the connection
                                    // pair.
                                    bleConnectionNIO.onReadFromClient(deviceInfoJson);
                                    break;
                                case 1:
                                    LogUtil.debug(TAG, "deviceInfo write ack");
                                    break;
                                case -1:
                                    LogUtil.debug(TAG, "TransportImpl.parseData error");
                                    break;
                            }
                            break;
                        case 5:
                            if (currentPriority != BluetoothGatt.CONNECTION_PRIORITY_HIGH) {
                                // The second byte holds the result; high priority is requested
                                // only when it reports success and the priority is not already
                                // high.
                                boolean flag = TransportImpl.getAckRslt(value[1]);
                                if (flag) {
                                    LogUtil.debug(TAG, "CMD_WIFI_CONN_SUCCESS flag = true");
                                    if (Build.VERSION.SDK_INT >= 21) {
                                        Log.w(TAG, "start requestConnectionPriority CONNECTION_PRIORITY_HIGH_wifi_connected");
                                        boolean priorityStatus = mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                                        LogUtil.debug(TAG, "requestConnectionPriority HIGH_wifi_connected result " + priorityStatus);
                                        if (priorityStatus) {
                                            currentPriority = BluetoothGatt.CONNECTION_PRIORITY_HIGH;
                                        }
                                    }
                                } else {
                                    LogUtil.debug(TAG, "CMD_WIFI_CONN_SUCCESS flag = false");
                                }
                            }
                            break;
                    }
                }
            }
        }

        @Override
        public void onCharacteristicWrite(final BluetoothGatt gatt,
                                          BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            Log.w(TAG, "onCharacteristicWrite status = " + status);
            // On a failed status nothing more is sent: the remaining chunks stay queued and
            // dataWrited stays false until the next writeBle clears them.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                LogUtil.debug(TAG, "onCharacteristicWrite HexValue =" + DataTransfer.bytesToHexString(characteristic.getValue()));
                broadcastUpdate(ACTION_GATT_CHARACTER_WRITE_SUCCESS);
                // A directive 5 frame is not part of a queued transfer, so its completion neither
                // counts nor pulls the next chunk.
                if (TransportImpl.getDirective(characteristic.getValue()[0]) != 5) {
                    writtedIndex++;
                    // Chaining on the callback keeps one write in flight. For three chunks,
                    // writeBle sends the first, two callbacks send the rest, the third callback
                    // finds the queue empty and sets dataWrited, and writtedIndex ends at 3.
                    final byte[] sendData = byteQueue.poll();
                    if (sendData != null) {
                        writeData(sendData);
                    } else {
                        // From here notifications are handled even for directive 1 transfers, and
                        // writeRegisteSuccess writes directly instead of queueing.
                        dataWrited = true;
                        LogUtil.debug("Statistics", "EndWriteData");
                        LogUtil.debug(TAG, "writeBle end...with_Callback_Ack");

                        // After a directive 4 transfer the link may drop to low power, but only
                        // when BLEAdapter.needSetLowPowerBle allows it and the API level supports
                        // the request.
                        if (currentDerict == 4) {
                            if (currentPriority != BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER
                                    && BLEAdapter.needSetLowPowerBle()
                                    && Build.VERSION.SDK_INT >= 21) {
                                Log.w(TAG, "start requestConnectionPriority CONNECTION_PRIORITY_LOW_POWER");
                                boolean priorityStatus = mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER);
                                LogUtil.debug(TAG, "requestConnectionPriority LOW_POWER result " + priorityStatus);
                                if (priorityStatus) {
                                    currentPriority = BluetoothGatt.CONNECTION_PRIORITY_LOW_POWER;
                                }
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            super.onReliableWriteCompleted(gatt, status);
        }

    };

    /**
     * Looks up UUID_CHARWRITE and writes a fixed three-byte frame to it. This also makes that
     * characteristic the target of later writeData calls.
     */
    private Runnable sendFirstAckData = new Runnable() {
        @Override
        public void run() {
            byte[] sendData = {0x15, 0x00, 0x15};
            if(bluetoothGattService == null) {
                LogUtil.debug(TAG, "sendFirstAckData bluetoothGattService == null UUID_SERVER=" + BLEDeviceControler.UUID_SERVER);
                return;
            }
            cWriteTargetCharacteristic = bluetoothGattService.getCharacteristic(BLEDeviceControler.UUID_CHARWRITE);
            if (cWriteTargetCharacteristic == null) {
                LogUtil.debug(TAG, "sendFirstAckData targetCharacteristic == null uuid=" + BLEDeviceControler.UUID_CHARWRITE.toString());
            } else {
                writeData(sendData);
            }
        }
    };

    private int retrySendWifiCount = 0;
    /**
     * Logs the current retry count and turns the Bluetooth adapter off.
     */
    private Runnable retrySendWifiInfo = new Runnable() {
        @Override
        public void run() {
            LogUtil.debug(TAG, "retrySendWifiInfo=" + retrySendWifiCount);
            mBluetoothAdapter.disable();
        }
    };

    /**
     * Only the SERVICES_DISCOVERED action gets an extra: a long array of retryCount and the
     * connect duration in milliseconds.
     */
    private void broadcastUpdate(final String action) {
        final Intent intent = new Intent(action);
        if(action == ACTION_GATT_SERVICES_DISCOVERED) {
            intent.putExtra(EXTRA_DATA, new long[]{retryCount, bleConnectDuration});
        }
        sendBroadcast(intent);
    }

    /**
     * Sends the characteristic's raw bytes as a String extra decoded with the platform default
     * charset.
     */
    private void broadcastUpdate(final String action,
                                 final BluetoothGattCharacteristic characteristic) {
        final byte[] data = characteristic.getValue();
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA, new String(data));
        sendBroadcast(intent);
    }

    /**
     * In-process binding: clients cast the returned IBinder to this class and call getService to
     * reach the service object.
     */
    public class LocalBinder extends Binder {
        BLEService getService() {
            return BLEService.this;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.debug(TAG, "onBind");
        started = true;
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.debug(TAG + "asdf", "onUnbind");
        close();
        myHandler.removeCallbacksAndMessages(null);
        return super.onUnbind(intent);
    }

    private final IBinder mBinder = new LocalBinder();
    /**
     * Volatile because it is written on writeBle's worker thread and the GATT callback thread and
     * read by writeRegisteSuccess on the caller's thread.
     */
    private volatile boolean dataWrited = false;
    /**
     * A concurrent queue because writeBle fills it on a worker thread while GATT callbacks and
     * writeRegisteSuccess poll, offer or remove on other threads.
     */
    private ConcurrentLinkedQueue<byte[]> byteQueue = new ConcurrentLinkedQueue<byte[]>();
    private static final int SEND_MOUDLE = 1;
    private static final int SEND_MOUDLE_CALLBACK_ACK = 1;
    private static final int SEND_MOUDLE_ACK = 2;
    private static final int SEND_MOUDLE_10MS = 0;
    /**
     * Counts chunks whose write callback succeeded; it is reset to 0 by each writeBle.
     */
    private int writtedIndex = 0;
    private byte[] endReadData;
    private boolean writUserInfo = false;

    /**
     * Must succeed before connect, since connectBLE refuses to run with a null adapter. The
     * manager is fetched once, and the adapter is re-read on every call.
     */
    public boolean initialize() {
        LogUtil.debug(TAG, "initialize");
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }

    /**
     * Reset to 0 when services are discovered and when retryConnect gives up.
     */
    private int retryCount = 0;
    /**
     * Guards the two timers so only one ReTryConnect is posted per attempt. It is set by a timer
     * and cleared by the ConnectBLE handler or by a final failure.
     */
    private boolean retrying = false;

    /**
     * retryCount 0 marks the first attempt of a sequence; retries come in through the ConnectBLE
     * message.
     */
    public boolean connect(final String address) {
        if (retryCount == 0) {
            LogUtil.debug(TAG, "bleConnection onStart...");
        }
        return connectBLE(address);
    }

    /**
     * Returns true once connectGatt has been issued; the outcome arrives later in
     * onConnectionStateChange.
     */
    private boolean connectBLE(String address){
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "connect failed，BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        // getRemoteDevice throws IllegalArgumentException for a malformed address rather than
        // returning null.
        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "Device not found.  Unable to connect.");
            return false;
        }

        // Any earlier client is closed so the service holds at most one GATT connection.
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
        }

        bleStartConnectTime = System.currentTimeMillis();
        // autoConnect false makes a direct attempt, whose timeout is handled by the connecting
        // timer started below.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        // Moving to CONNECTING starts the 5 s connecting timer.
        setBleConnectionState(STATE_CONNECTING);
        return true;
    }

    public void disconnect() {
        LogUtil.debug(TAG, "disconnect");
        try {
            // After a disconnect, the hidden refresh is invoked through reflection so the next
            // connection rediscovers services. Class.getMethod throws when the method is absent,
            // and that lands in the catch below.
            if (mBluetoothAdapter == null || mBluetoothGatt == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
            } else {
                mBluetoothGatt.disconnect();
                // hidden BluetoothGatt.refresh() clears the cached services
                Method localMethod = mBluetoothGatt.getClass().getMethod("refresh");
                if (localMethod != null) {
                    localMethod.invoke(mBluetoothGatt);
                }
            }
        } catch (Exception localException) {
            Log.e("refreshServices()","An exception occured while refreshing device" + localException.toString());
        }
    }

    /**
     * Tears down in order: disconnect, stop both timers, then close the GATT object and set the
     * state to IDLE. If there is no GATT object, it returns before the state change.
     */
    public void close() {
        disconnect();
        stopConnectingTimer();
        stopDiscoverTimer();
        LogUtil.debug(TAG, "close");
        if (mBluetoothGatt == null) {
            LogUtil.debug(TAG, "close mBluetoothGatt == null");
            return;
        }
        try {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        } catch (Exception e) {
            LogUtil.debug(TAG, e.toString());
        }
        setBleConnectionState(STATE_IDEL);
    }

    /**
     * The result arrives asynchronously in onCharacteristicRead.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Returns false when the GATT object or characteristic is null, when the characteristic allows
     * neither write type, or when the stack refuses the write.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        boolean status = false;
        if (mBluetoothGatt != null && characteristic != null) {
            final int charaProppertys = characteristic.getProperties();
            Log.w(TAG, "writeCharacteristic properties = " + charaProppertys);
            if ((charaProppertys & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0x00
                    || (charaProppertys & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0x00) {
                status = mBluetoothGatt.writeCharacteristic(characteristic);
            }
        }
        return status;
    }

    /**
     * Runs on a new thread. The queue is replaced and the counters reset before the service check,
     * so a missing service leaves the chunks queued but nothing sent. Any pending high-priority
     * request is cancelled so that it does not interleave with the transfer.
     */
    public void writeBle(final byte[] data, final UUID uuid, final boolean writeUserInfo) {
        this.writUserInfo = writeUserInfo;
        new Thread(new Runnable() {
            @Override
            public void run() {
                byteQueue.clear();
                List<byte[]> dataList = TransportImpl.splitBleByte(data, 15, writeUserInfo);
                byteQueue.addAll(dataList);
                writtedIndex = 0;
                dataWrited = false;
                if (bluetoothGattService == null) {
                    LogUtil.debug(TAG, "writeBle bluetoothGattService == null UUID_SERVER=" + BLEDeviceControler.UUID_SERVER);
                    return;
                }
                cWriteTargetCharacteristic = bluetoothGattService
                        .getCharacteristic(uuid);
                if (cWriteTargetCharacteristic == null) {
                    LogUtil.debug(TAG, "writeBle targetCharacteristic == null uuid=" + uuid.toString());
                } else {
                    myHandler.removeMessages(RequestBLEHIGH);
                    LogUtil.debug("Statistics", "StartWriteData");
                    Log.d(TAG, "writeBle targetCharacteristic = " + cWriteTargetCharacteristic.getUuid());
                    // Device-info parse state is cleared before the first chunk, so replies to
                    // this transfer start from an empty buffer.
                    TransportImpl.resetDeviceInfoData();
                    final byte[] sendData = byteQueue.poll();
                    if (sendData != null) {
                        writeData(sendData);
                    } else {
                        LogUtil.debug(TAG, "first byteQueue is empty");
                    }
                }
            }
        }).start();
    }

    /**
     * Answers the last notification stored in endReadData, with rslt choosing a positive or
     * negative ack.
     */
    public void writeEndAck(boolean rslt) {
        if(endReadData == null) {
            LogUtil.debug(TAG, "writeEndAck endReadData == null");
        } else {
            byte[] data = TransportImpl.getAckData(endReadData, rslt);
            LogUtil.debug(TAG, "writeEndAck=" + DataTransfer.bytesToHexString(data));
            writeData(data);
        }
    }

    /**
     * While a transfer runs, the fixed frame is queued so it follows the last chunk. dataWrited is
     * checked again after the offer in case the transfer finished in between. remove compares
     * arrays by identity, so it succeeds only if this exact array is still queued, and then it is
     * written directly.
     */
    public void writeRegisteSuccess() {
        LogUtil.debug(TAG, "writeRegisteSuccess");
        byte[] data = {6, 0, 6};
        LogUtil.debug(TAG, "writeRegisteSuccess=" + DataTransfer.bytesToHexString(data));
        if(!dataWrited) {
            LogUtil.debug(TAG, "offer RegisteSuccess to queue");
            byteQueue.offer(data);
            if (dataWrited && byteQueue.remove(data)) {
                writeData(data);
            }
        } else {
            LogUtil.debug(TAG, "direct write RegisteSuccess");
            writeData(data);
        }
    }

    /**
     * The directive is recorded before writing so that the callbacks can act on the frame in
     * flight.
     */
    private void writeData(byte[] sendData) {
        if(sendData == null) {
            LogUtil.debug(TAG, "writeData data=null");
            return;
        }
        currentDerict = TransportImpl.getDirective(sendData[0]);
        LogUtil.debug(TAG + "writeBle", "writeData hex=" + DataTransfer.bytesToHexString(sendData) + "--1");
        if (cWriteTargetCharacteristic != null) {
            cWriteTargetCharacteristic.setValue(sendData);
            // Each chunk is sent without response. The transfer still relies on
            // onCharacteristicWrite to chain the next chunk.
            cWriteTargetCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            writeCharacteristic(cWriteTargetCharacteristic);
        } else {
            LogUtil.error(TAG, "cWriteTargetCharacteristic = null");
        }
    }

    /**
     * Toggles notification delivery on the local GATT client; the call is skipped when initialize
     * or connect has not run.
     */
    public void setCharacteristicNotification(
            BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
    }

    /**
     * Enables notifications for every characteristic of the UUID_SERVER service, so any of them
     * can deliver frames to onCharacteristicChanged.
     */
    public void initCharacteristicNotification() {
        List<BluetoothGattService> gattServices = getSupportedGattServices();
        for (BluetoothGattService gattService : gattServices) {
            if (gattService.getUuid().equals(BLEDeviceControler.UUID_SERVER)) {
                List<BluetoothGattCharacteristic> gattCharacteristics = gattService
                        .getCharacteristics();
                for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
                    setCharacteristicNotification(gattCharacteristic, true);
                }
            }
        }
    }

    /**
     * Null when no GATT object exists; otherwise the cached discovery list, or a fresh query when
     * the cache was cleared.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        return mServiceList != null ? mServiceList : mBluetoothGatt.getServices();
    }

    @Override
    public void onDestroy() {
        started = false;
        Log.d(TAG + "asdf", "onDestroy");
        if (bleConnectionNIO != null) {
            bleConnectionNIO.onReadComplete("time out");
            bleConnectionNIO.stop();
            bleConnectionNIO = null;
        }
        close();
    }

    private Timer discoverTimer;

    /**
     * With a negative retryCount it closes, then reconnects after 1.5 s through ConnectBLE if the
     * service is still started. Otherwise it gives up: counters reset, close sets IDLE, then
     * DISCONNECTED is broadcast as the final state.
     */
    private void retryConnect() {
        if (retryCount < 0) {
            LogUtil.debug(TAG, "retryConnect ble" + retryCount);
            close();
            if (!started) {
                LogUtil.debug(TAG, "retryConnect ble is not started");
                return;
            }
            myHandler.sendEmptyMessageDelayed(ConnectBLE, 1500);
        } else {
            LogUtil.debug(TAG, "bleConnection onFailed retryCount=" + retryCount);
            retryCount = 0;
            retrying = false;
            close();
            setBleConnectionState(STATE_DISCONNECTED);
        }
    }

    /**
     * One-shot 5 s timeout that replaces any earlier timer. It runs on the Timer thread, so it
     * only posts ReTryConnect to the main-thread handler.
     */
    private void startDiscoverTimer() {
        stopDiscoverTimer();
        discoverTimer = new Timer();
        discoverTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "DiscoverTimeout - disconnect");
                if(retrying) {
                    LogUtil.debug(TAG, "DiscoverTimeout retrying = true");
                } else {
                    retrying = true;
                    myHandler.sendEmptyMessage(ReTryConnect);
                }
            }
        }, 5000);
    }

    private void stopDiscoverTimer() {
        if (discoverTimer != null) {
            discoverTimer.cancel();
            discoverTimer = null;
        }
    }

    private Timer connectingTimer;
    /**
     * Same 5 s timeout pattern as the discovery timer, armed by the CONNECTING state and cancelled
     * on CONNECTED or close.
     */
    private void startConnectingTimer() {
        stopConnectingTimer();
        connectingTimer = new Timer();
        connectingTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                LogUtil.debug(TAG, "ConnectingTimeout - disconnect");
                if(retrying) {
                    LogUtil.debug(TAG, "ConnectingTimeout retrying = true");
                } else {
                    retrying = true;
                    myHandler.sendEmptyMessage(ReTryConnect);
                }
            }
        }, 5000);
    }

    private void stopConnectingTimer() {
        if (connectingTimer != null) {
            connectingTimer.cancel();
            connectingTimer = null;
        }
    }

    /**
     * True only for CONNECTED, SERVICE_DISCOVERING and SERVICE_DISCOVERED (2 to 4); idle, fail,
     * connecting, disconnected and timeout all give false.
     */
    public boolean isConnected(){
        if(mConnectionState == STATE_DISCONNECTED || mConnectionState == STATE_DISCOVERTIMEOUT ||
                mConnectionState <= STATE_CONNECTING){
            LogUtil.debug(TAG, "isConnected = false");
            return false;
        }

        LogUtil.debug(TAG, "isConnected = true");
        return true;
    }

    private void broadcastBleConnectionState(String action) {
        LogUtil.debug(TAG, "broadcastBleConnectionState = " + action);
        broadcastUpdate(action);
    }

    /**
     * The static state is written before the switch, so listeners that receive the broadcast
     * already see the new value. Each state also starts or stops its timer here.
     */
    private void setBleConnectionState(int state) {
        LogUtil.debug("asdf", "setBleConnectionState=" + state);
        mConnectionState = state;
        String intentAction = null;
        switch (mConnectionState) {
            case STATE_CONNECTING:
                intentAction = ACTION_GATT_CONNECTING;
                startConnectingTimer();
                break;
            case STATE_CONNECTFAIL:
                intentAction = ACTION_GATT_CONNECTFAIL;
                break;
            case STATE_CONNECTED:
                intentAction = ACTION_GATT_CONNECTED;
                stopConnectingTimer();
                break;
            case STATE_SERVICE_DISCOVERING:
                intentAction = ACTION_GATT_SERVICES_DISCOVERING;
                startDiscoverTimer();
                break;
            case STATE_SERVICE_DISCOVERED:
                retryCount = 0;
                intentAction = ACTION_GATT_SERVICES_DISCOVERED;
                stopDiscoverTimer();
                break;
            case STATE_DISCONNECTED:
                intentAction = ACTION_GATT_DISCONNECTED;
                break;
            case STATE_DISCOVERTIMEOUT:
                intentAction = ACTION_GATT_SERVICES_DISCOVERTIMEOUT;
                break;
        }
        broadcastBleConnectionState(intentAction);
    }

    /**
     * Creates the pair lazily with its single-argument constructor when none exists yet.
     */
    public void onReadComplete(String message) {
        if (bleConnectionNIO == null) {
            bleConnectionNIO = new BleConnectionPair(this);
        }
        bleConnectionNIO.onReadComplete(message);
    }

    /**
     * The SSID and security type are read from the phone's current Wi-Fi connection, while the
     * password, hidden flag and account data come from the caller. Any running pair is stopped
     * before it is replaced, so only one runs.
     */
    public void startBLEConnectionNIO(String pswd, int isHidden, String bduss, SpeakerToken token, Headers headers, BleConnectionPair.ListenTCPPortListener listener) {
        String ssid = getWiFiSSID(this);
        int security = getWiFiSecurity(this);
        WifiInfoBean wifi = new WifiInfoBeanBuilder()
                .withName(ssid)
                .withPswd(pswd)
                .withSecurity(security)
                .withIsHidden(isHidden)
                .build();
        AccountInfoBean accountInfo = new AccountInfoBeanBuilder()
                .withBduss(bduss)
                .withToken(token)
                .build();
        LogUtil.debug(TAG, "startBLEConnectionNIO bleConnectionNIO=" + bleConnectionNIO);
        if (bleConnectionNIO == null) {
            bleConnectionNIO = new BleConnectionPair(this, wifi, accountInfo, headers, listener, true);
        } else {
            bleConnectionNIO.stop();
            bleConnectionNIO = new BleConnectionPair(this, wifi, accountInfo, headers, listener, true);
        }
        bleConnectionNIO.start();
    }

    /**
     * A new WiFiTool is created for each lookup.
     */
    private static String getWiFiSSID(Context context) {
        WiFiTool wiFiTool = new WiFiTool(context);
        return wiFiTool.getSsid();
    }

    private static int getWiFiSecurity(Context context) {
        WiFiTool wiFiTool = new WiFiTool(context);
        return wiFiTool.getCurrentSecurity();
    }
}
