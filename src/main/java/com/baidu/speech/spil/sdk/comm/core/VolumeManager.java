/*
 * Process-wide singleton that reads and sets the voice-call stream volume through AudioManager.
 * Requested values are clamped to the stream's valid range before they are applied.
 */
package com.baidu.speech.spil.sdk.comm.core;

import android.content.Context;
import android.media.AudioManager;

import com.baidu.spil.ai.assistant.util.LogUtil;

public class VolumeManager {
    private static final String TAG = "VolumeManager";
    private Context sContext;
    // 音量相关
    private static VolumeManager mInstance;
    int phoneStreamType = AudioManager.STREAM_VOICE_CALL;
    private AudioManager mAudioManager = null;

    private VolumeManager(Context context) {
        sContext = context;
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Synchronized, so only one instance is ever created. The context from the first call is the
     * one kept, and contexts passed later are ignored.
     */
    public static synchronized VolumeManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VolumeManager(context);
        }
        return mInstance;
    }

    public int getPhoneVolume() {
        int volume = mAudioManager.getStreamVolume(phoneStreamType);
        LogUtil.logDebug(TAG, "getPhoneVolume:" + volume);
        return volume;
    }

    /**
     * Clamps the value to the range from 0 to the stream's maximum. For example, with a maximum of
     * 5, a request of 9 becomes 5 and -2 becomes 0. Flags 0 means no volume UI is shown.
     */
    public void setPhoneVolume(int volume) {
        LogUtil.logDebug(TAG, "setPhoneVolume before:" + volume);
        int max = getPhoneMaxVolume();
        if (volume > max) {
            volume = max;
        } else if (volume < 0) {
            volume = 0;
        }
        LogUtil.logDebug(TAG, "setPhoneVolume after:" + volume);
        mAudioManager.setStreamVolume(phoneStreamType, volume, 0);
    }

    // 获取最大音量
    public int getPhoneMaxVolume() {
        int max = mAudioManager.getStreamMaxVolume(phoneStreamType);
        LogUtil.logDebug(TAG, "getPhoneMaxVolume:" + max);
        return max;
    }
}
