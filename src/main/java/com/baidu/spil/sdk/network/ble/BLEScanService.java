/*
 * Runs Bluetooth LE scans for devices advertising one service UUID, in windows of SCAN_PERIOD, and
 * passes results to registered BLEScanListener objects. A client binds through LocalBinder, adds
 * listeners and calls startScan. scanLeDevice(true) opens a window and posts a timeout;
 * scanLeDevice(false) closes it and calls onTimeOut, which schedules reScanRunnable until
 * failedCount passes 6. On API 21 and up the platform filters by UUID; below that, leScanCallback
 * parses raw advertisements with parseData and checks the UUID itself. These paths share
 * mScanning, failedCount and scanResult, and stopScan and onUnbind end the cycle by setting
 * failedCount to 10.
 */
package com.baidu.spil.sdk.network.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.baidu.spil.sdk.httplibrary.util.LogUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BLEScanService extends Service {

    public static final String TAG = "BLEScanService";
    /**
     * Length of one window in milliseconds. With the retry rule in onTimeOut, a cycle is at most 7
     * windows plus six 500 ms gaps, about 45 s.
     */
    private static final long SCAN_PERIOD = 6 * 1000;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Volatile because the first window may open on a separate thread while the handler reads the
     * flag on the main thread.
     */
    private volatile boolean mScanning;
    private Handler mHandler;
    private Runnable scanRunnable;
    private IBinder mBinder = new LocalBinder();
    /**
     * Used as the ScanFilter UUID on API 21 and up. On older APIs it is compared against the UUIDs
     * that parseData expands into the same base form.
     */
    private String uuidStr = "0000fff0-0000-1000-8000-00805f9b34fb";

    /**
     * Counts finished windows in the current cycle. Rescans continue while it is at most 6, so
     * setting it to 10 ends the cycle.
     */
    private int failedCount = 0;
    /**
     * Reset by startScan and read only once retries run out, where it suppresses the final
     * onTimeOut.
     */
    private boolean scanResult = false;

    /**
     * Below API 21 startLeScan is called without a UUID list, so every advertisement arrives here
     * and must be matched from its raw bytes.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice bluetoothDevice, int i, byte[] bytes) {
            LogUtil.debug(TAG,
                    "onScanResult" + bluetoothDevice.getName() + " rssi:" + bluetoothDevice);
            LogUtil.debug(TAG, DataTransfer.bytesToHexString(bytes));

            ParsedAd parsedAd = parseData(bytes);
            LogUtil.debug(TAG, parsedAd.toString());
            // An advertisement without the target UUID closes the current window when
            // BLEDeviceControler.INSTANCE is set, which leads into onTimeOut and the retry logic.
            // Otherwise it is ignored and scanning continues.
            if (parsedAd.uuids.size() < 1 || !parsedAd.uuids.contains(UUID.fromString(uuidStr))) {
                if (BLEDeviceControler.INSTANCE != null) {
                    scanLeDevice(false);
                }
                return;
            } else {
                scanResult = true;
                onScanResult(-1, bluetoothDevice);
            }
        }
    };
    BluetoothLeScanner mLeSanner;
    /**
     * Null below API 21 or when no adapter exists. The same instance goes to startScan and
     * stopScan, so the platform can pair the two calls.
     */
    private ScanCallback mScanCallback = null;


    public static final String Action_OnScanResult = "Action_BLE_OnScanResult";
    public static final String Action_OnBatchScanResults = "Action_BLE_OnBatchScanResults";
    public static final String Action_OnScanFailed = "Action_BLE_OnScanFailed";

    public static interface BLEScanListener {
        public void onScanResult(int callbackType, BluetoothDevice device);

        public void onBatchScanResults(List<ScanResult> results);

        public void onScanFailed(int errorCode);

        public void onTimeOut();
    }

    public final class LocalBinder extends Binder {

        public BLEScanService getService() {
            return BLEScanService.this;
        }
    }

    /**
     * Ignored while a window is open. Resets the cycle counters, then opens the first window on a
     * new thread when BLEAdapter.needAdapterScan() is true, or else on the calling thread;
     * reScanRunnable opens later windows on the handler's thread.
     */
    public void startScan() {
        if (mScanning) {
            LogUtil.debug(TAG, "mScanning = " + mScanning);
            return;
        }
        failedCount = 0;
        scanResult = false;
        mScanning = true;

        if (BLEAdapter.needAdapterScan()) {
            new Thread() {
                @Override
                public void run() {
                    LogUtil.info(TAG, "start scan in new Thread..");
                    scanLeDevice(true);
                }
            }.start();
        } else {
            LogUtil.info(TAG, "start scan in main Thread..");
            scanLeDevice(true);
        }
    }

    /**
     * Setting failedCount first makes onTimeOut see 11, so no rescan is scheduled. Listeners get
     * onTimeOut unless a device was found, and nothing is reported if no window was open.
     */
    public void stopScan() {
        failedCount = 10;
        scanLeDevice(false);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        mHandler = new Handler();
        final BluetoothManager bluetoothManager =
                (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            Toast.makeText(this, "error_bluetooth_not_supported", Toast.LENGTH_SHORT).show();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The ScanFilter has already matched the UUID, so onScanResult sets scanResult without
            // checking. Each callback is forwarded to the private dispatchers.
            mScanCallback = new ScanCallback() {
                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    LogUtil.debug("asdf",
                            "onScanResult" + result.getDevice().getName() + " rssi:" + result
                                    .getRssi());
                    scanResult = true;
                    BLEScanService.this.onScanResult(callbackType, result.getDevice());
                }

                @Override
                public void onBatchScanResults(List<ScanResult> results) {
                    super.onBatchScanResults(results);
                    LogUtil.debug("asdf", "onBatchScanResults" + results.size());
                    BLEScanService.this.onBatchScanResults(results);
                }

                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    LogUtil.debug("asdf", "onScanFailed" + errorCode);
                    BLEScanService.this.onScanFailed(errorCode);
                }
            };
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.debug(TAG, "onBind");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.debug(TAG, "onUnbind");
        failedCount = 10;
        // Drops the pending timeout and any queued reScanRunnable before stopping, so no window
        // reopens after unbinding.
        mHandler.removeCallbacksAndMessages(null);
        scanLeDevice(false);
        return super.onUnbind(intent);
    }

    /**
     * 扫描具体逻辑
     */
    private void scanLeDevice(final boolean enable) {

        Log.d(TAG, "scanLeDevice enable = " + enable + "mScanning=" + mScanning);

        if (enable) {
            // Each window posts its own timeout. The mScanning check makes it a no-op if the
            // window was already closed.
            scanRunnable = new Runnable() {
                @Override
                public void run() {
                    LogUtil.debug(TAG, "mScanning=" + mScanning);
                    if (mScanning) {
                        scanLeDevice(false);
                    }
                }
            };
            mHandler.postDelayed(scanRunnable, SCAN_PERIOD);

            mScanning = true;
            LogUtil.debug(TAG, "VenusBLEScan_Start");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The scanner is fetched for each window and reused for that window's stopScan.
                mLeSanner = mBluetoothAdapter.getBluetoothLeScanner();
                // Returning here leaves mScanning true and the timeout posted. When the timeout
                // fires, stopScan throws on the null scanner, the catch logs it, and onTimeOut
                // still runs, so retries go on.
                if (mLeSanner == null) {
                    LogUtil.error(TAG, "BluetoothLeScanner unavailable");
                    return;
                }
                List<ScanFilter> scanFilters = new ArrayList<ScanFilter>();
                ScanFilter filter = new ScanFilter.Builder()
                        .setServiceUuid(ParcelUuid.fromString(uuidStr))
                        .build();
                scanFilters.add(filter);

                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                mLeSanner.startScan(scanFilters, settings, mScanCallback);
            } else {
                UUID[] uuids = new UUID[]{UUID.fromString(uuidStr)};
                mBluetoothAdapter.startLeScan(leScanCallback);
            }
        } else {
            removeScanRunnable();
            // The guard means onTimeOut runs once per open window, whichever path closes it: the
            // timeout, stopScan, onUnbind or a legacy mismatch.
            if (mScanning) {
                mScanning = false;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        mLeSanner.stopScan(mScanCallback);
                    } else {
                        mBluetoothAdapter.stopLeScan(leScanCallback);
                    }
                } catch (Exception e) {
                    LogUtil.error(TAG, e.toString());
                }

                onTimeOut();
            }
        }
    }

    private void removeScanRunnable() {
        if (scanRunnable != null) {
            mHandler.removeCallbacks(scanRunnable);
            scanRunnable = null;
        }
    }

    private class ParsedAd {

        byte flags;
        List<UUID> uuids = new ArrayList<UUID>();
        byte[] manufacturer;
        String localName;

        @Override
        public String toString() {
            return "ParsedAd{" +
                    "flags=" + flags +
                    ", uuids=" + uuids +
                    ", manufacturer=" + manufacturer +
                    ", localName='" + localName + '\'' +
                    '}';
        }
    }

    /**
     * Walks the record as AD structures. Each is a length byte that counts the type byte plus the
     * data, then the type, then the data, with multi-byte values little-endian. For example, 03 03
     * 0D 18 gives length 3, type 0x03 and the short 0x180D, which is added as
     * 0000180d-0000-1000-8000-00805f9b34fb.
     */
    private ParsedAd parseData(byte[] scanRecord) {
        ParsedAd result = new ParsedAd();
        ByteBuffer buffer = ByteBuffer.wrap(scanRecord).order(ByteOrder.LITTLE_ENDIAN);

        // A length byte, a type byte and at least one more byte must remain, so a trailing
        // two-byte structure is not read.
        while (buffer.remaining() > 2) {
            byte length = buffer.get();
            if (length == 0) {
                break;
            }

            byte type = buffer.get();
            length -= 1;
            // length is a signed byte, so declared lengths above 127 turn negative and stop
            // parsing, as does a length that runs past the buffer.
            if (length < 0 || length > buffer.remaining()) {
                break;
            }
            switch (type) {
                case 0x01: // Flags
                    result.flags = buffer.get();
                    length--;
                    break;
                case 0x02: // Partial list of 16-bit UUIDs
                case 0x03: // Complete list of 16-bit UUIDs
                case 0x14: // List of 16-bit Service Solicitation UUIDs
                    while (length >= 2) {
                        // %08x on a Short prints its unsigned 16-bit value, so a negative short
                        // such as 0x8001 still gives 00008001.
                        result.uuids.add(UUID.fromString(
                                String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;
                case 0x04: // Partial list of 32 bit service UUIDs
                case 0x05: // Complete list of 32 bit service UUIDs
                    while (length >= 4) {
                        result.uuids.add(UUID.fromString(
                                String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getInt())));
                        length -= 4;
                    }
                    break;
                case 0x06: // Partial list of 128-bit UUIDs
                case 0x07: // Complete list of 128-bit UUIDs
                case 0x15: // List of 128-bit Service Solicitation UUIDs
                    // The bytes arrive least significant first, so the first little-endian long is
                    // the low half.
                    while (length >= 16) {
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        result.uuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;
                case (byte) 0xFF:  // Manufacturer Specific data
                    result.manufacturer = new byte[length];
                    buffer.get(result.manufacturer, 0, length);
                    length = 0;
                    break;
                case 0x08: // Short local device name
                case 0x09: // Complete local device name
                    byte[] bytes = new byte[length];
                    buffer.get(bytes, 0, length);
                    length = 0;
                    result.localName = new String(bytes).trim();
                    break;
                default: // skip
                    break;
            }
            // Skips whatever a case left unread, including unknown types and leftover bytes, so
            // the next read starts on a length byte.
            if (length > 0) {
                buffer.position(buffer.position() + length);
            }
        }
        return result;
    }

    private List<BLEScanListener> bleScanListeners = new ArrayList<BLEScanListener>();

    public void addBleScanListener(BLEScanListener bleScanListener) {
        if (bleScanListeners.contains(bleScanListener)) {
            return;
        }
        bleScanListeners.add(bleScanListener);
    }

    public void removeBleScanListener(BLEScanListener bleScanListener) {
        bleScanListeners.remove(bleScanListener);
    }

    private void onScanResult(int callbackType, BluetoothDevice device) {
        LogUtil.debug(TAG, "VenusBLEScan_End");
        for (BLEScanListener bleScanListener : bleScanListeners) {
            bleScanListener.onScanResult(callbackType, device);
        }
    }

    private void onBatchScanResults(List<ScanResult> results) {
        for (BLEScanListener bleScanListener : bleScanListeners) {
            bleScanListener.onBatchScanResults(results);
        }
    }

    private void onScanFailed(int errorCode) {
        LogUtil.error(TAG, "onScanFailed" + errorCode + " failedCount=" + failedCount);
        for (BLEScanListener bleScanListener : bleScanListeners) {
            bleScanListener.onScanFailed(errorCode);
        }
    }

    private void onTimeOut() {
        // 连续多次扫描搜索不到设备时回调失败
        LogUtil.info(TAG, "onTimeOut " + failedCount + " scanResult=" + scanResult);
        // After window k, failedCount is k. Windows 1 to 6 each schedule a rescan 500 ms later,
        // and the cycle ends after window 7.
        failedCount++;
        for (BLEScanListener bleScanListener : bleScanListeners) {
            // The rescan is posted inside the listener loop. Each post replaces the previous one,
            // so it is queued once, and never when there are no listeners. The scanResult return
            // leaves the loop before any listener is told.
            if (failedCount <= 6) {
                // 再次搜索
                mHandler.removeCallbacks(reScanRunnable);
                mHandler.postDelayed(reScanRunnable, 500);
            } else {
                // A found device does not stop the retries above; it only keeps listeners from
                // getting onTimeOut at the end.
                if (scanResult) {
                    return;
                }
                // 取消再次搜索
                mHandler.removeCallbacks(reScanRunnable);
                // 搜索失败
                bleScanListener.onTimeOut();
            }
        }
    }

    /**
     * Rechecks failedCount because stopScan can set it to 10 during the 500 ms wait, and with no
     * window open then, nothing removes this post. It calls scanLeDevice directly, bypassing
     * startScan, so the counters carry over.
     */
    private Runnable reScanRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.debug(TAG, "reScanRunnable " + failedCount);
            if (failedCount <= 6) {
                scanLeDevice(true);
            }
        }
    };
}
