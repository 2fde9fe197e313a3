package com.baidu.speech.spil.sdk.comm.contact.net;

import android.content.Context;
import android.os.Build;

import com.baidu.speech.spil.sdk.comm.SpeechSpilVoip;
import com.baidu.speech.spil.sdk.comm.dns.DnsResolutionListener;
import com.baidu.speech.spil.sdk.comm.dns.DnsResolutionService;
import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.sdk.httplibrary.util.EnvUtil;

/**
 * 网络配置
 */
public class PhoneConfig {

    // 各个环境环境地址
    public static final String HOST_NAME = "voice.example";

    public static final String BASE_COMM = "spil/appController/v01/";
    public static final String IP_BASE = EnvUtil.resolveUrl("http://10.101.92.235:8080/");
    public static final String BASE_URL_ONLINE = EnvUtil.resolveUrl("https://app.example/" + BASE_COMM);
    public static final String BASE_URL_GLOBAL = EnvUtil.resolveUrl("https://app-staging.example/" + BASE_COMM);
    public static final String BASE_URL_SANDBOX = EnvUtil.resolveUrl("http://10.52.30.37:8003/" + BASE_COMM);
    public static final String BASE_URL_TEST = EnvUtil.resolveUrl("http://10.52.30.37:8082/" + BASE_COMM);

    public static final String IP_GLOBAL = EnvUtil.resolveUrl("http://203.0.113.1:80/");
    public static final String IP_SANDBOX = EnvUtil.resolveUrl("http://10.52.30.37:8003/");
    public static final String IP_TEST = EnvUtil.resolveUrl("http://10.52.30.37:8082/");

    public static final String URL_RELEASE = "203.0.113.2:8000";
    public static final String URL_SHARE = "203.0.113.3:8000";
    public static final String URL_DEVELOP = "10.62.163.37:7000";

    public static boolean IS_DEBUG = false; // 是否是调试版本


    public static final class NET {

        public static final int COUNT = 10; // 每次访问的次数
        public static final int DELAY = 2000; // 访问之间的时间间隔

    }

    public static void solvePhoneDns(Context context) {
        String s;
        // Environment 0 resolves HOST_NAME, 2 skips DNS and uses VOIP.serverIp_Test, and any other
        // value resolves BASE_URL_GLOBAL.
        switch (EnvUtil.getInstance().getZero()) {
            default:
                s = PhoneConfig.BASE_URL_GLOBAL;
                break;
            case 0:
                // 使用线上域名
                s = PhoneConfig.HOST_NAME;
                break;
            case 2:
                VOIP.setServerIp(VOIP.serverIp_Test);
                updateURL();
                // 直接使用测试ip，不做DNS解析
                return;
        }
        // The listener is installed before resolution starts; on every reported IP it stores the
        // address and pushes the rebuilt URL to the SDK.
        DnsResolutionService.setDnsResolutionListener(new DnsResolutionListener() {
            @Override
            public void onIpChanged(String ip) {
                LogUtil.logError("IP changed " + ip + " " + System.currentTimeMillis());
                VOIP.setServerIp(ip);
                PhoneConfig.updateURL();
            }
        });
        DnsResolutionService.startResoluteDNS(context, s);
    }


    /**
     * 使用已解析的DNS IP作为服务器地址
     */
    public static void initPhoneDNS() {
        // Reuses the IP the DNS service already holds instead of starting a new resolution.
        String ip = DnsResolutionService.getDnsIp();
        LogUtil.logError("initPhoneDNS ip " + ip);
        VOIP.setServerIp(ip);
        updateURL();
    }

    private static void updateURL() {
        if (ASApplication.getInstance().isVoipEnabled()) {
            String serverUrl = VOIP.getServerUrl();
            LogUtil.logError("update URL " + serverUrl);
            SpeechSpilVoip.sdkUpdateUrl(serverUrl, serverUrl.length());
        }
    }


    /**
     * Process-wide VoIP settings held in mutable static fields, read and written through the
     * static accessors below.
     */
    public static final class VOIP {

        /**
         * 业务Server地址
         */
        public static String serverIp = URL_SHARE;
        public static String serverIp_Test = "10.210.23.52:7500";
        public static String serverPort = "11000";
        /**
         * 业务server地址
         */
        public static String serverUrl = "bdqu://" + serverIp_Test + "/comm";

        /**
         * 语音服务地址
         */
        public static String mediaIp = "10.210.24.58";
        public static String mediaPort = "8081";
        public static String accountSystemType = "0";
        public static String accountUserDevType = "0";

        public static String getServerIp() {
            return serverIp;
        }

        public static void setServerIp(String serverIp) {
            VOIP.serverIp = serverIp;
        }

        public static String getServerPort() {
            return serverPort;
        }

        public static void setServerPort(String serverPort) {
            VOIP.serverPort = serverPort;
        }

        /**
         * Built from serverIp on each call, not from the serverUrl field, so setServerIp changes
         * what this returns while setServerUrl does not.
         */
        public static String getServerUrl() {
            return "bdqu://" + serverIp + "/comm";
        }

        public static void setServerUrl(String serverUrl) {
            VOIP.serverUrl = "bdqu://" + serverUrl + "/comm";
        }

        public static String getMediaIp() {
            return mediaIp;
        }

        public static void setMediaIp(String mediaIp) {
            VOIP.mediaIp = mediaIp;
        }

        public static String getMediaPort() {
            return mediaPort;
        }

        public static void setMediaPort(String mediaPort) {
            VOIP.mediaPort = mediaPort;
        }

        public static String getAccountSystemType() {
            return accountSystemType;
        }

        public static void setAccountSystemType(String accountSystemType) {
            VOIP.accountSystemType = accountSystemType;
        }

        public static String getAccountUserDevType() {
            return accountUserDevType;
        }

        public static void setAccountUserDevType(String accountUserDevType) {
            VOIP.accountUserDevType = accountUserDevType;
        }

        public static String getDeviceId() {
            // 使用 serial 作为设备的唯一标识
            return Build.SERIAL;
        }

    }

}
