/*
 * Answers connectivity questions from Android's ConnectivityManager: whether the active network is
 * available, which type it is, and whether the server host answers a ping. getNetState maps the
 * active network's type and mobile subtype to a NetWorkUtil.NetState. getNetworkTypeName turns
 * that state into a short code, and isWifi compares against the Wi-Fi code. hasActiveNetwork,
 * built on getActiveNetworkInfo2, is the check shared by the alias methods and
 * isNetworkAvailableWithToast, while the no-argument isNetworkAvailable uses the application
 * context.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.sdk.httplibrary.CoreRetrofitCall;

import java.io.IOException;
import java.net.URL;

public class NetworkUtils {

    /**
     * 判断网络是否正常连接
     */
    public static boolean isNetworkAvailable() {
        // Starts true, so a missing ConnectivityManager counts as connected; only a missing or
        // unavailable active network gives false.
        boolean result = true;
        ConnectivityManager cm = (ConnectivityManager) ASApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo == null || !networkInfo.isAvailable()) {
                result = false;
            }

        }
        return result;
    }

    /*
     * Names other versions of this class used; callers across the app still call them.
     */
    public static boolean isConnected() { return isNetworkAvailable(); }

    /**
     * Goes through hasActiveNetwork, not the no-argument isNetworkAvailable, so a null context or
     * service gives false here.
     */
    public static boolean isNetworkAvailable(Context context) { return hasActiveNetwork(context); }

    public static boolean isWifiConnected(Context context) { return isWifi(context); }

    /**
     * 获取当前网络类型名称
     */
    public static String getNetworkTypeName(Context con) {
        // Wi-Fi maps to "1_0" and mobile generations map to "2_0" through "4_0"; for example, an
        // LTE connection becomes NET_4G and then "4_0". Any other state, including the NetState
        // constant, falls to "net_unknown".
        NetWorkUtil.NetState type = NetworkUtils.getNetState(con);
        switch (type) {
            case NET_NO:
                return "net_no";
            case NET_2G:
                return "2_0";
            case NET_3G:
                return "3_0";
            case NET_4G:
                return "4_0";
            case NET_WIFI:
                return "1_0";
            case NET_UNKNOWN:
                return "net_unknown";
            default:
                return "net_unknown";
        }
    }

    /**
     * 获取当前网络类型
     */
    public static NetWorkUtil.NetState getNetState(Context con) {
        // Stays NET_NO when there is no active network or it is neither connected nor connecting;
        // a connected network of another type, such as Ethernet, becomes NET_UNKNOWN.
        NetWorkUtil.NetState netType = NetWorkUtil.NetState.NET_NO;
        ConnectivityManager connectivity = (ConnectivityManager) con.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isConnectedOrConnecting()) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    netType = NetWorkUtil.NetState.NET_WIFI;
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    // Mobile subtypes are grouped by generation, and a subtype not listed here
                    // gives NET_UNKNOWN.
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            netType = NetWorkUtil.NetState.NET_2G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            netType = NetWorkUtil.NetState.NET_3G;
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            netType = NetWorkUtil.NetState.NET_4G;
                            break;

                        default:
                            netType = NetWorkUtil.NetState.NET_UNKNOWN;

                    }
                    break;
                default:
                    netType = NetWorkUtil.NetState.NET_UNKNOWN;
            }
        }
        return netType;
    }

    /**
     * Unlike getNetState, this does not require connected or connecting; isAvailable on the active
     * network decides, and a null context, service or network gives false.
     */
    public static boolean hasActiveNetwork(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        if (networkInfo == null) {
            return false;
        }
        return networkInfo.isAvailable();
    }

    public static final boolean pingHost() {
        String result = null;
        Process p = null;
        try {
            // Pings the host of the base URL resolved by CoreRetrofitCall; a malformed URL throws
            // MalformedURLException, an IOException, so the method returns false.
            String ip = new URL(CoreRetrofitCall.resolveBaseUrl()).getHost();
            LogUtil.logDebug("ip", ip);

            // Sends one packet with a one-second deadline; an exit status of 0 means a reply came
            // back.
            p = Runtime.getRuntime().exec("ping -c 1 -w 1 " + ip);// ping1次，超时1秒
            int status = p.waitFor();
            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        } catch (IOException e) {
            result = "IOException";
            return false;
        } catch (InterruptedException e) {
            result = "InterruptedException";
            return false;
        } finally {
            // The finally block runs on every path, including the returns inside try, so the
            // process is destroyed and the outcome is logged each time.
            if (p != null) {
                p.destroy();
            }
            LogUtil.logError("----result---", "result = " + result);
        }
        return false;
    }

    /**
     * Returns null for a null context or a missing service instead of throwing, which lets callers
     * treat both as no network.
     */
    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return null;
        }
        return connectivityManager.getActiveNetworkInfo();
    }

    public static boolean isWifi(Context context) {
        boolean isWifiNetwork = false;
        if (context == null) {
            LogUtil.logDebug("NetworkUtils", "isWifi context=" + context);
        } else {
            String wifiType = getNetworkTypeName(context);

            // Depends on getNetworkTypeName mapping NET_WIFI to "1_0", so changing that code
            // changes this check.
            if ("1_0".equals(wifiType)) {
                isWifiNetwork = true;
            }
        }
        return isWifiNetwork;
    }
    /**
     * 检测网络,如果网络不通用toast提示
     */
    public static boolean isNetworkAvailableWithToast(Context context) {
        boolean flag = hasActiveNetwork(context);
        if (!flag) {
            // The toast appears only when there is no network; the caller still gets the boolean
            // to stop its own action.
            ToastUtil.showNoNetworkToast();
        }
        return flag;

    }

    public enum NetState {
        NET_NO,
        NET_2G,
        NET_3G,
        NET_4G,
        NET_WIFI,
        NetState,
        NET_UNKNOWN
    }

}
