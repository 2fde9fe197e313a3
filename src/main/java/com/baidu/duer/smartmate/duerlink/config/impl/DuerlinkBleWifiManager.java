/*
 * Configures a BLE device's Wi-Fi over a GATT link. startConfig checks the environment, then a
 * worker thread connects, runs a four-step request/response exchange and reports one outcome to
 * the listener. Outgoing messages are split into 20-byte characteristic writes. Incoming
 * notifications are queued by the GATT callback and reassembled by receiveMessage, using the total
 * length in the first fragment's header. The worker and the GATT callback share the volatile
 * connectionState and sendState fields and the fragment queue, which the worker polls every 100 ms
 * within timeouts. Both notifySuccess and notifyFailure call stopConfig, which clears reconnect so
 * a later disconnect closes the link instead of reopening it.
 */
package com.baidu.duer.smartmate.duerlink.config.impl;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import com.baidu.duer.libcore.module.permission.PermissionHelper;
import com.baidu.duer.libcore.util.ConsoleLogger;
import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkError;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsg;
import com.baidu.duer.smartmate.duerlink.bean.DuerlinkMsgElement;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkCommonUtils;
import com.baidu.duer.smartmate.duerlink.utils.DuerlinkMsgUtils;
import com.baidu.duer.smartmate.util.DuUtils;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Holds one configuration session at a time: startConfig overwrites the device, listener and
 * worker thread, while the GATT callback object and fragment queue are created once and reused by
 * every session.
 */
public class DuerlinkBleWifiManager {
    /**
     * A tag for logging
     */
    private static String TAG = "DuerlinkBleWifiManager";
    /**
     * UUID for the BLE service
     */
    private static String SERVICE_UUID = "00001111-0000-1000-8000-00805f9b34fb";
    /**
     * UUID for the BLE characteristic
     */
    private static String CHARACTERISTIC_UUID = "00002222-0000-1000-8000-00805f9b34fb";
    /**
     * UUID for the Client Characteristic Configuration Descriptor
     */
    private static String DESCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * Time limit for sending or reading one BLE fragment
     */
    private static int IO_TIMEOUT = 10000;
    /**
     * Polling interval while waiting for BLE state changes
     */
    private static int POLL_INTERVAL = 100;
    /**
     * Maximum number of bytes for one piece of BLE fragment
     */
    private static int MAX_FRAGMENT_SIZE = 20;
    /**
     * Maximum number of bytes for one complete message
     */
    private static int MAX_MESSAGE_SIZE = 1024;
    /**
     * Context
     */
    private Context context = null;
    /**
     * Listener for callback
     */
    private IDuerlinkBleWifiListener listener = null;
    /**
     * BLE device object
     */
    private DuerBleDevice bleDevice = null;
    /**
     * Worker thread running the configuration
     */
    private Thread configThread = null;
    /**
     * Client object for BLE operations
     */
    private BluetoothGatt bluetoothGatt = null;
    /**
     * BLE characteristic
     */
    private BluetoothGattCharacteristic gattCharacteristic = null;
    /**
     * BLE connection state
     */
    private volatile ConnectionState connectionState = ConnectionState.DISCONNECTED;
    /**
     * message sending state
     */
    private volatile SendState sendState = SendState.IDLE;
    /**
     * Queue for storing fragments that are read out
     */
    private BlockingQueue<byte[]> fragmentQueue = new ArrayBlockingQueue<>(10);
    /**
     * Whether to reconnect as needed
     */
    private boolean reconnect = true;
    /**
     * Callback for BLE operations
     */
    private final BluetoothGattCallback gattCallback = new DuerlinkBleWifiManager.BluetoothGattCallbackImpl();

    /**
     * Keeps the context used later for the permission check, the location check and connectGatt.
     */
    public DuerlinkBleWifiManager(Context context) {
        this.context = context;
        if (this.context == null || this.context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
        }
    }

    /**
     * Check permissions, location service and Bluetooth state
     *
     * Each failed check is reported to the listener as an error.
     */
    private void checkEnvironment() throws RuntimeException {
        // The checks do not stop at the first failure, so the listener can receive up to three
        // errors, and each reported error also runs stopConfig, which clears reconnect.
        if (!PermissionHelper.hasPermission(this.context, "android.permission.ACCESS_COARSE_LOCATION")) {
            this.notifyFailure(DuerlinkError.NO_ACCESS_COARSE_LOCATION_PERMISSION);
        }

        if (!DuUtils.isLocationEnabled(this.context)) {
            this.notifyFailure(DuerlinkError.LOCATION_NOT_ENABLED);
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            this.notifyFailure(DuerlinkError.BT_NOT_ENABLED);
        }

    }

    /**
     * Does nothing unless both a device and a listener are given.
     */
    public void startConfig(DuerBleDevice bleDevice, final String ssid, final String password, IDuerlinkBleWifiListener bleWifiListener) {
        if (bleDevice != null && bleWifiListener != null) {
            this.bleDevice = bleDevice;
            this.listener = bleWifiListener;
            // reconnect is set true before the checks because any failing check goes through
            // notifyFailure and stopConfig, which set it false.
            this.reconnect = true;
            this.checkEnvironment();
            // Reading the flag back is how startConfig learns whether checkEnvironment reported a
            // failure, since checkEnvironment itself returns nothing.
            if (!this.reconnect) {
                return;
            }
            // The exchange runs on its own thread because connect can wait up to 40 s and each
            // fragment read or write up to 10 s, all by sleeping and polling.
            this.configThread = new Thread(new Runnable() {
                public void run() {
                    // connect returns true only after notifications on the characteristic are
                    // enabled, so replies sent after this point reach the fragment queue.
                    if (!DuerlinkBleWifiManager.this.connect(40000)) {
                        DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_BLE_CONNECT_GATT_FAIL);
                    } else {
                        // Step 1 requests the protocol version. The reply must be type 2 and carry
                        // an element tagged 1 whose first byte is 2.
                        DuerlinkMsg versionReqMsg = DuerlinkMsg.getVersionReqMsg();
                        Log.d(DuerlinkBleWifiManager.TAG, DuerlinkCommonUtils.toHexString(versionReqMsg.toBytes()));
                        DuerlinkBleWifiManager.this.sendMessage(versionReqMsg.toBytes());
                        // receiveMessage returns null after a read timeout, an interrupt, a first
                        // fragment under 8 bytes or a message over 1024 bytes.
                        DuerlinkMsg versionRspMsg = DuerlinkMsg.fromBytes(DuerlinkBleWifiManager.this.receiveMessage());
                        if (versionRspMsg != null && versionRspMsg.getMsgType() == 2) {
                            DuerlinkMsgElement versionElement = versionRspMsg.getElementByTag((byte) 1);
                            if (versionElement == null) {
                                DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                            } else {
                                byte ver = versionElement.getValue()[0];
                                if (ver != 2) {
                                    DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_PROTOCOL_VERSION_NOT_SUPPORTED);
                                } else {
                                    // The version is stored in DuerlinkMsg's static state before
                                    // any later message is built.
                                    DuerlinkMsg.setConfigWifiProtocolVersion(ver);
                                    // Step 2 exchanges 8 random bytes each way. The reply must be
                                    // type 4 and carry an element tagged 2 holding exactly 8
                                    // bytes.
                                    byte[] localRand = DuerlinkMsgUtils.generateRandomBytes(8);
                                    DuerlinkMsg randReqMsg = DuerlinkMsg.getRandomNumReqMsg(localRand);
                                    Log.d(DuerlinkBleWifiManager.TAG, DuerlinkCommonUtils.toHexString(randReqMsg.toBytes()));
                                    DuerlinkBleWifiManager.this.sendMessage(randReqMsg.toBytes());
                                    DuerlinkMsg randRspMsg = DuerlinkMsg.fromBytes(DuerlinkBleWifiManager.this.receiveMessage());
                                    if (randRspMsg != null && randRspMsg.getMsgType() == 4) {
                                        DuerlinkMsgElement randElement = randRspMsg.getElementByTag((byte) 2);
                                        if (randElement == null) {
                                            DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                                        } else {
                                            byte[] remoteRand = randElement.getValue();
                                            if (remoteRand.length != 8) {
                                                DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                                            } else {
                                                // The key is the local 8 bytes followed by the
                                                // remote 8 bytes, 16 bytes in all: key[0..7] local
                                                // and key[8..15] remote. It is set in DuerlinkMsg
                                                // before the device-ID and Wi-Fi requests are built.
                                                byte[] key = new byte[localRand.length + remoteRand.length];
                                                System.arraycopy(localRand, 0, key, 0, localRand.length);
                                                System.arraycopy(remoteRand, 0, key, localRand.length, remoteRand.length);
                                                DuerlinkMsg.setKey(key);
                                                // Step 3 asks for the device ID. The reply must be
                                                // type 6 with an element tagged 3, whose bytes are
                                                // decoded with the platform default charset.
                                                DuerlinkMsg deviceIdReqMsg = DuerlinkMsg.getDeviceIdReqMsg();
                                                Log.d(DuerlinkBleWifiManager.TAG, DuerlinkCommonUtils.toHexString(deviceIdReqMsg.toBytes()));
                                                DuerlinkBleWifiManager.this.sendMessage(deviceIdReqMsg.toBytes());
                                                DuerlinkMsg deviceIdRspMsg = DuerlinkMsg.fromBytes(DuerlinkBleWifiManager.this.receiveMessage());
                                                if (deviceIdRspMsg != null && deviceIdRspMsg.getMsgType() == 6) {
                                                    DuerlinkMsgElement deviceIdElement = deviceIdRspMsg.getElementByTag((byte) 3);
                                                    if (deviceIdElement == null) {
                                                        DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                                                    } else {
                                                        // The ID is held in a local and written to bleDevice
                                                        // only after the Wi-Fi step succeeds.
                                                        String deviceId = new String(deviceIdElement.getValue());
                                                        // Step 4 sends the SSID and password. The reply must
                                                        // be type 8 with an element tagged 6.
                                                        DuerlinkMsg wifiReqMsg = DuerlinkMsg.getConfigWifiReqMsg(ssid, password);
                                                        Log.d(DuerlinkBleWifiManager.TAG, DuerlinkCommonUtils.toHexString(wifiReqMsg.toBytes()));
                                                        DuerlinkBleWifiManager.this.sendMessage(wifiReqMsg.toBytes());
                                                        DuerlinkMsg wifiRspMsg = DuerlinkMsg.fromBytes(DuerlinkBleWifiManager.this.receiveMessage());
                                                        if (wifiRspMsg != null && wifiRspMsg.getMsgType() == 8) {
                                                            DuerlinkMsgElement resultElement = wifiRspMsg.getElementByTag((byte) 6);
                                                            if (resultElement == null) {
                                                                DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                                                            } else {
                                                                // Only the first byte of the result element is read,
                                                                // and any value other than 0 is reported as
                                                                // WIFI_CONFIG_UNEXPECTED_RESPONSE.
                                                                byte code = resultElement.getValue()[0];
                                                                if (code != 0) {
                                                                    DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                                                                } else {
                                                                    // Setting the ID before notifySuccess lets the
                                                                    // listener read it from the device it receives.
                                                                    DuerlinkBleWifiManager.this.bleDevice.setDeviceId(deviceId);
                                                                    DuerlinkBleWifiManager.this.notifySuccess();
                                                                }
                                                            }
                                                        } else {
                                                            DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                                                        }
                                                    }
                                                } else {
                                                    DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                                                }
                                            }
                                        }
                                    } else {
                                        DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                                    }
                                }
                            }
                        } else {
                            DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                        }
                    }
                }
            });
            // startConfig returns at once, and the outcome reaches the listener later from this
            // worker thread or from a GATT callback.
            this.configThread.start();
        }
    }

    public void stopConfig() {
        if (this.configThread != null) {
            // An interrupt ends a worker sleeping in sendFragment or readFragment, which then
            // return failure.
            this.configThread.interrupt();
            this.configThread = null;
        }
        // Clearing reconnect before disconnect makes the resulting DISCONNECTED callback close the
        // GATT object instead of opening a new connection.
        this.reconnect = false;
        if (this.bluetoothGatt != null) {
            try {
                this.bluetoothGatt.disconnect();
            } catch (Exception e) {
                ConsoleLogger.logExceptionWithMessage(DuerlinkBleWifiManager.class, "stopConfig", e);
            }
        }
    }

    /**
     * Connect to BLE device
     * @param timeout Connection timeout. measured in milliseconds.
     * @return Is the connection successful?
     */
    private boolean connect(int timeout) {
        // The GATT callback advances connectionState to CONNECTED on link-up, SERVICE_DISCOVERED
        // once the service is found, and SUBSCRIBED after the notification descriptor write
        // succeeds.
        this.connectionState = ConnectionState.CONNECTING;
        long startTimestamp = System.currentTimeMillis();
        Log.d(TAG, "Request to connect to GATT server.");
        // If the device has no BluetoothDevice, connectGatt does nothing and this loop runs until
        // the timeout.
        this.connectGatt(this.bleDevice.getBluetoothDevice());

        long currentTimestamp;
        do {
            currentTimestamp = System.currentTimeMillis();

            // With startConfig's 40000 ms and the 100 ms poll interval, the state is checked about
            // 400 times before this returns false.
            if (currentTimestamp - startTimestamp >= (long) timeout) {
                return false;
            }
            if (this.connectionState == ConnectionState.SUBSCRIBED) {
                return true;
            }

            DuerlinkCommonUtils.sleep((long) POLL_INTERVAL);
        } while (true);
    }

    /**
     * Connect to GATT service
     * @param device BLE device object
     */
    private void connectGatt(BluetoothDevice device) {
        if (device != null) {
            // The returned BluetoothGatt is stored at once so stopConfig can disconnect it;
            // onConnectionStateChange stores the callback's gatt again when the link comes up.
            this.bluetoothGatt = device.connectGatt(this.context, false, this.gattCallback);
        }
    }

    /**
     * Sending messages
     * @param message Byte arrays
     * @return Is the transmission successful?
     */
    private boolean sendMessage(byte[] message) {
        // Sends 20-byte pieces in order and stops at the first failed one. For 45 bytes, l=45
        // sends [0,20), l=25 sends [20,40), and l=5 sends [40,45) and breaks. An empty message
        // sends nothing and returns false.
        boolean result = false;

        int l;
        int p = 0;
        for (l = message.length; l > 0; l -= MAX_FRAGMENT_SIZE) {
            // The last piece, or the only one, decides the result. A failed earlier piece breaks
            // out before p advances.
            if (l <= MAX_FRAGMENT_SIZE) {
                result = this.sendFragment(Arrays.copyOfRange(message, p, p + l));
                break;
            }

            result = this.sendFragment(Arrays.copyOfRange(message, p, p + MAX_FRAGMENT_SIZE));
            if (!result) {
                break;
            }
            p += MAX_FRAGMENT_SIZE;
        }

        return result;
    }

    /**
     * Receive messages
     * @return byte arrays
     */
    private byte[] receiveMessage() {
        // Reads the first fragment, takes the total length from its header, then reads more
        // fragments until that many bytes have arrived. Example: a 20-byte first fragment whose
        // byte 2 is 0x30 and byte 3 is 0x00 gives a total of 48, so le is 28; fragments of 20 and
        // 8 bytes bring le to 0, and a 48-byte array is returned.
        byte[] message = null;
        byte[] buffer = new byte[DuerlinkBleWifiManager.MAX_MESSAGE_SIZE];
        byte[] fragment = this.readFragment();
        if (fragment == null) {
            Log.d(DuerlinkBleWifiManager.TAG, "读取失败");
        } else if (fragment.length < 8) {
            Log.d(DuerlinkBleWifiManager.TAG, "消息长度小于最小长度，消息非法");
        } else if (fragment.length > buffer.length) {
            Log.d(DuerlinkBleWifiManager.TAG, "Message exceeds maximum length.");
        } else {
            // Total message length is stored little-endian in bytes 2 and 3
            int le1 = 256;
            // If the header's total is not larger than the first fragment, le is zero or negative
            // and the first fragment alone is returned.
            int le = (fragment[3] & 255) * le1 + (fragment[2] & 255) - fragment.length;
            int p = 0;
            System.arraycopy(fragment, 0, buffer, p, fragment.length);
            p += fragment.length;
            Log.d(DuerlinkBleWifiManager.TAG, "BLE recv frag: " + DuerlinkCommonUtils.toHexString(fragment));

            while (le > 0) {
                fragment = this.readFragment();
                if (fragment == null) {
                    Log.d(DuerlinkBleWifiManager.TAG, "未读取到更多数据");
                    return message;
                }
                Log.d(DuerlinkBleWifiManager.TAG, "BLE recv frag: " + DuerlinkCommonUtils.toHexString(fragment));

                // A fragment that would overflow the 1024-byte buffer ends the read with null, as
                // does a missing fragment after the 10 s wait.
                if (fragment.length > buffer.length - p) {
                    Log.d(DuerlinkBleWifiManager.TAG, "Message exceeds maximum length.");
                    return message;
                }
                System.arraycopy(fragment, 0, buffer, p, fragment.length);
                p += fragment.length;
                // A last fragment larger than the remaining count drives le below zero, and all of
                // its bytes are still kept.
                le -= fragment.length;
            }

            // Only the p bytes actually received are copied out of the buffer.
            message = Arrays.copyOf(buffer, p);
            Log.d(DuerlinkBleWifiManager.TAG, "BLE recv: " + DuerlinkCommonUtils.toHexString(message));
        }


        return message;
    }

    /**
     * Send one piece of BLE fragment
     * @param fragment Byte arrays
     * @return Is the sending successful?
     */
    private boolean sendFragment(byte[] fragment) {
        // Allows one write in flight. sendState is set to SENDING before the write so that a
        // SEND_SUCCEED left by the previous fragment is not taken as this fragment's result;
        // onCharacteristicWrite then sets SEND_SUCCEED or SEND_FAILED. Returns false when there is
        // no GATT object, on SEND_FAILED, on interrupt, or after 10 s, leaving sendState at
        // TIMEOUT.
        boolean result = false;
        if (this.bluetoothGatt != null) {
            Log.d(DuerlinkBleWifiManager.TAG, "BLE send frag: " + DuerlinkCommonUtils.toHexString(fragment));
            this.sendState = SendState.SENDING;
            this.gattCharacteristic.setValue(fragment);
            this.bluetoothGatt.writeCharacteristic(this.gattCharacteristic);
            long startTimestamp = System.currentTimeMillis();

            long currentTimestamp;
            while (true) {
                currentTimestamp = System.currentTimeMillis();
                if (currentTimestamp - startTimestamp >= (long) IO_TIMEOUT) {
                    this.sendState = SendState.TIMEOUT;
                    break;
                }
                if (this.sendState == SendState.SEND_SUCCEED) {
                    return true;
                }
                if (this.sendState == SendState.SEND_FAILED) {
                    return result;
                }

                try {
                    Thread.sleep((long) POLL_INTERVAL);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag lets later waits on this thread also see the
                    // stop request.
                    Thread.currentThread().interrupt();
                    return result;
                }
            }
        }

        return result;
    }

    /**
     * Read one fragment from the queue
     * @return Byte arrays
     */
    private byte[] readFragment() {
        // Polls the queue every 100 ms instead of blocking, and returns null after 10 s with
        // nothing queued or when interrupted. take runs only once the queue is non-empty, and
        // readFragment is the queue's only reader, so take does not wait.
        long startTimestamp = System.currentTimeMillis();
        while (true) {
            long currentTimestamp = System.currentTimeMillis();
            if (currentTimestamp - startTimestamp >= (long) IO_TIMEOUT) {
                return null;
            }

            if (this.fragmentQueue.isEmpty()) {
                try {
                    Thread.sleep((long) POLL_INTERVAL);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return null;
                }
            } else {
                byte[] message = null;
                try {
                    message = this.fragmentQueue.take();
                } catch (Exception e) {
                }

                return message;
            }
        }
    }

    /**
     * Runs on the worker thread, so a listener that needs another thread must move the result
     * there itself, as the wrapper's listener does.
     */
    private void notifySuccess() {
        if (this.listener != null) {
            this.listener.onDeviceConfigured(this.bleDevice);
        }

        this.stopConfig();
    }

    /**
     * Called from checkEnvironment on the caller's thread, from the worker thread and from GATT
     * callbacks. Each call also runs stopConfig, so a failure reported by a callback ends the
     * session.
     */
    private void notifyFailure(DuerlinkError error) {
        if (this.listener != null) {
            this.listener.onDeviceConfigFailed(this.bleDevice, error);
        }

        this.stopConfig();
    }

    /**
     * Runs on a thread owned by the Bluetooth stack, not the worker. It reaches the worker only
     * through the volatile state fields and the fragment queue.
     */
    @TargetApi(18)
    class BluetoothGattCallbackImpl extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(TAG, "onConnectionStateChange status=" + status + " newState=" + newState);
            // 2 and 0 are BluetoothProfile.STATE_CONNECTED and STATE_DISCONNECTED; other states
            // are ignored.
            if (newState == 2) {
                connectionState = ConnectionState.CONNECTED;
                bluetoothGatt = gatt;
                // Service discovery continues the chain toward SUBSCRIBED in onServicesDiscovered.
                gatt.discoverServices();
            } else if (newState == 0) {
                connectionState = ConnectionState.DISCONNECTED;
                if (reconnect) {
                    Log.d(DuerlinkBleWifiManager.TAG, "Try to reconnect to GATT server.");
                    // The old GATT object is closed before a new connectGatt replaces
                    // bluetoothGatt. reconnect stays true until stopConfig, so a link that drops
                    // during the exchange is reopened.
                    gatt.close();
                    connectGatt(bleDevice.getBluetoothDevice());
                } else {
                    gatt.close();
                }
            }

        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(DuerlinkBleWifiManager.TAG, "onServicesDiscovered status=" + status);
            // 0 is BluetoothGatt.GATT_SUCCESS.
            if (status != 0) {
                DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                return;
            }

            BluetoothGattService srcvice = gatt.getService(UUID.fromString(DuerlinkBleWifiManager.SERVICE_UUID));
            if (srcvice == null) {
                Log.d(DuerlinkBleWifiManager.TAG, "Can't find target service.");
                DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
            } else {
                DuerlinkBleWifiManager.this.connectionState = ConnectionState.SERVICE_DISCOVERED;
                // gattCharacteristic is shared with sendFragment, which writes every outgoing
                // fragment through it.
                DuerlinkBleWifiManager.this.gattCharacteristic = srcvice.getCharacteristic(UUID.fromString(DuerlinkBleWifiManager.CHARACTERISTIC_UUID));
                if (DuerlinkBleWifiManager.this.gattCharacteristic == null) {
                    Log.d(DuerlinkBleWifiManager.TAG, "Can't find target characteristic.");
                    DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_UNEXPECTED_RESPONSE);
                } else {
                    // Enabling notifications takes both the local setCharacteristicNotification
                    // call and writing ENABLE_NOTIFICATION_VALUE into the configuration descriptor
                    // on the device. The outcome comes back in onDescriptorWrite.
                    gatt.setCharacteristicNotification(DuerlinkBleWifiManager.this.gattCharacteristic, true);
                    BluetoothGattDescriptor descriptor = DuerlinkBleWifiManager.this.gattCharacteristic.getDescriptor(UUID.fromString(DuerlinkBleWifiManager.DESCRIPTOR_UUID));
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Writes to other descriptors are ignored. Only this one moves the state to
            // SUBSCRIBED, which releases connect.
            if (UUID.fromString(DuerlinkBleWifiManager.DESCRIPTOR_UUID).equals(descriptor.getUuid())) {
                Log.d(DuerlinkBleWifiManager.TAG, "onDescriptorWrite status=" + status);
                if (status != 0) {
                    Log.e(DuerlinkBleWifiManager.TAG, "Failed to set ENABLE_NOTIFICATION_VALUE");
                    DuerlinkBleWifiManager.this.notifyFailure(DuerlinkError.WIFI_CONFIG_BLE_ENABLE_NOTIFICATION_FAIL);
                } else {
                    DuerlinkBleWifiManager.this.connectionState = ConnectionState.SUBSCRIBED;
                }
            }

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            try {
                // Each notification value is one fragment. put blocks this callback thread while
                // 10 fragments are already waiting.
                DuerlinkBleWifiManager.this.fragmentQueue.put(characteristic.getValue());
            } catch (Exception e) {
            }

        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // Ends the sendFragment poll for the fragment currently in flight.
            if (status == 0) {
                DuerlinkBleWifiManager.this.sendState = SendState.SEND_SUCCEED;
            } else {
                DuerlinkBleWifiManager.this.sendState = SendState.SEND_FAILED;
            }

        }
    }

    /**
     * The polling loop in sendFragment ends early only on SEND_SUCCEED and SEND_FAILED. IDLE is
     * just the initial value, and TIMEOUT is written on expiry but never tested.
     */
    enum SendState {
        IDLE,
        SENDING,
        SEND_SUCCEED,
        SEND_FAILED,
        TIMEOUT
    }

    /**
     * States advance in declaration order during a connection. connect waits only for SUBSCRIBED,
     * and a disconnect returns to DISCONNECTED.
     */
    enum ConnectionState {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        SERVICE_DISCOVERED,
        SUBSCRIBED
    }
}
