/*
 * Reads the box name by calling syncGetDeviceName on DemoApp's device with the activity field,
 * then logs it under DeviceHeaterActivity's tag.
 */
package com.baidu.spil.ai.assistant.device;

import com.baidu.spil.ai.assistant.sdk.base.DemoApp;
import com.baidu.spil.ai.assistant.util.LogUtil;

class DeviceNameRunnable implements Runnable {
    DeviceHeaterActivity activity;

    @Override public void run() {
        String boxName = DemoApp.getInstance().getDevice().syncGetDeviceName(activity);
        LogUtil.d(DeviceHeaterActivity.TAG, "Box Name " + boxName);
    }


}
