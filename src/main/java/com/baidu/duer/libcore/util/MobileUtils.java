package com.baidu.duer.libcore.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.baidu.duer.libcore.Config;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 获取一些手机信息的工具类
 *
 */
public class MobileUtils {

    private static String cachedDeviceId = null;
    private static String cachedMacAddress = null;
    // 应用包的version name
    private static String appVersion = null;
    // 操作系统版本的版本代号信息
    private static String osVersion = null;
    // 缓存起来的ip地址
    private static String cachedIpAddress = null;
    // 缓存的网络类型
    private static String cachedNetworkType = null;

    /**
     * 获取应用程序版本（versionName）
     *
     * @return 当前应用的版本号
     */
    public static String getAppVersion(Context context) {

        // Only a null appVersion triggers the lookup, so a failed or null result is tried again on
        // the next call.
        if (appVersion == null) {

            try {
                PackageManager manager = context.getPackageManager();
                PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
                appVersion = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                //do nothing
            }
        }

        // Null or empty becomes "unknown" for the caller but is not stored that way.
        return TextUtils.isEmpty(appVersion) ? "unknown" : appVersion;
    }

    /**
     * 获取手机的系统信息版本号
     *
     * @return 手机信息版本号
     */
    public static String getOsVersion() {

        if (osVersion == null) {
            osVersion = android.os.Build.VERSION.RELEASE;
        }
        return osVersion;
    }

    /**
     * 获取deviceid
     *
     * @param context 上下文
     * @return device id
     */
    public static String getDeviceId2(Context context) {

        String deviceId;
        // Any exception, such as a null service making tm.getDeviceId() throw or a refused
        // permission, is logged and gives ""; a null from getDeviceId itself is returned as is.
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        } catch (Exception e) {
            ConsoleLogger.logException(MobileUtils.class, e);
            deviceId = "";
        }

        return deviceId;
    }

    /**
     * 获取手机当前的网络信息
     * 调用{@link ConnectivityManager#getActiveNetworkInfo()}
     *
     * @param context 上下文
     * @return 手机网络信息
     */
    public static NetworkInfo getActiveNetworkInfo(Context context) {

        NetworkInfo netInfo = null;
        ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when the service is missing or no network is active; getNetworkType treats
        // that as "no".
        if (cmgr != null) {
            netInfo = cmgr.getActiveNetworkInfo();
        }
        return netInfo;

    }

    /**
     * 获取网络类型
     *
     * @return wifi、3G、2G，无网络时返回 no
     */
    public static String getNetworkType(Context context) {

        // Stays "no" both when nothing is active and when the active type is neither Wi-Fi nor
        // mobile.
        String netType = "no";
        NetworkInfo netInfo = getActiveNetworkInfo(context);
        if (netInfo != null) {

            int activeNetType = netInfo.getType();
            int netSubtype = netInfo.getSubtype();

            ConsoleLogger.logInfo(MobileUtils.class, "ActiveNetType=" + activeNetType
                    + " netSubtype=" + netSubtype);
            if (activeNetType == ConnectivityManager.TYPE_WIFI) {
                netType = "wifi";
            } else if (activeNetType == ConnectivityManager.TYPE_MOBILE) {
                // Every listed subtype, LTE included, reports "3G". For example, subtype 13 gives
                // "3G", while GPRS or any unlisted or unknown subtype falls to "2G".
                switch (netSubtype) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:    //     3
                    case TelephonyManager.NETWORK_TYPE_HSDPA:    //     8
                    case TelephonyManager.NETWORK_TYPE_HSPA:    //    10
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:    //     5
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:    //     6
                    case TelephonyManager.NETWORK_TYPE_1xRTT:    //     7
                    case TelephonyManager.NETWORK_TYPE_HSUPA:    //     9
                    case TelephonyManager.NETWORK_TYPE_EHRPD:    //    14
                    case TelephonyManager.NETWORK_TYPE_HSPAP:    //    15
                    case TelephonyManager.NETWORK_TYPE_LTE:    //    13
                        netType = "3G";
                        break;
                    default:
                        netType = "2G";
                        break;
                }

            }
        }
        return netType;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }


    /**
     * 获取手机制造商
     *
     * @return 手机制造商
     */
    public static String getManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * 获取手机的品牌
     *
     * @return 手机品牌
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }

    /**
     * Finds the interface that owns the first non-loopback address and hex-encodes its hardware
     * address. Any failure on the way, such as no interface for that address or a null hardware
     * address, leaves "".
     */
    @SuppressLint("NewApi")
    private static String getMacAddressByIp() {
        String macAddress = "";
        try {
            InetAddress ia = InetAddress.getByName(getLocalIpAddress());
            NetworkInterface ni = NetworkInterface.getByInetAddress(ia);
            byte[] mac = ni.getHardwareAddress();
            macAddress = bytesToHex(mac);
        } catch (Exception e) {
        }

        return macAddress;
    }

    /**
     * Returns the first non-loopback address of any family, so it may be IPv6; gives null when
     * none is found or enumeration throws.
     */
    private static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Writes two lowercase hex digits per byte with no separators, so {0x0A, (byte) 0xFF} gives
     * "0aff". A negative byte gets 256 added to land in 0..255 before the zero-pad check.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuffer md5str = new StringBuffer(bytes.length);
        int digital = 0;
        for (int i = 0; i < bytes.length; i++) {
            digital = bytes[i];
            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        return String.valueOf(md5str);
    }

    /**
     * A null WifiInfo returns null with no fallback; only an exception on this path, for example
     * from a null service, switches to the interface lookup.
     */
    public static String getWifiMacAddress(Context context) {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                return info.getMacAddress();
            }

        } catch (Exception e) {

            // NetworkInterface.getHardwareAddress needs API level 9, so older devices get null
            // here.
            if (Build.VERSION.SDK_INT >= 9) {
                return getMacAddressByIp();
            }
        }
        return null;
    }

    private static String intToIp(int ipInt) {
        StringBuilder sb = new StringBuilder();
        sb.append(ipInt & 0xFF).append(".");
        sb.append((ipInt >> 8) & 0xFF).append(".");
        sb.append((ipInt >> 16) & 0xFF).append(".");
        sb.append((ipInt >> 24) & 0xFF);
        return sb.toString();
    }

    private static String getWifiIpAddress(Context context) {

        String wifiIp = "127.0.0.1";
        try {
            WifiManager wifiManager = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();

            wifiIp = intToIp(ipAddress);

        } catch (Exception e) {
        }

        return wifiIp;
    }

    /**
     * Returns the first non-loopback IPv4 address as soon as it is found. Failing that, it returns
     * the last non-loopback IPv6 address seen, with its colons turned into dots, or null when
     * there are neither.
     */
    private static String getMobileIpAddress(final Context context) {

        String ipv4 = null, ipv6 = null;

        try {
            // Go through all interfaces
            NetworkInterface nif;
            for (Enumeration<NetworkInterface> enumnif = NetworkInterface.getNetworkInterfaces(); enumnif.hasMoreElements(); ) {
                nif = enumnif.nextElement();
                // Get all ip address of this interface
                InetAddress addr;
                for (Enumeration<InetAddress> enumip = nif.getInetAddresses(); enumip.hasMoreElements(); ) {
                    addr = enumip.nextElement();
                    // Check if the address is loop-back
                    if (!addr.isLoopbackAddress()) {
                        // IPv4
                        if (addr instanceof Inet4Address) {
                            ipv4 = addr.getHostAddress();
                        }
                        // IPv6
                        else {
                            ipv6 = addr.getHostAddress();
                        }
                    }
                    // Checked after each address so the scan stops at the first IPv4 address, even
                    // in the middle of an interface.
                    if (!TextUtils.isEmpty(ipv4)) {
                        return ipv4.replaceAll(":", ".");
                    }
                }
            }
        } catch (SocketException e) {
            if (Config.isDebug()) {
                ConsoleLogger.logDebug(TimeUtil.class, e.toString());
            }
        }
        if (!TextUtils.isEmpty(ipv6)) {
            ipv6 = ipv6.replaceAll(":", ".");
        }
        return ipv6;
    }

    public static String getIpAddress2(final Context context) {


        String ipv4 = null;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
            if (activeNetInfo != null) {
                // Only mobile and Wi-Fi networks are looked up; any other type leaves ipv4 null.
                if (activeNetInfo.isAvailable()) { // 如果有网络连接
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        ipv4 = getMobileIpAddress(context);
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        ipv4 = getWifiIpAddress(context);
                    }
                }
            }

        }
        if (!isValidIp(ipv4)) {
            ipv4 = "127.0.0.1";
        }

        return ipv4;
    }

    private static boolean isValidIp(String ip) {
        if (ip == null) {
            return false;
        }
        String pattern = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";

        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(ip);
        return m.matches();
    }

    /**
     * 判断wifi是否连接
     *
     * @param context 上下文
     * @return boolean
     */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // A Wi-Fi network that is still connecting counts as connected.
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        if (mWifi != null && mWifi.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }

    }
}
