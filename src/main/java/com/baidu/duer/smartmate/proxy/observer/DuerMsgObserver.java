/*
 * Callback with two entry points: one for audio playback messages and one for device state
 * messages, each receiving its own bean type.
 */
package com.baidu.duer.smartmate.proxy.observer;

import com.baidu.duer.smartmate.proxy.bean.AudioMessage;
import com.baidu.duer.smartmate.proxy.bean.DeviceMessage;

public interface DuerMsgObserver {
    void onAudioMessage(AudioMessage message);
    void onDeviceMessage(DeviceMessage message);

}
