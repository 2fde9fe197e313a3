package com.baidu.cn.vm.util;

import android.content.Context;

/**
 * Looks resources up by name, so the library needs no R class of its own.
 */
public class CPResourceUtil {

    public static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }
}
