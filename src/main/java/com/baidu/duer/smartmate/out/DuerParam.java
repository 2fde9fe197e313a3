package com.baidu.duer.smartmate.out;

import android.text.TextUtils;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * The app's credentials on the speaker platform, part of Param.
 */
@NotProguard
public class DuerParam {
    private String appid;
    private String appkey;
    private String appname;

    public String getAppid() {
        return appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public String getAppname() {
        return appname;
    }

    /**
     * Empty when the app id or the app key is missing.
     */
    public boolean isParamEmpty() {
        return TextUtils.isEmpty(appid) || TextUtils.isEmpty(appkey);
    }
}
