/*
 * Static helpers that pass the application to SystemServiceManager, start or finish activities,
 * probe the microphone and convert dp to pixels.
 */
package com.baidu.speech.spil.sdk.comm.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.baidu.speech.spil.sdk.comm.dns.SystemServiceManager;

/**
 * 通话模块工具
 */
public class Utils {

    /**
     * 模块初始化：记下应用上下文供 SystemServiceManager 使用
     */
    public static void initTools(Application application) {
        SystemServiceManager.init(application);
    }

    public static void startActivityForResult(Activity activity, Class<?> cls, int requestCode) {
        activity.startActivityForResult(new Intent(activity, cls), requestCode);
    }

    /**
     * True when the microphone can be opened and starts recording, i.e. it is not held by another
     * app and recording is permitted.
     */
    public static boolean validateMicAvailability() {
        boolean available = true;
        AudioRecord recorder = null;
        try {
            // Probes with 44.1 kHz mono 16-bit PCM and a 44100-byte buffer; a setup the device or
            // permissions refuse yields an uninitialized recorder or an exception, and either
            // counts as unavailable.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, 44100);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                // Returning here still runs the finally block, so the recorder is released.
                return false;
            }
            recorder.startRecording();
            // startRecording may leave the recorder stopped instead of throwing, so the state is
            // read back.
            if (recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                available = false;
            }
            recorder.stop();
        } catch (Exception e) {
            available = false;
        } finally {
            if (recorder != null) {
                recorder.release();
            }
        }
        return available;
    }

    public static int dipToPixel(Context context, int dip) {
        // Same rounding as ScreenUtils.dp2px: 3 dip at density 1.5 gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 结束页面并淡出
     */
    public static void finishActivityWithAnim(Activity activity) {
        activity.finish();
        // Called right after finish so the fade replaces the default exit transition.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
}
