/*
 * Static Android helpers that each work only from their arguments: an MD5 of a client id and cuid
 * joined by a bar, the name of the calling process found among running app processes, whether
 * location is switched on across API levels, and whether the Bluetooth adapter can advertise over
 * LE. The methods are independent; none calls another or keeps state between calls.
 */
package com.baidu.duer.smartmate.util;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.baidu.duer.libcore.util.encrypt.MD5;

import okhttp3.OkHttpClient;

public class DuUtils {
    private static OkHttpClient httpClient = new OkHttpClient();

    /**
     * 将clientId和cuid以"|"拼接后取MD5，任一为空时返回null
     *
     * @param clientId clientId
     * @param cuid     cuid
     * @return md5
     */
    public static String combineMd5(String clientId, String cuid) {
        if (TextUtils.isEmpty(cuid) || TextUtils.isEmpty(clientId)) {
            return null;
        }
        // Joining with a bar keeps apart pairs that would otherwise concatenate alike: clientId
        // "ab" with cuid "c" hashes "ab|c", while "a" with "bc" hashes "a|bc".
        return MD5.encrypt(clientId + "|" + cuid);
    }

    /**
     * @param context context
     * @return process name
     * 获取当前进程名
     */
    public static String getCurrentProcessName(Context context) {
        // Finds the current process by matching this pid against the running app processes and
        // returns its name, or an empty string when none matches.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return "";
    }

    /**
     * gps状态
     *
     * @param context context
     * @return 状态
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0; //定位模式  默认关闭
        boolean isOpen; //是否打开
        // From KitKat on, the LOCATION_MODE setting decides; if it is missing, the exception is
        // printed and locationMode keeps its 0 default, which equals LOCATION_MODE_OFF, so the
        // method reports off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            //判断是否打开了定位
            isOpen = locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            // Before KitKat, the allowed-providers setting lists enabled providers; null or empty
            // means no provider is on, so location counts as off.
            String locationProviders = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            //流程同上
            isOpen = !TextUtils.isEmpty(locationProviders);
        }
        return isOpen;
    }
    /**
     * Return whether Ble advertising is supported
     *
     * @param context Context
     * @return Return whether Ble advertising is supported
     */
    public static boolean isBleAdvertisingSupported(Context context) {
        if (context == null) {
            return false;
        }
        // The LE advertiser API exists only from Lollipop, so older devices report unsupported
        // without touching Bluetooth.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        }
        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
        final BluetoothAdapter btAdapter = bluetoothManager.getAdapter();
        boolean isBLPeripheralSupported;
        if (btAdapter == null) {
            isBLPeripheralSupported = false;
        } else {
            // Android returns a null advertiser when advertising is unsupported or Bluetooth is
            // off, so a switched-off radio also reads as unsupported.
            isBLPeripheralSupported = btAdapter.getBluetoothLeAdvertiser() != null;
        }

        return isBLPeripheralSupported;
    }

}
