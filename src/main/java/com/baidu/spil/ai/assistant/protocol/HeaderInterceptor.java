package com.baidu.spil.ai.assistant.protocol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.account.AccountManager;
import com.baidu.spil.ai.assistant.push.ChannelIdManager;
import com.baidu.spil.ai.assistant.util.PackageUtil;
import com.baidu.spil.sdk.httplibrary.Headers;
import com.baidu.spil.sdk.httplibrary.IHeaderInterceptor;

/**
 * The request headers of the speaker cloud, built anew for every request from the current
 * account: token, bound device id, push channel id, app version, installation id and the IMEI
 * when the phone gives it.
 */
public class HeaderInterceptor implements IHeaderInterceptor {

    private static final String DEVICE_TYPE = "AND";

    private static volatile HeaderInterceptor instance;

    private String imei;

    private HeaderInterceptor() {
    }

    public static HeaderInterceptor getInstance() {
        if (instance == null) {
            synchronized (HeaderInterceptor.class) {
                if (instance == null) {
                    instance = new HeaderInterceptor();
                }
            }
        }
        return instance;
    }

    @Override
    public Headers getHeaders() {
        AccountManager accountManager = AccountManager.getInstance();
        Context context = ASApplication.getAppContext();
        Headers headers = new Headers();
        headers.setToken(accountManager.getAccessToken());
        headers.setDeviceId(accountManager.getDeviceId());
        headers.setChannelId(ChannelIdManager.getInstance().getChannelId());
        headers.setVersion(PackageUtil.getVersionName(context));
        headers.setUuid(accountManager.getUuid());
        headers.setImei(getImei(context));
        headers.setDeviceType(DEVICE_TYPE);
        return headers;
    }

    /**
     * The IMEI needs READ_PHONE_STATE and newer systems give it to no app: then it is "".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private String getImei(Context context) {
        if (imei == null) {
            try {
                TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = manager == null || manager.getDeviceId() == null ? "" : manager.getDeviceId();
            } catch (RuntimeException e) {
                imei = "";
            }
        }
        return imei;
    }
}
