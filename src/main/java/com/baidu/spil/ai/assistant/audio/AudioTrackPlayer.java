package com.baidu.spil.ai.assistant.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.baidu.spil.ai.assistant.util.LogUtil;

/**
 * Plays the 16-bit PCM buffers of an AudioDataQueue through a streaming AudioTrack on its own
 * thread. The listener hears onPreparing, onStart once the track plays, and onStop with the queue
 * when the queue ran empty or stop2 was called. Callbacks come on the playing thread.
 */
public class AudioTrackPlayer {

    private static final String TAG = "AudioTrackPlayer";

    private OnPlayListener listener;

    private volatile boolean playing = false;

    private volatile boolean stopped = false;

    private AudioTrack audioTrack;

    private Thread playThread;

    public void setOnPlayListener(OnPlayListener listener) {
        this.listener = listener;
    }

    /**
     * A queue that arrives while another plays stops the other first.
     */
    public synchronized void play(final AudioDataQueue queue) {
        stop2();
        if (listener != null) {
            listener.onPreparing();
        }
        int channelConfig = queue.channels == 2
                ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        int minSize = AudioTrack.getMinBufferSize(queue.sampleRate, channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);
        final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, queue.sampleRate,
                channelConfig, AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096),
                AudioTrack.MODE_STREAM);
        audioTrack = track;
        stopped = false;
        playing = true;
        playThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    track.play();
                    if (listener != null) {
                        listener.onStart();
                    }
                    byte[] data;
                    while (!stopped && (data = queue.dataQueue.poll()) != null) {
                        track.write(data, 0, data.length);
                    }
                    if (!stopped) {
                        track.stop();
                    }
                } catch (Exception e) {
                    LogUtil.logError(TAG, "play error " + e.getMessage());
                } finally {
                    track.release();
                    playing = false;
                    if (listener != null) {
                        listener.onStop(queue);
                    }
                }
            }
        }, TAG);
        playThread.start();
    }

    /**
     * Stops the track at once and waits for the playing thread to finish, so onStop has been
     * called when this returns.
     */
    public void stop2() {
        Thread thread = playThread;
        if (thread == null) {
            return;
        }
        stopped = true;
        AudioTrack track = audioTrack;
        try {
            if (track != null && track.getState() == AudioTrack.STATE_INITIALIZED) {
                track.pause();
                track.flush();
            }
        } catch (IllegalStateException e) {
            LogUtil.logError(TAG, "stop error " + e.getMessage());
        }
        if (thread != Thread.currentThread()) {
            try {
                thread.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        playThread = null;
    }

    public void release() {
        stop2();
        audioTrack = null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public interface OnPlayListener {
        void onPreparing();

        void onStart();

        void onStop(AudioDataQueue queue);
    }
}
