/*
 * Supplies the statistics parameters for the BaseApi hook addParamsForStatics, which adds app
 * version, operating system and, only in debug mode, a mode flag.
 */
package com.baidu.duer.smartmate.base.data;

import android.content.Context;

import com.baidu.duer.libcore.api.BaseApi;
import com.baidu.duer.libcore.util.MobileUtils;
import com.baidu.duer.net.NetTool;
import com.baidu.duer.smartmate.Config;

import java.util.Map;

public abstract class DuerBaseApi extends BaseApi{

    @Override
    protected void addParamsForStatics(Context context, Map<String, String> params) {
        // A null map is left untouched and nothing is added.
        if (params != null) {
            String packageName = MobileUtils.getPackageName(context);
            // The host app's own version is reported only inside the package
            // com.baidu.duer.smartmate, and any other host reports the SDK version; release
            // requests carry no mode key at all.
            if ("com.baidu.duer.smartmate".equals(packageName)) {
                params.put("app_version", MobileUtils.getAppVersion(context));
            } else {
                params.put("app_version", Config.getSdkVersion());
            }
            params.put("operation_system", "android");
            if (NetTool.getInstance().isDebug()) {
                params.put("mode", "debug");
            }
        }
    }

}
