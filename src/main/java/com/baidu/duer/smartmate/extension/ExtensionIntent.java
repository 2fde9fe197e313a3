/*
 * Static factory methods that hand out web-page fragments, each typed as WebViewFragment so a
 * caller can host any of them the same way. Every method delegates to the matching fragment's
 * newInstance, and only the unicast page takes extra values.
 */
package com.baidu.duer.smartmate.extension;

import android.app.Activity;

import com.baidu.duer.smartmate.extension.ui.ResourceAccountFragment;
import com.baidu.duer.smartmate.extension.ui.SkillShopFragment;
import com.baidu.duer.smartmate.extension.ui.SmartHomeFragment;
import com.baidu.duer.smartmate.extension.ui.UnicastWebFragment;
import com.baidu.duer.smartmate.web.ui.WebViewFragment;

public class ExtensionIntent {

    /**
     * 技能商店
     */
    public static WebViewFragment createSkillShopFragment(Activity activity) {
        return SkillShopFragment.newInstance();
    }

    /**
     * 智能家居
     */
    public static WebViewFragment createSmartHomeFragment(Activity activity) {
        return SmartHomeFragment.newInstance();
    }

    /**
     * 资源账号设置页面
     */
    public static WebViewFragment createResourceAccountFragment(Activity activity) {
        return ResourceAccountFragment.newInstance();
    }

    /**
     * 单播web页面
     */
    public static WebViewFragment createUnicastWebFragment(Activity activity, String clientId, String deviceId) {
        // The client and device ids go into the fragment's arguments, where it later reads them to
        // look up the device it talks to.
        return UnicastWebFragment.newInstance(clientId, deviceId);
    }

}
