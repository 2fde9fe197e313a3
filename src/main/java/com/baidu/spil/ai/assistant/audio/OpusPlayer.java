/*
 * Decodes single Opus packets as 16 kHz mono audio and hands the result to a shared
 * AudioTrackPlayer. It reports start and stop to the most recently added listener. play requests
 * audio focus, then decodes on a pooled thread, and the decoding flag lets only one packet through
 * at a time. The flag is cleared when the player reports onStart, or when decoding or queueing
 * fails. The player calls back onStart and onStop, which post listener calls to the main thread;
 * onStop also abandons focus.
 */
package com.baidu.spil.ai.assistant.audio;

import android.os.Handler;
import android.os.Looper;

import com.baidu.speech.spil.sdk.codec.OPUSCodec;
import com.baidu.spil.ai.assistant.util.AudioFocusManager;
import com.baidu.spil.ai.assistant.util.LogUtil;
import com.baidu.spil.ai.assistant.util.ThreadManagerUtil;

import java.util.Stack;
import java.util.concurrent.atomic.AtomicBoolean;

public class OpusPlayer implements AudioTrackPlayer.OnPlayListener {

    private static final String TAG = "OpusPlayer";

    /**
     * volatile is needed for the double-checked locking in getInstance, so another thread never
     * sees a partly built instance.
     */
    private static volatile OpusPlayer instance = null;

    /**
     * Only the top listener is notified. addPlayListener pushes and removePlayListener pops, so
     * the calls must be paired in nested order; popping an empty Stack throws EmptyStackException.
     */
    private Stack<OnPlayListener> listeners = new Stack<OnPlayListener>();

    private AudioFocusManager audioFocusManager;

    private Handler handler;

    private OPUSCodec opusCodec;

    /**
     * Set while a packet is being decoded or handed to the player, and cleared in onStart or on
     * failure; packets that arrive in between are skipped.
     */
    private AtomicBoolean decoding;

    private AudioTrackPlayer audioTrackPlayer;

    private OpusPlayer() {
        this.audioFocusManager = AudioFocusManager.getInstance();
        // Bound to the main looper, so listener callbacks run on the UI thread whichever thread
        // the player reports from.
        this.handler = new Handler(Looper.getMainLooper());
        decoding = new AtomicBoolean(false);
        this.audioTrackPlayer = new AudioTrackPlayer();
        // Registers this object so the player's onPreparing, onStart and onStop callbacks arrive
        // here.
        audioTrackPlayer.setOnPlayListener(this);
        opusCodec = new OPUSCodec();
        int sampleRate = 16000;
        int channel = 1;
        // 16000 Hz with 1 channel, the same values set on every AudioDataQueue in play.
        opusCodec.init(sampleRate, channel);
    }

    public static OpusPlayer getInstance() {
        if (instance == null) {
            synchronized (OpusPlayer.class) {
                if (instance == null) {
                    instance = new OpusPlayer();
                }
            }
        }
        return instance;
    }

    public void play(final String id, final byte[] data) {
        // 获取音频焦点
        audioFocusManager.requestFocus();
        // 在线程池中解码
        ThreadManagerUtil.getFixedPool().execute(new Runnable() {
            @Override
            public void run() {
                // getAndSet lets only one task in; if the flag is already true, this packet is
                // neither decoded nor played.
                if (!decoding.getAndSet(true)) {
                    // The output buffer is 60 times the input length, so a 40-byte packet gets a
                    // 2400-byte buffer; the same value is passed as the capacity.
                    byte[] decodedData = new byte[data.length * 60];
                    int[] decodeDataLength = new int[1];
                    opusCodec.decode(data,
                            data.length,
                            decodedData,
                            decodeDataLength,
                            data.length * 60);
                    // The decoder reports the produced length through the one-element array, and
                    // only that many leading bytes of the buffer are copied out.
                    int length = decodeDataLength[0];
                    LogUtil.logDebug(TAG, "short length = " + length + ", byte length = " + data.length);
                    if (length > 0) {
                        byte[] d = new byte[length];
                        System.arraycopy(decodedData, 0, d, 0, length);
                        AudioDataQueue audioDataQueue = new AudioDataQueue();
                        boolean ret = audioDataQueue.dataQueue.offer(d);
                        if (ret) {
                            audioDataQueue.channels = 1;
                            audioDataQueue.id = id;
                            audioDataQueue.sampleRate = 16000;
                            // decoding stays true here and is cleared when the player calls
                            // onStart.
                            audioTrackPlayer.play(audioDataQueue);
                        } else {
                            LogUtil.logError(TAG, "AudioDataQueue offer failed");
                            decoding.set(false);
                            audioFocusManager.abandonFocus();
                        }
                    } else {
                        LogUtil.logDebug(TAG, "opus decode error : decodedDataLength <= 0");
                        audioFocusManager.abandonFocus();
                        decoding.set(false);
                    }
                }
            }
        });
    }

    /**
     * Goes through the player's stop2; focus is abandoned only when the player reports onStop.
     */
    public void stop() {
        LogUtil.logDebug(TAG, "stop");
        audioTrackPlayer.stop2();
    }

    /**
     * Releases the player and frees the codec set up in the constructor.
     */
    public void release() {
        LogUtil.logDebug(TAG, "release");
        audioTrackPlayer.release();
        opusCodec.free();
    }

    public boolean isPlaying() {
        return audioTrackPlayer.isPlaying();
    }

    public void addPlayListener(OnPlayListener listener) {
        listeners.push(listener);
    }

    public void removePlayListener() {
        listeners.pop();
    }

    @Override
    public void onPreparing() {
        LogUtil.logDebug(TAG, "onPreparing");

    }

    @Override
    public void onStart() {
        LogUtil.logDebug(TAG, "onPlaying");
        // The top listener is read now, so whoever is on top at callback time gets the call even
        // if the stack changes before the posted task runs.
        final OnPlayListener listener = listeners.isEmpty() ? null : listeners.peek();
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPlaying();
                }
            });
        }
        // Clearing the flag here lets the next play call decode.
        decoding.set(false);
    }

    @Override
    public void onStop(final AudioDataQueue queue) {
        LogUtil.logDebug(TAG, "onStop");
        // Focus is given up on every stop report, before any listener is notified.
        audioFocusManager.abandonFocus();
        final OnPlayListener listener = listeners.isEmpty() ? null : listeners.peek();
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // The queue id is the id that was passed to play.
                    listener.onStop(queue.id);
                }
            });
        }
    }

    public interface OnPlayListener {
        void onPlaying();
        void onStop(String id);
    }
}
