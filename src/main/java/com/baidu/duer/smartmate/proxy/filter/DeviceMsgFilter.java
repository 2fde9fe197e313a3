/*
 * Copies a bound device's info and its nested status into a DeviceMessage. Identity fields are
 * always overwritten. The optional network fields (sn, mac, ip, ssid) are copied only when
 * non-empty. The audio player fields are reset and then filled from the nested player state when
 * that state exists.
 */
package com.baidu.duer.smartmate.proxy.filter;

import android.text.TextUtils;

import com.baidu.duer.smartmate.protocol.dpp.bean.BindDeviceInfo;
import com.baidu.duer.smartmate.protocol.dpp.bean.DeviceInfo;
import com.baidu.duer.smartmate.protocol.dpp.bean.DeviceStatus;
import com.baidu.duer.smartmate.proxy.bean.DeviceMessage;

/**
 * 原始数据\状态信息
 */
public class DeviceMsgFilter implements Filter {

    /**
     * Does nothing if either argument is null. The target is modified in place and nothing is
     * returned.
     */
    public static void fillDeviceMessage(BindDeviceInfo deviceInfo, DeviceMessage deviceMessage) {
        if (deviceInfo != null && deviceMessage != null) {
            deviceMessage.setDeviceId(deviceInfo.getDevice_id());
            deviceMessage.setTone(deviceInfo.getTone());
            deviceMessage.setName(deviceInfo.getName());
            deviceMessage.setType(deviceInfo.getType());
            deviceMessage.setSoftwareVersion(deviceInfo.getSoftware_version());
            deviceMessage.setSystemVersion(deviceInfo.getSys_version());
            // An empty or null source value leaves the target's existing sn, mac, ip or ssid
            // untouched, so earlier values survive a sparser update.
            if (!TextUtils.isEmpty(deviceInfo.getSn())) {
                deviceMessage.setSn(deviceInfo.getSn());
            }
            if (!TextUtils.isEmpty(deviceInfo.getMac())) {
                deviceMessage.setMac(deviceInfo.getMac());
            }
            if (!TextUtils.isEmpty(deviceInfo.getIp())) {
                deviceMessage.setIp(deviceInfo.getIp());
            }
            if (!TextUtils.isEmpty(deviceInfo.getSsid())) {
                deviceMessage.setSsid(deviceInfo.getSsid());
            }
            // The audio fields are reset before the status is read, so a device that reports no
            // player ends up with not playing, an empty token and offset 0, rather than keeping
            // stale values.
            deviceMessage.setAudioPlayState(false);
            deviceMessage.setAudioToken("");
            deviceMessage.setAudioOffsetMs(0l);
            DeviceInfo status = deviceInfo.getStatus();
            // When status is null, the online state, volume, charging, charge level and status
            // time keep whatever values the target already held.
            if (status != null) {
                deviceMessage.setOnlineStatus(status.getOnlineStatus());
                deviceMessage.setVolume(status.getVolume());
                deviceMessage.setCharging(status.isCharging());
                deviceMessage.setChargeLevel(status.getChargeLevel());
                deviceMessage.setDeviceStatusTime(status.getDeviceStatusTime());
                if (status.getDeviceStatus() != null) {
                    DeviceStatus.AudioPlayerBean audioPlayer = status.getDeviceStatus().getAudioPlayer();
                    // Both the device status and its audio player must be present before the reset
                    // audio values are replaced.
                    if (audioPlayer != null) {
                        deviceMessage.setAudioPlayState(audioPlayer.getPlaystate());
                        deviceMessage.setAudioToken(audioPlayer.getToken());
                        deviceMessage.setAudioOffsetMs(audioPlayer.getOffsetMs());
                    }
                }
            }
        }
    }

}
