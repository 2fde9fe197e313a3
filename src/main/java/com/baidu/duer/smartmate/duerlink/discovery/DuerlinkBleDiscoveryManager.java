/*
 * Finds Bluetooth LE devices that advertise one service UUID, using the adapter's startLeScan with
 * leScanCallback. Each named device is stored by name, and the first sighting of a name is posted
 * as a discovery. A scan ends when stopDiscovery is called or, after a successful start, when
 * stopScanRunnable fires sixty seconds later on the same handler. Ending the scan posts the
 * collected devices as a completion, and every listener callback runs on the main thread through
 * handler.
 */
package com.baidu.duer.smartmate.duerlink.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.baidu.duer.smartmate.duerlink.bean.DuerBleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DuerlinkBleDiscoveryManager {
    private static String logTag = "BleDiscoveryManager";
    /**
     * Passed as the only filter to startLeScan, so the callback only sees advertisers of this
     * service.
     */
    private static String serviceUuid = "00001111-0000-1000-8000-00805f9b34fb";

    private Context context = null;
    private IDuerlinkBleDiscoveryListener listener = null;
    private BluetoothAdapter bluetoothAdapter = null;
    /**
     * Both maps are keyed by advertised name and rebuilt on each startDiscovery; bluetoothDevices
     * keeps the raw BluetoothDevice for the same name.
     */
    private Map<String, DuerBleDevice> devices = null;
    private Map<String, BluetoothDevice> bluetoothDevices = null;

    /**
     * Devices without a name are ignored. Keying by name means two devices sharing a name collapse
     * into one entry, where the later sighting overwrites the earlier one and only the first one
     * posts onDiscovery.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (device.getName() != null) {
                DuerBleDevice duerBleDevice = new DuerBleDevice();
                duerBleDevice.setBleDeviceName(device.getName());
                duerBleDevice.setMac(device.getAddress());
                duerBleDevice.setBluetoothDevice(device);
                if (devices.get(device.getName()) == null) {
                    onDiscovery(duerBleDevice);
                }
                devices.put(device.getName(), duerBleDevice);
                bluetoothDevices.put(device.getName(), device);
            }
        }
    };

    private static final int FLAG_ON_DISCOVERY = 1;
    private static final int FLAG_ON_DISCOVERY_COMPLETE = 2;

    /**
     * Delivers callbacks on the main thread and also runs the sixty-second stop timer.
     */
    private Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (listener == null) {
                return false;
            }
            switch (msg.what) {
                case FLAG_ON_DISCOVERY:
                    DuerBleDevice duerBleDevice = (DuerBleDevice) msg.obj;
                    listener.onDiscovery(duerBleDevice);
                    break;
                case FLAG_ON_DISCOVERY_COMPLETE:
                    ArrayList<DuerBleDevice> devices = (ArrayList<DuerBleDevice>) msg.obj;
                    listener.onDiscoveryComplete(devices);
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * 扫描超过一分钟自动结束
     */
    private Runnable stopScanRunnable = new Runnable() {
        @Override
        public void run() {
            stopDiscovery();
        }
    };

    /**
     * Only stores the context; the adapter is fetched lazily in startDiscovery, and a null context
     * leaves the field null.
     */
    public DuerlinkBleDiscoveryManager(Context context) {
        if (context == null) {
            return;
        }
        this.context = context;
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
        }
    }

    /**
     * Returns true only when startLeScan accepts the scan. The maps are reset before the adapter
     * checks, so even a failed start discards earlier results.
     */
    public boolean startDiscovery(IDuerlinkBleDiscoveryListener listener) {
        boolean success = false;
        if (listener == null) {
            return success;
        }
        this.devices = new HashMap<String, DuerBleDevice>();
        this.bluetoothDevices = new HashMap<String, BluetoothDevice>();

        this.listener = listener;
        // The adapter is looked up once and cached; the enabled check runs only on that first
        // lookup, and later calls go straight to startLeScan.
        if (bluetoothAdapter == null) {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                return success;
            }
            if (!bluetoothAdapter.isEnabled()) {
                return success;
            }
        }

        UUID[] uuids = new UUID[1];
        uuids[0] = UUID.fromString(serviceUuid);
        success = bluetoothAdapter.startLeScan(uuids, leScanCallback);

        if (success) {
            Log.d(logTag, "Ble scan started");
            // scanning will stop after 60 seconds
            handler.postDelayed(stopScanRunnable, 1000 * 60);
        } else {
            Log.d(logTag, "Ble scan failed");
        }
        return success;
    }

    /**
     * Removing the pending timer keeps a manual stop from being followed by a second stop and
     * completion sixty seconds later; when the timer itself calls this, the removal does nothing.
     */
    public void stopDiscovery() {
        // cancel timers
        handler.removeCallbacks(stopScanRunnable);

        if (bluetoothAdapter != null) {
            bluetoothAdapter.stopLeScan(leScanCallback);
        }

        if (devices != null) {
            // The completion carries a copy of the map's values, so later scans do not change the
            // list the listener received.
            this.onDiscoveryComplete(new ArrayList<DuerBleDevice>(devices.values()));
        }
    }

    /**
     * Public and thread-independent: it only posts to the main-looper handler.
     */
    public void onDiscovery(DuerBleDevice device) {
        Message msg = handler.obtainMessage(FLAG_ON_DISCOVERY);
        msg.obj = device;
        msg.sendToTarget();
    }

    public void onDiscoveryComplete(List<DuerBleDevice> devices) {
        Message msg = handler.obtainMessage(FLAG_ON_DISCOVERY_COMPLETE);
        msg.obj = devices;
        msg.sendToTarget();
    }
}
