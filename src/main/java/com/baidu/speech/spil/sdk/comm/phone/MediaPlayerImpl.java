/*
 * Plays one asset sound at a time through a fresh MediaPlayer per call; all three public methods
 * are synchronized on the instance, so a play, a stop and a looping change never interleave.
 */
package com.baidu.speech.spil.sdk.comm.phone;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.baidu.spil.ai.assistant.ASApplication;
import com.baidu.spil.ai.assistant.util.LogUtil;

/**
 * 播放 assets 中的提示音（拨号音、来电铃声）
 */
public class MediaPlayerImpl {

    private static final String TAG = MediaPlayerImpl.class.getSimpleName();
    private MediaPlayer player;
    /**
     * Remembered across players, so a setLooping call made before playAsset applies to the next
     * sound.
     */
    private boolean looping = false;

    /**
     * Stops whatever was playing and starts the asset file. A missing or unreadable file is only
     * logged.
     */
    public synchronized void playAsset(String fileName) {
        stop();
        try {
            AssetFileDescriptor fd = ASApplication.getContext().getAssets().openFd(fileName);
            player = new MediaPlayer();
            player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            player.setLooping(looping);
            player.prepare();
            player.start();
        } catch (Exception e) {
            LogUtil.logError(TAG, "playAsset " + fileName + " failed " + e);
            // On any failure the half-built player is released and set to null, so stop and
            // setLooping then do nothing.
            release();
        }
    }

    public synchronized void setLooping(boolean looping) {
        this.looping = looping;
        if (player != null) {
            player.setLooping(looping);
        }
    }

    public synchronized void stop() {
        if (player != null) {
            try {
                // stop throws when the player is not in a stoppable state; the player is released
                // either way.
                player.stop();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            release();
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
