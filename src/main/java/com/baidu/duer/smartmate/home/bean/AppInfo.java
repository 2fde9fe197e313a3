package com.baidu.duer.smartmate.home.bean;

import com.baidu.duer.smartmate.base.NotProguard;

/**
 * The app information that DuerSDK.getAppInfo hands to its caller.
 */
@NotProguard
public class AppInfo {
}
