/*
 * Starts BaseActivity with an explicit intent whose title and fragment class name are the extras
 * BaseActivity reads.
 */
package com.baidu.spil.ai.assistant.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class BaseIntent {

    /**
     * 启动界面
     *
     * @param fragmentType 要加载的Fragment的子类
     */
    public static void startBaseActivity(Activity activity, String title, Class<?> fragmentType, Bundle extras) {
        Intent intent = new Intent();
        intent.putExtra("title", title);
        intent.putExtra("fragment_type", fragmentType.getName());
        // Merged after the two fixed extras, so same-named keys in extras overwrite title and
        // fragment_type.
        if (extras != null) {
            intent.putExtras(extras);
        }
        intent.setClass(activity, BaseActivity.class);
        activity.startActivity(intent);
    }

}
