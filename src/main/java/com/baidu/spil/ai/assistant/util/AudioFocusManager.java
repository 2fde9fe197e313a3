/*
 * Tracks whether the app holds audio focus and requests or releases it through the platform
 * AudioManager, using a lazily created singleton. requestFocus asks for transient focus on the
 * music stream and abandonFocus gives it up. The hasFocus flag turns either call into a no-op when
 * focus is already in the wanted state. The shared listener updates that same flag as the system
 * grants or takes focus.
 */
package com.baidu.spil.ai.assistant.util;

import android.content.Context;
import android.media.AudioManager;

import com.baidu.spil.ai.assistant.ASApplication;

public class AudioFocusManager {

    private static volatile AudioFocusManager instance;

    private boolean hasFocus = false;
    private AudioManager audioManager;

    /**
     * Each case sets hasFocus before it calls requestFocus or abandonFocus, so the flag already
     * matches and that call returns without reaching AudioManager. The net effect of every case is
     * only the flag update.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: {
                    LogUtil.logDebug("AudioFocusManager", "AudioFocusChange AUDIOFOCUS_GAIN");
                    hasFocus = true;
                    requestFocus();
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS:
                    LogUtil.logDebug("AudioFocusManager", "AudioFocusChange AUDIOFOCUS_LOSS");
                    hasFocus = false;
                    abandonFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    LogUtil.logDebug("AudioFocusManager", "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    hasFocus = false;
                    abandonFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    LogUtil.logDebug("AudioFocusManager", "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    hasFocus = false;
                    abandonFocus();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    LogUtil.logDebug("AudioFocusManager", "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    hasFocus = true;
                    requestFocus();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    LogUtil.logDebug("AudioFocusManager", "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    hasFocus = true;
                    requestFocus();
                    break;
                default:
                    LogUtil.logDebug("AudioFocusManager", "AudioFocusChange focus = " + focusChange);
                    break;
            }
        }
    };

    private AudioFocusManager() {
        audioManager = (AudioManager) ASApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static AudioFocusManager getInstance() {
        if (instance == null) {
            synchronized (AudioFocusManager.class) {
                if (instance == null) {
                    instance = new AudioFocusManager();
                }
            }
        }
        return instance;
    }


    public void requestFocus() {
        if (!hasFocus) {
            // The same listener object is passed here and to abandonAudioFocus, which matches the
            // release to this request. Only AUDIOFOCUS_REQUEST_GRANTED sets the flag. Any other
            // result is logged and leaves the flag false, so the next call tries again.
            int res = audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasFocus = true;
            } else {
                LogUtil.logError("AudioFocusManager", "AudioManager request Audio Focus result = " + res);
            }
        }
    }

    /**
     * Focus is released only when the flag says it is held, and the flag is cleared right after.
     */
    public void abandonFocus() {
        if (hasFocus) {
            audioManager.abandonAudioFocus(focusListener);
            hasFocus = false;
        }
    }
}
